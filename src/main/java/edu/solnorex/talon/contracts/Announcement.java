/*
 * Holds one announcement read from JSON: id, title, body, author, and the start and end display
 * dates as strings. Unknown keys are ignored, and annotated setters map capitalized keys such as
 * "Title" onto the fields. courseId has no explicit key.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Announcement implements Serializable {
	private static final long serialVersionUID = 8642814697171514989L;
	private long id;
	private long courseId;
	private String title;
	private String body;
	private String author;
	/**
	 * Read from the "StartDisplayDate" and "EndDisplayDate" keys and kept as unparsed text.
	 */
	private String startDisplay;
	private String endDisplay;

	@JsonProperty("Id")
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	/**
	 * No JsonProperty, so this is filled only by a key matching the bean name courseId or by a
	 * direct call.
	 */
	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public long getCourseId() {
		return courseId;
	}

	@JsonProperty("Title")
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@JsonProperty("Body")
	public void setBody(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}

	@JsonProperty("Author")
	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor() {
		return author;
	}

	@JsonProperty("StartDisplayDate")
	public void setStartDisplay(String startDisplay) {
		this.startDisplay = startDisplay;
	}

	public String getStartDisplay() {
		return startDisplay;
	}

	@JsonProperty("EndDisplayDate")
	public void setEndDisplay(String endDisplay) {
		this.endDisplay = endDisplay;
	}

	public String getEndDisplay() {
		return endDisplay;
	}
}
