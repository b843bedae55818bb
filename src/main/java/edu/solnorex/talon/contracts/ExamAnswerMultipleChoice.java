/*
 * Carries the id of the one choice picked, written as "MultipleChoiceAnswer". As a primitive long,
 * it is 0 until set.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonProperty;

public class ExamAnswerMultipleChoice extends ExamAnswerBase {

	private long multipleChoiceAnswer;

	public ExamAnswerMultipleChoice() { }

	public void setMultipleChoiceAnswer(long multipleChoiceAnswer) {
		this.multipleChoiceAnswer = multipleChoiceAnswer;
	}

	@JsonProperty("MultipleChoiceAnswer")
	public long getMultipleChoiceAnswer() {
		return multipleChoiceAnswer;
	}
}
