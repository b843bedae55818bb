/*
 * Holds a title and course id, set in code, for one gradebook row. It has no Jackson annotations
 * and is not Serializable.
 */
package edu.solnorex.talon.contracts;

/**
 * A gradebook row built from the stored grades, never read from JSON.
 */
public class GradebookItem {

	private String title;
	private long courseId;

	public GradebookItem() { }

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public long getCourseId() {
		return courseId;
	}
}
