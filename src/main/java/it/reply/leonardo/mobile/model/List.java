/*
 * Wrapper around a list of strings that is created on first access. The getter therefore never
 * returns null, and callers add items through the list it returns.
 */
package it.reply.leonardo.mobile.model;

import java.util.ArrayList;

public class List {
	protected java.util.List<String> value;

	public java.util.List<String> getValue() {
		if (value == null) {
			value = new ArrayList<String>();
		}

		return this.value;
	}
}
