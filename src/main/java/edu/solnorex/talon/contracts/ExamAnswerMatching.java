/*
 * Carries a matching answer as an array of premise-to-choice pairs, written under "MatchingAnswer"
 * with the "Kind" value "Matching".
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonProperty;

public class ExamAnswerMatching extends ExamAnswerBase {

	private ExamAnswerMatchingAnswer[] matchingAnswer;

	public ExamAnswerMatching() { }

	public void setMatchingAnswer(ExamAnswerMatchingAnswer[] matchingAnswer) {
		this.matchingAnswer = matchingAnswer;
	}

	@JsonProperty("MatchingAnswer")
	public ExamAnswerMatchingAnswer[] getMatchingAnswer() {
		return matchingAnswer;
	}
}
