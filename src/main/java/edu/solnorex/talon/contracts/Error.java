/*
 * Holds the message of an error answer read from JSON. The "Message" property fills it through the
 * setter, and any other property in the body is skipped.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The JSON body of an error answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Error implements Serializable {
	private static final long serialVersionUID = 8971662482268560146L;

	private String message;

	public Error() { }

	@JsonProperty("Message")
	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
