/*
 * A plain bean of getters and setters with no checks. Every field starts null, or false for
 * ldapUser, and keeps whatever was last set.
 */
package it.reply.leonardo.mobile.model;

/**
 * The user as the server sends it after a login, also used to carry the registration data
 * between the wizard steps. errorLogin is null after a good login.
 */
public class UtenteModel {

	private String username;
	private String password;
	private String nome;
	private String cognome;
	private String mail;
	/**
	 * A primitive, so a user built without this value reads as false rather than null.
	 */
	private boolean ldapUser;
	private TypeErrorLogin errorLogin;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getCognome() {
		return cognome;
	}

	public void setCognome(String cognome) {
		this.cognome = cognome;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public boolean isLdapUser() {
		return ldapUser;
	}

	public void setLdapUser(boolean ldapUser) {
		this.ldapUser = ldapUser;
	}

	public TypeErrorLogin getErrorLogin() {
		return errorLogin;
	}

	public void setErrorLogin(TypeErrorLogin errorLogin) {
		this.errorLogin = errorLogin;
	}
}
