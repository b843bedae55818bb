/*
 * Carries a long essay's text, written as "EssayAnswer" with the "Kind" value "LongEssay" from the
 * base class.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonProperty;

public class ExamAnswerLongEssay extends ExamAnswerBase {

	private String essayAnswer;

	public ExamAnswerLongEssay() { }

	public void setEssayAnswer(String essayAnswer) {
		this.essayAnswer = essayAnswer;
	}

	@JsonProperty("EssayAnswer")
	public String getEssayAnswer() {
		return essayAnswer;
	}
}
