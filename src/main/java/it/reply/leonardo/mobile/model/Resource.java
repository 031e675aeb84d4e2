/*
 * Holds three fields with plain accessors. score has no setter, so nothing in this class assigns
 * it.
 */
package it.reply.leonardo.mobile.model;

/**
 * A result of the visual search or a gallery element: the pid of the content on the server, its
 * score as the server sends it and the metadata, loaded later through getInfo.
 */
public class Resource {

	private String pid;
	private String score;
	private Meta meta;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getScore() {
		return score;
	}

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}
}
