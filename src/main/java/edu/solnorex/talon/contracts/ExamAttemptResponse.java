/*
 * Wraps the attempt that an answer carries under "Attempt". Other properties are skipped, and the
 * attempt stays null when that property is absent.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExamAttemptResponse {

	private ExamAttemptWithToken attempt;

	public ExamAttemptResponse() { }

	@JsonProperty("Attempt")
	public void setAttempt(ExamAttemptWithToken attempt) {
		this.attempt = attempt;
	}

	public ExamAttemptWithToken getAttempt() {
		return attempt;
	}
}
