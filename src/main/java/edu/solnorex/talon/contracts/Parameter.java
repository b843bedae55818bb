/*
 * Holds one key/value string pair bound from the JSON keys "Key" and "Value"; Status carries an
 * array of these alongside its command.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Parameter implements Serializable {
	private static final long serialVersionUID = 2116524898965361710L;

	/**
	 * Either field stays null when its key is missing from the JSON object.
	 */
	private String key;
	private String value;

	@JsonProperty("Key")
	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	@JsonProperty("Value")
	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
