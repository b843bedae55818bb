/*
 * Carries a short answer's text, written as "ShortAnswer" with the "Kind" value "ShortEssay" from
 * the base class.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonProperty;

public class ExamAnswerShortEssay extends ExamAnswerBase {

	private String shortAnswer;

	public ExamAnswerShortEssay() { }

	public void setShortAnswer(String shortAnswer) {
		this.shortAnswer = shortAnswer;
	}

	@JsonProperty("ShortAnswer")
	public String getShortAnswer() {
		return shortAnswer;
	}
}
