/*
 * Carries a status and an hours count, written as "Status" and "NextAttemptHours", for the
 * notification whose id it holds.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The notification id goes into the URL, not the body.
 */
public class NotificationRequest {

	private long id;
	private String status;
	private int nextAttemptHours;

	public NotificationRequest() { }

	public void setId(long id) {
		this.id = id;
	}

	@JsonIgnore
	public long getId() {
		return id;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@JsonProperty("Status")
	public String getStatus() {
		return status;
	}

	public void setNextAttemptHours(int nextAttemptHours) {
		this.nextAttemptHours = nextAttemptHours;
	}

	@JsonProperty("NextAttemptHours")
	public int getNextAttemptHours() {
		return nextAttemptHours;
	}
}
