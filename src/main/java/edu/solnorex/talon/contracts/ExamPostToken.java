/*
 * Carries the exam token in a request body, written as "ExamToken".
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonProperty;

public class ExamPostToken {

	private String examToken;

	public ExamPostToken() { }

	public void setExamToken(String examToken) {
		this.examToken = examToken;
	}

	@JsonProperty("ExamToken")
	public String getExamToken() {
		return examToken;
	}
}
