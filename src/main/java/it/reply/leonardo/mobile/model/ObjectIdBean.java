/*
 * Search filter for object recognition, made of fourteen text fields and an image stream. The
 * filters can be sent as a URL-encoded query string or as a map of parameters. Both forms use the
 * same field names and turn null fields into empty strings. The bean can also be parcelled:
 * writeToParcel and the private constructor exchange the fourteen strings in one fixed order. That
 * order must stay the same in both places, or the values end up in the wrong fields.
 */
package it.reply.leonardo.mobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Model di base associato al servizio di Riconoscimento del Bene. Le variabili
 * del bean sono i filtri disponibili per la ricerca.
 */
public class ObjectIdBean implements Parcelable {

	private String tipoOggetto;

	private String materiali;

	private String tecniche;

	private String altezza;

	private String larghezza;

	private String lunghezza;

	private String diametro;

	private String iscrizioni;

	private String catalogazioni;

	private String titolo;

	private String periodo;

	private String autore;

	private String ambito;

	private String desc;

	/**
	 * The image stream is neither parcelled nor encoded, so it is lost when the bean is rebuilt
	 * from a parcel.
	 */
	private InputStream imageStream;

	public InputStream getImageStream() {
		return imageStream;
	}

	public void setImageStream(InputStream imageStream) {
		this.imageStream = imageStream;
	}

	public String getTipoOggetto() {
		return tipoOggetto;
	}

	public void setTipoOggetto(String tipoOggetto) {
		this.tipoOggetto = tipoOggetto;
	}

	public String getMateriali() {
		return materiali;
	}

	public void setMateriali(String materiali) {
		this.materiali = materiali;
	}

	public String getTecniche() {
		return tecniche;
	}

	public void setTecniche(String tecniche) {
		this.tecniche = tecniche;
	}

	public String getAltezza() {
		return altezza;
	}

	public void setAltezza(String altezza) {
		this.altezza = altezza;
	}

	public String getLarghezza() {
		return larghezza;
	}

	public void setLarghezza(String larghezza) {
		this.larghezza = larghezza;
	}

	public String getLunghezza() {
		return lunghezza;
	}

	public void setLunghezza(String lunghezza) {
		this.lunghezza = lunghezza;
	}

	public String getDiametro() {
		return diametro;
	}

	public void setDiametro(String diametro) {
		this.diametro = diametro;
	}

	public String getIscrizioni() {
		return iscrizioni;
	}

	public void setIscrizioni(String iscrizioni) {
		this.iscrizioni = iscrizioni;
	}

	public String getCatalogazioni() {
		return catalogazioni;
	}

	public void setCatalogazioni(String catalogazioni) {
		this.catalogazioni = catalogazioni;
	}

	public String getTitolo() {
		return titolo;
	}

	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}

	public String getPeriodo() {
		return periodo;
	}

	public void setPeriodo(String periodo) {
		this.periodo = periodo;
	}

	public String getAutore() {
		return autore;
	}

	public void setAutore(String autore) {
		this.autore = autore;
	}

	public String getAmbito() {
		return ambito;
	}

	public void setAmbito(String ambito) {
		this.ambito = ambito;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Builds the query with all fourteen keys in a fixed order, each value form-encoded as UTF-8.
	 * A null field becomes an empty value, so titolo "a b" with everything else null gives
	 * "tipoOggetto=&...&titolo=a+b&...&desc=".
	 */
	public String getUrlEncoded() {
		String urlEncoded = null;
		try {
			// The string starts empty so that each step can append, and only the first key has no
			// leading "&".
			urlEncoded = "";
			urlEncoded += "tipoOggetto="
					+ URLEncoder.encode(
							this.getTipoOggetto() == null ? "" : this
									.getTipoOggetto(), "UTF-8");
			urlEncoded += "&materiali="
					+ URLEncoder.encode(
							this.getMateriali() == null ? "" : this
									.getMateriali(), "UTF-8");
			urlEncoded += "&tecniche="
					+ URLEncoder.encode(
							this.getTecniche() == null ? "" : this
									.getTecniche(), "UTF-8");
			urlEncoded += "&altezza="
					+ URLEncoder.encode(
							this.getAltezza() == null ? "" : this.getAltezza(),
							"UTF-8");
			urlEncoded += "&larghezza="
					+ URLEncoder.encode(this.getLarghezza() == null ? "" : this
							.getLarghezza(), "UTF-8");
			urlEncoded += "&lunghezza="
					+ URLEncoder.encode(this.getLunghezza() == null ? "" : this
							.getLunghezza(), "UTF-8");
			urlEncoded += "&diametro="
					+ URLEncoder.encode(
							this.getDiametro() == null ? "" : this.getDiametro(),
							"UTF-8");
			urlEncoded += "&iscrizioni="
					+ URLEncoder.encode(this.getIscrizioni() == null ? ""
							: this.getIscrizioni(), "UTF-8");
			urlEncoded += "&catalogazioni="
					+ URLEncoder.encode(this.getCatalogazioni() == null ? ""
							: this.getCatalogazioni(), "UTF-8");
			urlEncoded += "&titolo="
					+ URLEncoder.encode(
							this.getTitolo() == null ? "" : this.getTitolo(),
							"UTF-8");
			urlEncoded += "&periodo="
					+ URLEncoder.encode(
							this.getPeriodo() == null ? "" : this.getPeriodo(),
							"UTF-8");
			urlEncoded += "&autore="
					+ URLEncoder.encode(
							this.getAutore() == null ? "" : this.getAutore(),
							"UTF-8");
			urlEncoded += "&ambito="
					+ URLEncoder.encode(
							this.getAmbito() == null ? "" : this.getAmbito(),
							"UTF-8");
			urlEncoded += "&desc="
					+ URLEncoder.encode(
							this.getDesc() == null ? "" : this.getDesc(),
							"UTF-8");

		} catch (Exception e) {
			// Any encoding failure discards the partly built string and returns null.
			urlEncoded = null;
		}

		return urlEncoded;
	}

	/**
	 * Every one of the fourteen keys is always present, each mapped to a new one-element array
	 * that holds the value or "" for null. The HashMap gives no iteration order.
	 */
	public HashMap<String, String[]> getParameters() {
		HashMap<String, String[]> mapParameters = new HashMap<String, String[]>();
		String[] array;

		array = new String[1];
		array[0] = this.getTipoOggetto() == null ? "" : this.getTipoOggetto();
		mapParameters.put("tipoOggetto", array);

		array = new String[1];
		array[0] = this.getMateriali() == null ? "" : this.getMateriali();
		mapParameters.put("materiali", array);

		array = new String[1];

		array[0] = this.getTecniche() == null ? "" : this.getTecniche();
		mapParameters.put("tecniche", array);

		array = new String[1];
		array[0] = this.getAltezza() == null ? "" : this.getAltezza();
		mapParameters.put("altezza", array);

		array = new String[1];
		array[0] = this.getLarghezza() == null ? "" : this.getLarghezza();
		mapParameters.put("larghezza", array);

		array = new String[1];
		array[0] = this.getLunghezza() == null ? "" : this.getLunghezza();
		mapParameters.put("lunghezza", array);

		array = new String[1];
		array[0] = this.getDiametro() == null ? "" : this.getDiametro();
		mapParameters.put("diametro", array);

		array = new String[1];
		array[0] = this.getIscrizioni() == null ? "" : this.getIscrizioni();
		mapParameters.put("iscrizioni", array);

		array = new String[1];
		array[0] = this.getCatalogazioni() == null ? "" : this
				.getCatalogazioni();
		mapParameters.put("catalogazioni", array);

		array = new String[1];
		array[0] = this.getTitolo() == null ? "" : this.getTitolo();
		mapParameters.put("titolo", array);

		array = new String[1];
		array[0] = this.getPeriodo() == null ? "" : this.getPeriodo();
		mapParameters.put("periodo", array);

		array = new String[1];
		array[0] = this.getAutore() == null ? "" : this.getAutore();
		mapParameters.put("autore", array);

		array = new String[1];
		array[0] = this.getAmbito() == null ? "" : this.getAmbito();
		mapParameters.put("ambito", array);

		array = new String[1];
		array[0] = this.getDesc() == null ? "" : this.getDesc();
		mapParameters.put("desc", array);

		return mapParameters;
	}

	/**
	 * Zero means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel output, int flags) {
		// This index order (tipoOggetto at 0 through desc at 13) is the order the private
		// constructor reads back.
		String[] arrayParams = new String[] { tipoOggetto, materiali, tecniche,
				altezza, larghezza, lunghezza, diametro, iscrizioni,
				catalogazioni, titolo, periodo, autore, ambito, desc };
		output.writeStringArray(arrayParams);
	}

	/**
	 * Leaves every filter and the image stream null.
	 */
	public ObjectIdBean() {

	}

	/**
	 * Rebuilds the bean when the saved state of the form is read back from a parcel.
	 */
	public static final Parcelable.Creator<ObjectIdBean> CREATOR = new Parcelable.Creator<ObjectIdBean>() {
		@Override
		public ObjectIdBean createFromParcel(Parcel parcel) {
			return new ObjectIdBean(parcel);
		}

		@Override
		public ObjectIdBean[] newArray(int size) {
			return new ObjectIdBean[size];
		}
	};

	/**
	 * Reads into a preallocated array of exactly 14 entries, matching the length written by
	 * writeToParcel. Adding a field means changing the array, the length and the indices on both
	 * sides.
	 */
	private ObjectIdBean(Parcel parcel) {

		// With a null parcel, every field stays null.
		if (parcel != null) {
			String[] arrayParams = new String[14];
			parcel.readStringArray(arrayParams);
			tipoOggetto = arrayParams[0];
			materiali = arrayParams[1];
			tecniche = arrayParams[2];
			altezza = arrayParams[3];
			larghezza = arrayParams[4];
			lunghezza = arrayParams[5];
			diametro = arrayParams[6];
			iscrizioni = arrayParams[7];
			catalogazioni = arrayParams[8];
			titolo = arrayParams[9];
			periodo = arrayParams[10];
			autore = arrayParams[11];
			ambito = arrayParams[12];
			desc = arrayParams[13];

		}

	}

}
