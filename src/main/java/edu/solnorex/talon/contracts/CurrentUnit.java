/*
 * The unit a course is currently on, as read from JSON.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * courseId carries no JSON name; the client sets it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CurrentUnit implements Serializable {
	private static final long serialVersionUID = 5940486837357637958L;

	/**
	 * 0 when the key is missing, which is also the common unit's id.
	 */
	private long currentUnitId;
	private long courseId;

	public CurrentUnit() { }

	@JsonProperty("CurrentUnitId")
	public void setCurrentUnitId(long currentUnitId) {
		this.currentUnitId = currentUnitId;
	}

	public long getCurrentUnitId() {
		return currentUnitId;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public long getCourseId() {
		return courseId;
	}
}
