/*
 * Maps a fixed set of bene field codes to display labels, each ending with a trailing space. The
 * labels are looked up by exact constant name.
 */
package it.reply.leonardo.mobile.model;

import org.apache.log4j.Logger;

/**
 * Enum contenente le label associate ai campi di un bene.
 */
public enum BoardLabel {
	COD_BENE("CODICE BENE "), DS_CLUSTER("CLASSIFICAZIONE "), DS_TIPO_OGGETTO(
			"TIPO OGGETTO "), DS_DESCRIZIONE("DESCRIZIONE ");

	/**
	 * This logger takes TypeErrorLogin as its category, so lookup errors appear under that class's
	 * logger name.
	 */
	private static Logger logger = Logger.getLogger(TypeErrorLogin.class);

	private String label;

	BoardLabel(String label) {
		this.label = label;
	}

	/**
	 * Matching is case-sensitive: "DS_CLUSTER" gives the "CLASSIFICAZIONE " label. An unknown or
	 * null name is logged and returns null instead of throwing.
	 */
	public static BoardLabel getBoardLabel(String req) {
		BoardLabel boardLabel;

		try {

			boardLabel = Enum.valueOf(BoardLabel.class, req);
		} catch (Exception e) {
			logger.error("Nessun tipo risorsa per: " + req);
			boardLabel = null;
		}
		return boardLabel;
	}

	public String getLabel() {
		return label;
	}
}
