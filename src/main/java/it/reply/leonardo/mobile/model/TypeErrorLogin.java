package it.reply.leonardo.mobile.model;

import org.apache.log4j.Logger;

/**
 * Enum che presenta una serie di possibili situazioni di errore
 */

public enum TypeErrorLogin {
	/**
	 * questo è un errore di tipo registrato!!!
	 */
	MUST_REGISTERED ("The user must register himself!!"),
	/**
	 * questo è un errore di tipo utente non trovato!!
	 */
	USER_NOT_FOUND ("User Not Found!!"),
	/**
	 * questo è un errore di tipo passworda errata
	 */
	BAD_PASSWORD ("The password provided is incorrect!!"),
	/**
	 * questo è un errore di tipo server non avviato o non raggiungibile!!
	 */
	SERVER_NOT_RUN ("The server may not be reachable !!"),
	/**
	 * questo è un errore di tipo generetico!!!
	 */
	GENERIC_ERROR("Generic Error !!");
	
	
	
	
	
	
	private static Logger logger = Logger.getLogger(TypeErrorLogin.class);
	/**
	 * English text for the error, fixed per constant at declaration.
	 */
	private String descError;
	
	/**
	 * @param descError
	 */
	private TypeErrorLogin(String descError) {
		this.descError = descError;
		
	}
	
	/**
	 * Looks up by constant name, not by the description text; an unknown or null name gives null
	 * after logging.
	 */
	public static TypeErrorLogin getTipoErrore(String name){
		TypeErrorLogin risorsa;
		try {
			risorsa=Enum.valueOf(TypeErrorLogin.class, name);
		}catch (Exception e) {
			logger.error("Nessun tipo risorsa per: " + name);
			risorsa = null;
		}
		return risorsa;
	}

	public String getDescError() {
		return descError;
	}
}
