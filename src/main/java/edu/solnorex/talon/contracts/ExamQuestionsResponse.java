/*
 * Wraps the question list that an answer carries under "Questions". Because ExamQuestions also
 * reads "Questions", the array sits two levels down, and the wrapper stays null when the property
 * is absent.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExamQuestionsResponse {

	private ExamQuestions questions;

	public ExamQuestionsResponse() { }

	@JsonProperty("Questions")
	public void setQuestions(ExamQuestions questions) {
		this.questions = questions;
	}

	public ExamQuestions getQuestions() {
		return questions;
	}
}
