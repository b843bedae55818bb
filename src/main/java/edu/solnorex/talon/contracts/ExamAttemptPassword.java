/*
 * Carries the password sent with an exam attempt request, written to JSON under "ExamPassword".
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonProperty;

public class ExamAttemptPassword {

	private String examPassword;

	public ExamAttemptPassword() { }

	public void setExamPassword(String examPassword) {
		this.examPassword = examPassword;
	}

	@JsonProperty("ExamPassword")
	public String getExamPassword() {
		return examPassword;
	}
}
