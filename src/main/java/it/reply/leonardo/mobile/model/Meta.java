/*
 * Pairs an IdObj with its DataValue entries. The entry list is created on first access and has no
 * setter, so callers change the list that the getter returns.
 */
package it.reply.leonardo.mobile.model;

import java.util.ArrayList;

public class Meta {
	protected IdObj idObj;
	protected java.util.List<DataValue> dataValue;

	public IdObj getIdObj() {
		return idObj;
	}

	public void setIdObj(IdObj value) {
		this.idObj = value;
	}

	public java.util.List<DataValue> getDataValue() {

		if (dataValue == null) {
			dataValue = new ArrayList<DataValue>();
		}

		return this.dataValue;
	}

}
