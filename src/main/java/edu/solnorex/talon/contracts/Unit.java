package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Everything of one course unit (or of the common unit).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Unit {

	private Assignment[] assignments;
	private Exam[] exams;
	private InstructorGuidance[] instructorGuidance;
	private WeekOverview[] weekOverviews;
	private Discussion[] discussions;

	public Unit() { }

	@JsonProperty("Assignments")
	public void setAssignments(Assignment[] assignments) {
		this.assignments = assignments;
	}

	public Assignment[] getAssignments() {
		return assignments;
	}

	@JsonProperty("Exams")
	public void setExams(Exam[] exams) {
		this.exams = exams;
	}

	public Exam[] getExams() {
		return exams;
	}

	@JsonProperty("InstructorGuidance")
	public void setInstructorGuidance(InstructorGuidance[] instructorGuidance) {
		this.instructorGuidance = instructorGuidance;
	}

	public InstructorGuidance[] getInstructorGuidance() {
		return instructorGuidance;
	}

	@JsonProperty("WeekOverviews")
	public void setWeekOverviews(WeekOverview[] weekOverviews) {
		this.weekOverviews = weekOverviews;
	}

	public WeekOverview[] getWeekOverviews() {
		return weekOverviews;
	}

	@JsonProperty("Discussions")
	public void setDiscussions(Discussion[] discussions) {
		this.discussions = discussions;
	}

	public Discussion[] getDiscussions() {
		return discussions;
	}
}
