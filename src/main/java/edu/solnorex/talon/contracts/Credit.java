/*
 * Holds a student's credit totals read from JSON: completed, scheduled and required. Floats keep
 * fractional credits such as 1.5, and a key missing from the JSON leaves its field at 0.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Credit implements Serializable {
	private static final long serialVersionUID = -4852476413515579886L;
	private float completed;
	private float scheduled;
	private float required;

	public float getCompleted() {
		return completed;
	}

	@JsonProperty("Completed")
	public void setCompleted(float completed) {
		this.completed = completed;
	}

	public float getScheduled() {
		return scheduled;
	}

	@JsonProperty("Scheduled")
	public void setScheduled(float scheduled) {
		this.scheduled = scheduled;
	}

	public float getRequired() {
		return required;
	}

	@JsonProperty("Required")
	public void setRequired(float required) {
		this.required = required;
	}


}
