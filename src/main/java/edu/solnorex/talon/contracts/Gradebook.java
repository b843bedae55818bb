/*
 * Wraps a course's weighted grade and its Grade entries, read from the "WeightedGrade" and
 * "Grades" JSON keys. courseId has no capitalized key and is set by callers.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Gradebook implements Serializable {
	private static final long serialVersionUID = -3069605199594044811L;

	/**
	 * A primitive double, so a missing key reads as 0.0, the same as a real zero grade.
	 */
	private double weightedGrade;
	private Grade[] grades;
	private long courseId;

	public  Gradebook() { }

	@JsonProperty("WeightedGrade")
	public void setWeightedGrade(double weightedGrade) {
		this.weightedGrade = weightedGrade;
	}

	public double getWeightedGrade() {
		return weightedGrade;
	}

	@JsonProperty("Grades")
	public void setGrades(Grade[] grades) {
		this.grades = grades;
	}

	public Grade[] getGrades() {
		return grades;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public long getCourseId() {
		return courseId;
	}
}
