/*
 * Adds the stored answer text of a fill-in-the-blank question, read from "Answer". The text stays
 * null when the JSON has none, and unknown properties are skipped.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExamQuestionFillInTheBlank extends ExamQuestionBase {
	private static final long serialVersionUID = -5162875464916690521L;

	private String answer;

	public ExamQuestionFillInTheBlank() { }

	@JsonProperty("Answer")
	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnswer() {
		return answer;
	}
}
