/*
 * Pairs a key with an etag and the time it was last updated, as a serializable value. No JSON
 * mapping is declared on it.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;
import java.util.Date;

public class CacheMetadata implements Serializable{
	private static final long serialVersionUID = -5602718523753964147L;
	private String key;
	private String etag;
	/**
	 * A java.util.Date, unlike the string dates held by the JSON-bound classes.
	 */
	private Date updated;

	public void setKey(String key) {
		this.key = key;
	}
	public String getKey() {
		return key;
	}
	public void setEtag(String etag) {
		this.etag = etag;
	}
	public String getEtag() {
		return etag;
	}
	public void setUpdated(Date updated) {
		this.updated = updated;
	}
	public Date getUpdated() {
		return updated;
	}
}
