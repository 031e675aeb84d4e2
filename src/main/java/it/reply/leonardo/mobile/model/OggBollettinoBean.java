/*
 * Serializable bulletin record holding its year, number, id, flags and the list of its items. The
 * fields are only stored and returned, so nothing keeps them consistent with each other.
 */
package it.reply.leonardo.mobile.model;

import java.io.Serializable;

/**
 * Model di un bollettino contenente una lista di beni.
 */
public class OggBollettinoBean implements Serializable {

	/**
	 * A fixed version id keeps already serialized instances readable as long as the field layout
	 * is compatible.
	 */
	private static final long serialVersionUID = 1L;

	private Long anno;
	private String flDefinitivo;
	private String flPubblicato;
	private String galleriaPid;
	private Long idBollettino;
	/**
	 * The item list is stored and returned by reference without copying, and it stays null until
	 * set.
	 */
	private java.util.List<BeneBollettinoBean> listaBeniBollettino;
	/**
	 * The census count is set separately and is never derived from or checked against the size of
	 * the item list.
	 */
	private Integer numBeniCensiti;
	/**
	 * The Long number and year are boxed, so either can be null when the data did not provide it.
	 */
	private Long numBollettino;

	public String getGalleriaPid() {
		return galleriaPid;
	}

	public void setGalleriaPid(String galleriaPid) {
		this.galleriaPid = galleriaPid;
	}

	public Long getAnno() {
		return anno;
	}

	public void setAnno(Long anno) {
		this.anno = anno;
	}

	public String getFlDefinitivo() {
		return flDefinitivo;
	}

	public void setFlDefinitivo(String flDefinitivo) {
		this.flDefinitivo = flDefinitivo;
	}

	public String getFlPubblicato() {
		return flPubblicato;
	}

	public void setFlPubblicato(String flPubblicato) {
		this.flPubblicato = flPubblicato;
	}

	public Long getIdBollettino() {
		return idBollettino;
	}

	public void setIdBollettino(Long idBollettino) {
		this.idBollettino = idBollettino;
	}

	public java.util.List<BeneBollettinoBean> getListaBeniBollettino() {
		return listaBeniBollettino;
	}

	public void setListaBeniBollettino(
			java.util.List<BeneBollettinoBean> listaBeniBollettino) {
		this.listaBeniBollettino = listaBeniBollettino;
	}

	public Integer getNumBeniCensiti() {
		return numBeniCensiti;
	}

	public void setNumBeniCensiti(Integer numBeniCensiti) {
		this.numBeniCensiti = numBeniCensiti;
	}

	public Long getNumBollettino() {
		return numBollettino;
	}

	public void setNumBollettino(Long numBollettino) {
		this.numBollettino = numBollettino;
	}

}
