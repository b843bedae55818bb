/*
 * JSON body for posting an announcement; the title and body are written under the capitalised
 * names on the getters.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Body of a new announcement. The course id goes into the URL, not the body.
 */
public class AnnouncementRequest {

	private long courseId;
	private String title;
	private String body;

	public AnnouncementRequest() { }

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	/**
	 * Left out of the JSON body.
	 */
	@JsonIgnore
	public long getCourseId() {
		return courseId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@JsonProperty("Title")
	public String getTitle() {
		return title;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@JsonProperty("Body")
	public String getBody() {
		return body;
	}
}
