/*
 * Adds the choices and the stored pick of a single-choice question. The pick is a choice id,
 * looked up against the ids in choices, not a position.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * answer is the id of the chosen choice, or null when unanswered.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExamQuestionMultipleChoice extends ExamQuestionBase {
	private static final long serialVersionUID = 2941960749901744878L;

	private ExamIdStringPair[] choices;
	/**
	 * A Long, unlike the primitive long in ExamAnswerMultipleChoice, so having no pick is kept
	 * apart from a pick of id 0.
	 */
	private Long answer;

	public ExamQuestionMultipleChoice() { }

	@JsonProperty("Choices")
	public void setChoices(ExamIdStringPair[] choices) {
		this.choices = choices;
	}

	public ExamIdStringPair[] getChoices() {
		return choices;
	}

	@JsonProperty("Answer")
	public void setAnswer(Long answer) {
		this.answer = answer;
	}

	public Long getAnswer() {
		return answer;
	}
}
