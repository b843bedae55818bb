/*
 * Adds the premises, the choices to match them with, and the stored pairs for a matching question.
 * Premises and choices are separate id-text lists, and each stored pair joins one premise id to
 * one choice id.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExamQuestionMatching extends ExamQuestionBase {
	private static final long serialVersionUID = 4064284023862122454L;

	private ExamIdStringPair[] premises;
	private ExamIdStringPair[] choices;
	/**
	 * Stays null until an answer is stored. Each pair refers to ids in premises and choices, not
	 * to positions.
	 */
	private ExamIdIdPair[] answer;

	public ExamQuestionMatching() { }

	@JsonProperty("Premises")
	public void setPremises(ExamIdStringPair[] premises) {
		this.premises = premises;
	}

	public ExamIdStringPair[] getPremises() {
		return premises;
	}

	@JsonProperty("Choices")
	public void setChoices(ExamIdStringPair[] choices) {
		this.choices = choices;
	}

	public ExamIdStringPair[] getChoices() {
		return choices;
	}

	@JsonProperty("Answer")
	public void setAnswer(ExamIdIdPair[] answer) {
		this.answer = answer;
	}

	public ExamIdIdPair[] getAnswer() {
		return answer;
	}
}
