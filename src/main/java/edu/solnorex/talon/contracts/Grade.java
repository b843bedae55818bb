/*
 * Holds one graded item as read from JSON. Jackson calls the annotated setters for capitalized
 * keys such as "Id", "Points" and "Comments" and skips keys it does not know, and the getters
 * return the stored values. courseId has no key mapping, so a caller usually fills it in.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Grade implements Serializable {
	/**
	 * Java serialization checks this value, so changing it makes earlier serialized Grade
	 * instances fail to load.
	 */
	private static final long serialVersionUID = 7814087025810355310L;

	/**
	 * The id is kept as a String, unlike the long ids of the parent item, thread and course.
	 */
	private String id;
	private String title;
	/**
	 * Primitive longs read as 0 when their JSON key is missing, so an absent id cannot be told
	 * apart from an id of 0.
	 */
	private long parentItemId;
	private String parentItemTitle;
	private long threadId;
	private String threadTitle;
	/**
	 * Both scores are boxed Doubles, so a missing or JSON-null value stays null rather than 0, and
	 * unboxing it throws a NullPointerException.
	 */
	private Double pointsPossible;
	private Double points;
	private long courseId;
	private String comments;

	public String getId() {
		return id;
	}

	@JsonProperty("Id")
	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	@JsonProperty("Title")
	public void setTitle(String title) {
		this.title = title;
	}

	public long getParentItemId() {
		return parentItemId;
	}

	@JsonProperty("ParentItemId")
	public void setParentItemId(long parentItemId) {
		this.parentItemId = parentItemId;
	}

	public String getParentItemTitle() {
		return parentItemTitle;
	}

	@JsonProperty("ParentItemTitle")
	public void setParentItemTitle(String parentItemTitle) {
		this.parentItemTitle = parentItemTitle;
	}

	public long getThreadId() {
		return threadId;
	}

	@JsonProperty("ThreadId")
	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}

	public String getThreadTitle() {
		return threadTitle;
	}

	@JsonProperty("ThreadTitle")
	public void setThreadTitle(String threadTitle) {
		this.threadTitle = threadTitle;
	}

	public Double getPointsPossible() {
		return pointsPossible;
	}

	@JsonProperty("PointsPossible")
	public void setPointsPossible(Double pointsPossible) {
		this.pointsPossible = pointsPossible;
	}

	public Double getPoints() {
		return points;
	}

	@JsonProperty("Points")
	public void setPoints(Double points) {
		this.points = points;
	}

	public long getCourseId() {
		return courseId;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public String getComments() {
		return comments;
	}

	@JsonProperty("Comments")
	public void setComments(String comments) {
		this.comments = comments;
	}
}
