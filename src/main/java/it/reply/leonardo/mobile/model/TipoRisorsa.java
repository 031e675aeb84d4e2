package it.reply.leonardo.mobile.model;

import org.apache.log4j.Logger;

/**
 * Constant names are matched exactly and case-sensitively by getTipo, so renaming one breaks
 * lookups of the old string.
 */
public enum TipoRisorsa {
	IMAGE, 
	VIDEO, 
	AUDIO,
	GAL,
	OTHER,
	DOCUMENT;

//	Logger
	private static Logger logger = Logger.getLogger(TipoRisorsa.class);
	
/**
 * Il metodo ritorna il tipo valorizzato in base alla stringa utilizzata.
 * @param name
 * @return TipoRisorsa la risorsa o null nel caso non esista.
 */
	public static TipoRisorsa getTipo(String name) {
		TipoRisorsa risorsa;
		
		// Enum.valueOf throws on an unknown name and on null; catching Exception turns both into a
		// null result.
		try {
			risorsa = Enum.valueOf(TipoRisorsa.class, name);
		} catch (Exception e) {
			logger.error("Nessun tipo risorsa per: " + name);
			risorsa = null;
		}
		
		return risorsa;
	}
}
