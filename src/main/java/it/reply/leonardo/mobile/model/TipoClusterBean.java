/*
 * Holds one description string, read-only; the class never assigns it.
 */
package it.reply.leonardo.mobile.model;

/**
 * A cluster (type of good) the visual search can be limited to.
 */
public class TipoClusterBean {

	private String descrizione;

	public String getDescrizione() {
		return descrizione;
	}
}
