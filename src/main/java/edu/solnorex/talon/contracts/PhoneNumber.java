/*
 * Holds a phone number with an optional extension and a type string, read from "Number",
 * "Extension" and "Type". contactId is set through its unannotated setter.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class PhoneNumber implements Serializable {
	private static final long serialVersionUID = -2710423871291587513L;

	private String number;
	private String extension;
	private String type;
	private long contactId;

	public PhoneNumber() { }

	@JsonProperty("Number")
	public void setNumber(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	@JsonProperty("Extension")
	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getExtension() {
		return extension;
	}

	@JsonProperty("Type")
	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/**
	 * Without an annotation this binds only under the default name contactId, so it usually stays
	 * 0 until code sets it.
	 */
	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public long getContactId() {
		return contactId;
	}
}
