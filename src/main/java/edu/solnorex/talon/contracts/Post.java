/*
 * Holds one discussion post read from JSON. Its id, author, date, title and body are bound from
 * capitalized keys. topicId and parentPostId have no annotations, so they stay 0 unless the JSON
 * uses their default names or callers set them.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Post implements Serializable {
	private static final long serialVersionUID = 3025876768269310104L;

	private long id;
	private long topicId;
	/**
	 * Left at 0 when unset, and nothing in this class separates that from a real id of 0.
	 */
	private long parentPostId;
	private long authorId;
	/**
	 * Kept as the raw string from JSON; nothing here parses or checks its date format.
	 */
	private String postDate;
	private String title;
	private String body;

	public Post() { }

	@JsonProperty("Id")
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public long getTopicId() {
		return topicId;
	}

	public void setParentPostId(long parentPostId) {
		this.parentPostId = parentPostId;
	}

	public long getParentPostId() {
		return parentPostId;
	}

	@JsonProperty("AuthorId")
	public void setAuthorId(long authorId) {
		this.authorId = authorId;
	}

	public long getAuthorId() {
		return authorId;
	}

	@JsonProperty("PostDate")
	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}

	public String getPostDate() {
		return postDate;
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
}
