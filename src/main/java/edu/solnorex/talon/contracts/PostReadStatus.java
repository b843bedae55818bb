/*
 * Pairs a post id, from "Id", with its read flag, from "ReadStatus".
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PostReadStatus implements Serializable {
	private static final long serialVersionUID = -222239190018513729L;

	private long id;
	/**
	 * A boxed Boolean has three states: true, false, or null when the key is missing or null.
	 * Unboxing the null case throws a NullPointerException.
	 */
	private Boolean readStatus;

	@JsonProperty("Id")
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	@JsonProperty("ReadStatus")
	public void setReadStatus(Boolean readStatus) {
		this.readStatus = readStatus;
	}

	public Boolean getReadStatus() {
		return readStatus;
	}
}
