/*
 * Holds a section id read from JSON and the id of its exam, which code sets. It is Serializable so
 * an Exam holding its sections can be kept.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * examId carries no JSON name; the quiz screen sets it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExamSection implements Serializable {
	private static final long serialVersionUID = 248806042928006766L;

	private long id;
	/**
	 * 0 until set, as a primitive long.
	 */
	private long examId;

	public ExamSection() { }

	@JsonProperty("Id")
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setExamId(long examId) {
		this.examId = examId;
	}

	public long getExamId() {
		return examId;
	}
}
