/*
 * Holds one attempt at an exam as read from JSON, with its start and end strings and two status
 * flags, and skips unknown properties. It must be Serializable because Exam is Serializable and
 * holds an array of these.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Start and end are the raw UTC strings; an attempt without an end is still open.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExamAttempt implements Serializable {
	private static final long serialVersionUID = -262417382750477826L;

	private String start;
	private String end;
	/**
	 * Both flags default to false when the JSON leaves them out, because primitives cannot be
	 * null.
	 */
	private boolean expired;
	private boolean completed;

	public ExamAttempt() { }

	@JsonProperty("Start")
	public void setStart(String start) {
		this.start = start;
	}

	public String getStart() {
		return start;
	}

	@JsonProperty("End")
	public void setEnd(String end) {
		this.end = end;
	}

	public String getEnd() {
		return end;
	}

	@JsonProperty("Expired")
	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public boolean isExpired() {
		return expired;
	}

	@JsonProperty("Completed")
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public boolean isCompleted() {
		return completed;
	}
}
