/*
 * Adds the stored essay text of a long-essay question, read from "Answer" and null when absent.
 * Other kinds use the same JSON name, and only the Java type differs.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExamQuestionLongEssay extends ExamQuestionBase {
	private static final long serialVersionUID = -1547268079205525394L;

	private String answer;

	public ExamQuestionLongEssay() { }

	@JsonProperty("Answer")
	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnswer() {
		return answer;
	}
}
