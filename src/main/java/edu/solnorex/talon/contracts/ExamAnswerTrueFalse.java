/*
 * Carries the id of the chosen true or false choice as a long, written as "TrueFalseAnswer". It is
 * 0 until set.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonProperty;

public class ExamAnswerTrueFalse extends ExamAnswerBase {

	private long trueFalseAnswer;

	public ExamAnswerTrueFalse() { }

	public void setTrueFalseAnswer(long trueFalseAnswer) {
		this.trueFalseAnswer = trueFalseAnswer;
	}

	@JsonProperty("TrueFalseAnswer")
	public long getTrueFalseAnswer() {
		return trueFalseAnswer;
	}
}
