/*
 * Holds one notification read from JSON: its id, message, link and a count of hours, with unknown
 * properties skipped. NotificationRequest carries the same id and hours field when a status is
 * sent back.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification implements Serializable {
	private static final long serialVersionUID = 5989740011894951046L;

	private long id;
	private String message;
	private String url;
	/**
	 * A primitive int, so a missing "NextAttemptHours" reads as 0.
	 */
	private int nextAttemptHours;

	public Notification() { }

	@JsonProperty("Id")
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	@JsonProperty("Message")
	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@JsonProperty("Url")
	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@JsonProperty("NextAttemptHours")
	public void setNextAttemptHours(int nextAttemptHours) {
		this.nextAttemptHours = nextAttemptHours;
	}

	public int getNextAttemptHours() {
		return nextAttemptHours;
	}
}
