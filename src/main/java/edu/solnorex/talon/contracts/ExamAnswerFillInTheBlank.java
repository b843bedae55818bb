/*
 * Carries the text typed for a fill-in-the-blank question, written to JSON as
 * "FillInTheBlankAnswer" beside the "Kind" that the base class adds.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonProperty;

public class ExamAnswerFillInTheBlank extends ExamAnswerBase {

	private String fillInTheBlankAnswer;

	public ExamAnswerFillInTheBlank() { }

	public void setFillInTheBlankAnswer(String fillInTheBlankAnswer) {
		this.fillInTheBlankAnswer = fillInTheBlankAnswer;
	}

	@JsonProperty("FillInTheBlankAnswer")
	public String getFillInTheBlankAnswer() {
		return fillInTheBlankAnswer;
	}
}
