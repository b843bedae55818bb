/*
 * Holds the guidance text read from "InstructorGuidance" together with the course and unit ids it
 * belongs to, which code sets after reading. It is Serializable, so the ids travel with the text
 * once they are set.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * courseId and unitId carry no JSON names; the client sets them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstructorGuidance implements Serializable {
	private static final long serialVersionUID = 6110642064152097705L;

	private String instructorGuidance;
	/**
	 * Both ids are 0 until set, since the JSON never fills them.
	 */
	private long courseId;
	private long unitId;

	public InstructorGuidance() { }

	@JsonProperty("InstructorGuidance")
	public void setInstructorGuidance(String instructorGuidance) {
		this.instructorGuidance = instructorGuidance;
	}

	public String getInstructorGuidance() {
		return instructorGuidance;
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
}
