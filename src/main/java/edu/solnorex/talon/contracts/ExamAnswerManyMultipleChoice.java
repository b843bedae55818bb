/*
 * Carries the ids of all choices picked for a many-choice question, written as the
 * "ManyMultipleChoiceAnswer" array beside the "Kind" that the base class adds.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonProperty;

public class ExamAnswerManyMultipleChoice extends ExamAnswerBase {

	private long[] manyMultipleChoiceAnswer;

	public ExamAnswerManyMultipleChoice() { }

	public void setManyMultipleChoiceAnswer(long[] manyMultipleChoiceAnswer) {
		this.manyMultipleChoiceAnswer = manyMultipleChoiceAnswer;
	}

	@JsonProperty("ManyMultipleChoiceAnswer")
	public long[] getManyMultipleChoiceAnswer() {
		return manyMultipleChoiceAnswer;
	}
}
