/*
 * Pairs one premise id with the choice id matched to it inside a matching answer. The annotated
 * getters name its JSON fields, and this class adds no "Kind" of its own.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonProperty;

public class ExamAnswerMatchingAnswer {

	private long premiseId;
	private long choiceId;

	public ExamAnswerMatchingAnswer() { }

	public void setPremiseId(long premiseId) {
		this.premiseId = premiseId;
	}

	@JsonProperty("PremiseId")
	public long getPremiseId() {
		return premiseId;
	}

	public void setChoiceId(long choiceId) {
		this.choiceId = choiceId;
	}

	@JsonProperty("ChoiceId")
	public long getChoiceId() {
		return choiceId;
	}
}
