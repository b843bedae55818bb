package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * courseId and unitId carry no JSON names; the client sets them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WeekOverview implements Serializable {
	private static final long serialVersionUID = -4744145493496626932L;

	private String text;
	private long courseId;
	private long unitId;

	public WeekOverview() { }

	@JsonProperty("Text")
	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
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
