/*
 * Holder for one typed value with an id and a return flag. It carries either a single string or a
 * model List of strings.
 */
package it.reply.leonardo.mobile.model;

public class DataValue {

	protected String dataType;
	protected String value;
	/**
	 * This is the model List, not java.util.List, and it stays null until set.
	 */
	protected List list;
	protected String id;
	protected boolean _return;

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String value) {
		this.dataType = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public List getList() {
		return list;
	}

	public void setList(List value) {
		this.list = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public boolean isReturn() {
		return _return;
	}

	public void setReturn(boolean value) {
		this._return = value;
	}

}
