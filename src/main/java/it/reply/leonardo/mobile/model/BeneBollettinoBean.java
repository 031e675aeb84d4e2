/*
 * Plain data holder for one item in a bulletin, filled and read only through getters and setters
 * that store and return values unchanged. No setter validates or converts its input. Object fields
 * such as Strings, Calendars and Longs stay null until set. The int counters and measures default
 * to 0, so an unset value cannot be told apart from a real zero.
 */
package it.reply.leonardo.mobile.model;

import java.util.Calendar;

/**
 * Model di un singolo bene incluso all'interno di un bollettino.
 */
public class BeneBollettinoBean {

	/**
	 * The ds fields are free text. No format is enforced, and null or empty strings are stored as
	 * given.
	 */
	private String dsAmbitoCulturale;
	private String dsCognomeAutore;
	private String dsTecnicaEsecuzione;
	private String dsTipoEpocaA;
	private String dsTipoEpocaDa;
	private String dsTipoFormato;
	private String dsTipoOggetto;
	private String dsTipoRilevanza;
	private String dsTitoloDidascalia;
	/**
	 * The Calendar dates are kept by reference, and the getters return the same instance, so a
	 * caller that changes a returned Calendar also changes this bean.
	 */
	private Calendar dtDataDenuncia;
	private Calendar dtRecupero;
	private Calendar dtSequestro;
	/**
	 * The fl flags are kept as Strings rather than booleans, and this class accepts any value.
	 */
	private String flCitataWebArma;
	private String flInterpol;
	/**
	 * The same galleriaPid field also exists on OggBollettinoBean, and the two are not linked in
	 * code.
	 */
	private String galleriaPid;
	/**
	 * The Long ids are boxed, so they can be null, unlike the primitive counters below.
	 */
	private Long idBene;
	private Long idTipoEpocaDa;
	/**
	 * The number of images is stored as given and is not checked against anything this bean holds.
	 */
	private int numImmagini;
	/**
	 * Despite the num prefix, this field is a String and is never parsed.
	 */
	private String numLocalizzazioni;
	/**
	 * The four measures and the normalised weight are whole ints, so values with fractions cannot
	 * be stored here.
	 */
	private int numMisure1;
	private int numMisure2;
	private int numMisure3;
	private int numMisure4;
	private int numPesoNorm;
	/**
	 * The quantity, recovery and seizure counts are independent ints that may be negative if set
	 * so.
	 */
	private int numQuantita;
	private int numRecuperi;
	private int numSequestri;

	public String getDsAmbitoCulturale() {
		return dsAmbitoCulturale;
	}

	public void setDsAmbitoCulturale(String dsAmbitoCulturale) {
		this.dsAmbitoCulturale = dsAmbitoCulturale;
	}

	public String getDsCognomeAutore() {
		return dsCognomeAutore;
	}

	public void setDsCognomeAutore(String dsCognomeAutore) {
		this.dsCognomeAutore = dsCognomeAutore;
	}

	public String getDsTecnicaEsecuzione() {
		return dsTecnicaEsecuzione;
	}

	public void setDsTecnicaEsecuzione(String dsTecnicaEsecuzione) {
		this.dsTecnicaEsecuzione = dsTecnicaEsecuzione;
	}

	public String getDsTipoEpocaA() {
		return dsTipoEpocaA;
	}

	public void setDsTipoEpocaA(String dsTipoEpocaA) {
		this.dsTipoEpocaA = dsTipoEpocaA;
	}

	public String getDsTipoEpocaDa() {
		return dsTipoEpocaDa;
	}

	public void setDsTipoEpocaDa(String dsTipoEpocaDa) {
		this.dsTipoEpocaDa = dsTipoEpocaDa;
	}

	public String getDsTipoFormato() {
		return dsTipoFormato;
	}

	public void setDsTipoFormato(String dsTipoFormato) {
		this.dsTipoFormato = dsTipoFormato;
	}

	public String getDsTipoOggetto() {
		return dsTipoOggetto;
	}

	public void setDsTipoOggetto(String dsTipoOggetto) {
		this.dsTipoOggetto = dsTipoOggetto;
	}

	public String getDsTipoRilevanza() {
		return dsTipoRilevanza;
	}

	public void setDsTipoRilevanza(String dsTipoRilevanza) {
		this.dsTipoRilevanza = dsTipoRilevanza;
	}

	public String getDsTitoloDidascalia() {
		return dsTitoloDidascalia;
	}

	public void setDsTitoloDidascalia(String dsTitoloDidascalia) {
		this.dsTitoloDidascalia = dsTitoloDidascalia;
	}

	public Calendar getDtDataDenuncia() {
		return dtDataDenuncia;
	}

	public void setDtDataDenuncia(Calendar dtDataDenuncia) {
		this.dtDataDenuncia = dtDataDenuncia;
	}

	public Calendar getDtRecupero() {
		return dtRecupero;
	}

	public void setDtRecupero(Calendar dtRecupero) {
		this.dtRecupero = dtRecupero;
	}

	public Calendar getDtSequestro() {
		return dtSequestro;
	}

	public void setDtSequestro(Calendar dtSequestro) {
		this.dtSequestro = dtSequestro;
	}

	public String getFlCitataWebArma() {
		return flCitataWebArma;
	}

	public void setFlCitataWebArma(String flCitataWebArma) {
		this.flCitataWebArma = flCitataWebArma;
	}

	public String getFlInterpol() {
		return flInterpol;
	}

	public void setFlInterpol(String flInterpol) {
		this.flInterpol = flInterpol;
	}

	public String getGalleriaPid() {
		return galleriaPid;
	}

	public void setGalleriaPid(String galleriaPid) {
		this.galleriaPid = galleriaPid;
	}

	public Long getIdBene() {
		return idBene;
	}

	public void setIdBene(Long idBene) {
		this.idBene = idBene;
	}

	public Long getIdTipoEpocaDa() {
		return idTipoEpocaDa;
	}

	public void setIdTipoEpocaDa(Long idTipoEpocaDa) {
		this.idTipoEpocaDa = idTipoEpocaDa;
	}

	public int getNumImmagini() {
		return numImmagini;
	}

	public void setNumImmagini(int numImmagini) {
		this.numImmagini = numImmagini;
	}

	public String getNumLocalizzazioni() {
		return numLocalizzazioni;
	}

	public void setNumLocalizzazioni(String numLocalizzazioni) {
		this.numLocalizzazioni = numLocalizzazioni;
	}

	public int getNumMisure1() {
		return numMisure1;
	}

	public void setNumMisure1(int numMisure1) {
		this.numMisure1 = numMisure1;
	}

	public int getNumMisure2() {
		return numMisure2;
	}

	public void setNumMisure2(int numMisure2) {
		this.numMisure2 = numMisure2;
	}

	public int getNumMisure3() {
		return numMisure3;
	}

	public void setNumMisure3(int numMisure3) {
		this.numMisure3 = numMisure3;
	}

	public int getNumMisure4() {
		return numMisure4;
	}

	public void setNumMisure4(int numMisure4) {
		this.numMisure4 = numMisure4;
	}

	public int getNumPesoNorm() {
		return numPesoNorm;
	}

	public void setNumPesoNorm(int numPesoNorm) {
		this.numPesoNorm = numPesoNorm;
	}

	public int getNumQuantita() {
		return numQuantita;
	}

	public void setNumQuantita(int numQuantita) {
		this.numQuantita = numQuantita;
	}

	public int getNumRecuperi() {
		return numRecuperi;
	}

	public void setNumRecuperi(int numRecuperi) {
		this.numRecuperi = numRecuperi;
	}

	public int getNumSequestri() {
		return numSequestri;
	}

	public void setNumSequestri(int numSequestri) {
		this.numSequestri = numSequestri;
	}

}
