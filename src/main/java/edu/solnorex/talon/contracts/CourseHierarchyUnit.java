/*
 * Course unit read from JSON, with a factory for the common unit.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A unit (week) of a course. Id 0 is the common unit, the course home.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseHierarchyUnit implements Serializable {
	private static final long serialVersionUID = -1556178483034614346L;

	private long id;
	private String name;
	/**
	 * Not read from JSON; it stays 0 until the client sets it.
	 */
	private long courseId;

	public CourseHierarchyUnit() { }

	@JsonProperty("Id")
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	@JsonProperty("Name")
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public long getCourseId() {
		return courseId;
	}

	/**
	 * The common unit, which holds what belongs to no week.
	 */
	public static CourseHierarchyUnit getCommonUnit() {
		// A new instance on each call, so callers may change it; its courseId stays 0 and its name
		// is fixed English text.
		CourseHierarchyUnit unit = new CourseHierarchyUnit();
		unit.setId(0);
		unit.setName("Course Home");
		return unit;
	}
}
