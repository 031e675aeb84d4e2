/*
 * Shared constants: the server host name and port, both kept as strings, the key under which a
 * registration step is passed, and the step values of the registration wizard.
 */
package it.reply.leonardo.mobile.utils;

/**
 * Questa classe contiene le Constanti usate dall'applicazione
 *
 */
public final class Constants {
	public static final String LEONARDO_ADDRESS = "services.portal.example";
	public static final String LEONARDO_PORT = "80";
	public static final String REGISTRATION_STEP="step";
	public final static int WIZARD_REG_FIRST=1;
	public final static int WIZARD_REG_SECOND=2;
	public final static int WIZARD_REG_FINISH=3;
	public final static int WIZARD_ESITO_FINISH_OK=4;
	public final static int WIZARD_ESITO_FINISH_KO=5;

}
