/*
 * Wraps the section array that an answer carries under "ExamSections". The array stays null when
 * the property is absent, and each section's exam id is still 0 after reading.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExamSectionsResponse {

	private ExamSection[] examSections;

	public ExamSectionsResponse() { }

	@JsonProperty("ExamSections")
	public void setExamSections(ExamSection[] examSections) {
		this.examSections = examSections;
	}

	public ExamSection[] getExamSections() {
		return examSections;
	}
}
