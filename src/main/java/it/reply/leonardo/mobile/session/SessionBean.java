package it.reply.leonardo.mobile.session;

import it.reply.leonardo.mobile.model.UtenteModel;

/**
 * Classe che si occupa di mantenere la sessione dell' utente
 * -- > che è riferito al valore di risposta per multipli utenti accedenti!!
 */
public class SessionBean {
    private static UtenteModel sessionBean;
    private static String sessionId;
    
    /**
     * Si dichiara il metodo getInstance
     * @return UtenteModel istanza!!
     */
    public static UtenteModel getInstance() {
    	// Created lazily on first access, so callers always get a non-null user.
    	if(sessionBean == null){
    		sessionBean = new UtenteModel();
    	}
		return sessionBean;
    }
    
    /**
     * si crea una nuova istanza
     */
    public static void newInstance(){
    	// Drops the current user; the next getInstance returns a fresh empty one.
    	sessionBean=null;
    }

	/**
	 * Si ritorna un riferimento
	 * @return sessionId
	 */
	public static String getSessionId() {
		// Never returns null: an unset or null id reads as an empty string.
		if(sessionId==null){
			sessionId = new String();
		}
		return sessionId;
	}

	/**
	 * Si imposta il riferimento
	 * @param sessionId
	 */
	public static void setSessionId(String sessionId) {
		SessionBean.sessionId = sessionId;
	}
}
