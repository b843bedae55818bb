package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * dueDate is the raw ISO-8601 UTC string, or null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Schedule implements Serializable {
	private static final long serialVersionUID = -8438845063766841094L;

	private String dueDate;

	public Schedule() { }

	@JsonProperty("DueDate")
	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public String getDueDate() {
		return dueDate;
	}
}
