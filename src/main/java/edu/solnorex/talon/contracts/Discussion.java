/*
 * Discussion read from JSON with its topics, tagged afterwards with the course and the unit it was
 * fetched for.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * courseId and unitId carry no JSON names; the clients set them. unitId is -1 (no unit) for discussions fetched per course.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Discussion implements Serializable {
	private static final long serialVersionUID = -1048418175150753150L;

	private long id;
	private String title;
	/**
	 * Null when the JSON lacks "Topics".
	 */
	private Topic[] topics;
	private long courseId;
	/**
	 * 0 until set, which is the common unit's id, so a discussion whose unit was never set looks
	 * like one from the course home.
	 */
	private long unitId;

	public Discussion() { }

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

	@JsonProperty("Topics")
	public void setTopics(Topic[] topics) {
		this.topics = topics;
	}

	public Topic[] getTopics() {
		return topics;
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
