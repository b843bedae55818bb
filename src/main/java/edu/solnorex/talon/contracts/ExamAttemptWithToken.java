/*
 * Extends the attempt with the server id and a token, read from "Id" and "ExamToken". One object
 * then serves both to show the attempt and to carry the token for its answers.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * An attempt with the token its answers are sent with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExamAttemptWithToken extends ExamAttempt {
	/**
	 * The subclass keeps its own serialVersionUID, apart from the parent's, to cover the added
	 * fields.
	 */
	private static final long serialVersionUID = -2960597538027265392L;

	private long id;
	private String examToken;

	public ExamAttemptWithToken() { }

	@JsonProperty("Id")
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	@JsonProperty("ExamToken")
	public void setExamToken(String examToken) {
		this.examToken = examToken;
	}

	public String getExamToken() {
		return examToken;
	}
}
