package it.reply.leonardo.mobile.model;

/**
 * A tree node with its parent id, level and child count, plus open and checked state for the UI.
 */
public class TreeNodeBean {
	
	private Long id;
	private String descrizione;
	private Long id_padre;
	private Long livello;
	private boolean isOpened;
	private String lingua;
	private Long num_figli;
	private boolean checked = false;
	
	/**
	 * Restituisce identificativo
	 * @return
	 */
	public Long getId() {
		return id;
	}
	/**
	 * Imposta identificativo
	 * @param id
	 */
	public void setId(Long id) {
		this.id = id;
	}
	/**
	 * Ottiene identificativo padre
	 * @return
	 */
	public Long getId_padre() {
		return id_padre;
	}
	/**
	 * Imposta identificativo padre
	 * @param id_padre
	 */
	public void setId_padre(Long id_padre) {
		this.id_padre = id_padre;
	}
	/**
	 * Ottiene descrizione
	 * @return
	 */
	public String getDescrizione() {
		return descrizione;
	}
	/**
	 * Imposta la descrizione
	 * @param descrizione
	 */
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	/**
	 * Ottiene il livello
	 * @return
	 */
	public Long getLivello() {
		return livello;
	}
	/**
	 * Imposta il livello
	 * @param livello
	 */
	public void setLivello(Long livello) {
		this.livello = livello;
	}
	/**
	 * Nodo FOGLIA
	 * @return
	 */
	public boolean isLeaf(){
		// A node counts as a leaf both when the child count was never set (null) and when it is
		// zero.
		return num_figli==null || num_figli==0;
	}
	/**
	 * Nodo aperti
	 * @return 
	 */
	public boolean isOpened() {
		return isOpened;
	}
	/**
	 * Nodo aperti
	 * @param isOpened
	 */
	public void setOpened(boolean isOpened) {
		this.isOpened = isOpened;
	}
	/**
	 * Ottiene lingua
	 * @return
	 */
	public String getLingua() {
		return lingua;
	}
	/**
	 * Imposta la lingua
	 * @param lingua
	 */
	public void setLingua(String lingua) {
		this.lingua = lingua;
	}
	/**
	 * Ottiene il numero di figli
	 * @return
	 */
	public Long getNum_figli() {
		return num_figli;
	}
	/**
	 * Imposta il numero dei figli
	 * @param num_figli
	 */
	public void setNum_figli(Long num_figli) {
		this.num_figli = num_figli;
	}
	/**
	 * MULTISELEZIONE 
	 * true -> checked 
	 * false -> unchecked
	 * @return
	 */
	public boolean isChecked() {
		return checked;
	}
	/**
	 * MULTISELEZIONE 
	 * true -> checked 
	 * false -> unchecked
	 * @param checked
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	/**
	 * Inverte lo stato attuale del nodo!
	 * checked-> unchecked
	 * unchecked -> checked
	 */
	public void toggleChecked() {
		// Flips the state, so calling it twice restores the original value.
		checked= !checked;
	}
	/**
	 * Metodo ereditato!
	 * Viene sovrascritto: due nodi sono uguali se hanno lo stesso identificativo
	 */
	@Override
	public boolean equals(Object o) {
		// Nodes compare by id alone, so the other node's id must be non-null when compared.
		return o instanceof TreeNodeBean ? ((TreeNodeBean) o)
				.getId().equals(this.getId()) : false;
	}

	@Override
	public int hashCode() {
		return getId() == null ? 0 : getId().hashCode();
	}

	/**
	 * Types of search available on the tree.
	 */
	public enum SearchType {
		OBJECT, MATERIAL, TECNICA;
	}
	

}
