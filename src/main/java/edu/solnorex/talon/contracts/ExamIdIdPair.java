/*
 * Pairs a premise id with a choice id as read from JSON, which is the form in which a matching
 * question gives its stored answer. ExamAnswerMatchingAnswer carries the same pair when writing.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExamIdIdPair implements Serializable {
	private static final long serialVersionUID = 4109651130505445538L;

	private long premiseId;
	private long choiceId;

	public ExamIdIdPair() { }

	@JsonProperty("PremiseId")
	public void setPremiseId(long premiseId) {
		this.premiseId = premiseId;
	}

	public long getPremiseId() {
		return premiseId;
	}

	@JsonProperty("ChoiceId")
	public void setChoiceId(long choiceId) {
		this.choiceId = choiceId;
	}

	public long getChoiceId() {
		return choiceId;
	}
}
