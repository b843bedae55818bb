/*
 * Maps one exam read from JSON, skipping unknown properties, and holds the extra state that code
 * adds afterwards. Attempts sit in an array indexed by slot. setAttempt grows that array on
 * demand, and getAttempt reads it back, giving null for any slot never filled.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * An exam (quiz) of a course unit. courseId and unitId carry no JSON names; the client sets
 * them. The attempts and sections are filled by the quiz screens and are not stored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Exam implements Serializable {
	private static final long serialVersionUID = -8752380287587554198L;

	private long id;
	private String title;
	private String description;
	private Schedule schedule;
	/**
	 * A primitive, so a missing "Retakeable" reads as false.
	 */
	private boolean retakeable;
	private ExamSection[] sections;
	private ExamAttempt[] attempts;
	private long courseId;
	private long unitId;

	public Exam() { }

	@JsonProperty("Id")
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	@JsonProperty("Title")
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@JsonProperty("Description")
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	@JsonProperty("Schedule")
	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	public Schedule getSchedule() {
		return schedule;
	}

	@JsonProperty("Retakeable")
	public void setRetakeable(boolean retakeable) {
		this.retakeable = retakeable;
	}

	public boolean isRetakeable() {
		return retakeable;
	}

	public void setSections(ExamSection[] sections) {
		this.sections = sections;
	}

	public ExamSection[] getSections() {
		return sections;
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
	 * The attempt in the given slot, or null. Slot 0 holds the current (latest) attempt.
	 */
	public ExamAttempt getAttempt(int index) {
		// A missing array and an index past its end both give null, so callers need no length
		// check. Slots that setAttempt skipped over are null and read the same way.
		if (attempts == null || index >= attempts.length)
			return null;

		return attempts[index];
	}

	public void setAttempt(int index, ExamAttempt attempt) {
		// When the slot lies past the end, the array grows to exactly index + 1 and keeps its old
		// entries. With two attempts, setting slot 4 gives five slots, copies 0 and 1, and leaves
		// 2 and 3 null. A slot already inside the array is simply overwritten.
		if (attempts == null || index >= attempts.length) {
			ExamAttempt[] grown = new ExamAttempt[index + 1];
			if (attempts != null)
				System.arraycopy(attempts, 0, grown, 0, attempts.length);
			attempts = grown;
		}

		attempts[index] = attempt;
	}
}
