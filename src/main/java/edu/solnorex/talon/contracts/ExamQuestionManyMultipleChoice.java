/*
 * Adds the choice list and the stored picks of a many-choice question. The picks are ids, not
 * positions, so look them up against the ids in choices.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * answer holds the ids of the chosen choices, or null when unanswered.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExamQuestionManyMultipleChoice extends ExamQuestionBase {
	private static final long serialVersionUID = -3638876624275957609L;

	private ExamIdStringPair[] choices;
	/**
	 * Kept as the JSON array gives it, so its order and any repeated ids pass through unchanged.
	 */
	private long[] answer;

	public ExamQuestionManyMultipleChoice() { }

	@JsonProperty("Choices")
	public void setChoices(ExamIdStringPair[] choices) {
		this.choices = choices;
	}

	public ExamIdStringPair[] getChoices() {
		return choices;
	}

	@JsonProperty("Answer")
	public void setAnswer(long[] answer) {
		this.answer = answer;
	}

	public long[] getAnswer() {
		return answer;
	}
}
