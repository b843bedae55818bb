/*
 * Builds a reply tree: reading nests each reply, to any depth, as another PostWithChildren under
 * "Posts". The screens then set the author, read status, unread count and depth on each node, so
 * those values are empty or 0 straight after reading.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A post with its replies nested under "Posts". The author, read status, unread count and depth
 * carry no JSON names; the screens fill them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostWithChildren extends Post {
	private static final long serialVersionUID = -4113720457709162135L;

	/**
	 * Starts as an empty array, so a post read without a "Posts" property also needs no null
	 * check.
	 */
	private PostWithChildren[] posts = new PostWithChildren[0];
	private Enrollee author;
	/**
	 * null while the read status is unknown.
	 */
	private Boolean readStatus;
	/**
	 * An Integer, so it can be null, which is not the same as a count of 0.
	 */
	private Integer totalUnreadReplies;
	/**
	 * 0 for the root of a thread, 1 for its replies and so on.
	 */
	private long depth;

	public PostWithChildren() { }

	/**
	 * Never null: a post without replies holds an empty array.
	 */
	@JsonProperty("Posts")
	public void setPosts(PostWithChildren[] posts) {
		this.posts = posts == null ? new PostWithChildren[0] : posts;
	}

	public PostWithChildren[] getPosts() {
		return posts;
	}

	public void setAuthor(Enrollee author) {
		this.author = author;
	}

	public Enrollee getAuthor() {
		return author;
	}

	public void setReadStatus(Boolean readStatus) {
		this.readStatus = readStatus;
	}

	public Boolean getReadStatus() {
		return readStatus;
	}

	public void setTotalUnreadReplies(Integer totalUnreadReplies) {
		this.totalUnreadReplies = totalUnreadReplies;
	}

	public Integer getTotalUnreadReplies() {
		return totalUnreadReplies;
	}

	public void setDepth(long depth) {
		this.depth = depth;
	}

	public long getDepth() {
		return depth;
	}
}
