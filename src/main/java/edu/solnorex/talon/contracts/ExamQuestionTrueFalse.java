/*
 * Treats true and false as two ordinary choices with ids and text, so the stored pick is a choice
 * id rather than a boolean.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * answer is the id of the chosen choice, or null when unanswered.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExamQuestionTrueFalse extends ExamQuestionBase {
	private static final long serialVersionUID = -3101175834011577556L;

	private ExamIdStringPair[] choices;
	/**
	 * A Long, so null marks no pick, while ExamAnswerTrueFalse sends a primitive long.
	 */
	private Long answer;

	public ExamQuestionTrueFalse() { }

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
