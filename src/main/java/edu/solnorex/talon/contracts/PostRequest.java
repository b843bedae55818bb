/*
 * Carries the title and body of a post to send, written to JSON as "Title" and "Body". A field
 * that is never set is written as null.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonProperty;

public class PostRequest {

	private String title;
	private String body;

	public PostRequest() { }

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
