/*
 * Adds the stored short answer text, read from "Answer" and null when the JSON has none. Unknown
 * properties are skipped when reading.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExamQuestionShortEssay extends ExamQuestionBase {
	private static final long serialVersionUID = -6809128955025646259L;

	private String answer;

	public ExamQuestionShortEssay() { }

	@JsonProperty("Answer")
	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnswer() {
		return answer;
	}
}
