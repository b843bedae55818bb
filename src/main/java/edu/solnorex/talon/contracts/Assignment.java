/*
 * Assignment record read from JSON. The course and unit ids are filled in by the client
 * afterwards, and a plain-text form of the title is offered.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.jsoup.Jsoup;

/**
 * An assignment of a course unit. courseId and unitId carry no JSON names; the client sets them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Assignment implements Serializable {
	private static final long serialVersionUID = -8376585178632273318L;

	private long id;
	private String assignmentTitle;
	private String assignment;
	/**
	 * Nested object read from the "Schedule" key; null when that key is absent.
	 */
	private Schedule schedule;
	/**
	 * Both ids are 0 until the client sets them.
	 */
	private long courseId;
	private long unitId;

	public Assignment() { }

	@JsonProperty("Id")
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	@JsonProperty("AssignmentTitle")
	public void setAssignmentTitle(String assignmentTitle) {
		this.assignmentTitle = assignmentTitle;
	}

	public String getAssignmentTitle() {
		return assignmentTitle;
	}

	@JsonProperty("Assignment")
	public void setAssignment(String assignment) {
		this.assignment = assignment;
	}

	public String getAssignment() {
		return assignment;
	}

	@JsonProperty("Schedule")
	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	public Schedule getSchedule() {
		return schedule;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public long getCourseId() {
		return courseId;
	}

	public void setUnitId(long unitId) {
		this.unitId = unitId;
	}

	public long getUnitId() {
		return unitId;
	}

	/**
	 * The title with its markup removed.
	 */
	public String getAssignmentTitleStripped() {
		// Jsoup parses the title as HTML, and text() returns its visible text with entities
		// decoded, so "<b>Week 1</b> &amp; essay" becomes "Week 1 & essay". A null title gives
		// null rather than an empty string.
		return assignmentTitle == null ? null : Jsoup.parse(assignmentTitle).text();
	}
}
