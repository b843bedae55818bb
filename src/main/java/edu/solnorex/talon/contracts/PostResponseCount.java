/*
 * Holds the total, unread and personal response counts for one post, bound from capitalized JSON
 * keys. It mirrors TopicResponseCount but is keyed by "Id".
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PostResponseCount implements Serializable {
	private static final long serialVersionUID = 8516479649409819477L;

	private long postId;
	/**
	 * Primitive longs, so any missing count reads as 0; nothing here checks that unread or
	 * personal stays within total.
	 */
	private long total;
	private long unread;
	private long personal;

	/**
	 * The JSON key "Id" lands in postId, so the field name and the key differ; changing the
	 * annotation breaks the binding.
	 */
	@JsonProperty("Id")
	public void setPostId(long postId) {
		this.postId = postId;
	}

	public long getPostId() {
		return postId;
	}

	@JsonProperty("Total")
	public void setTotal(long total) {
		this.total = total;
	}

	public long getTotal() {
		return total;
	}

	@JsonProperty("Unread")
	public void setUnread(long unread) {
		this.unread = unread;
	}

	public long getUnread() {
		return unread;
	}

	@JsonProperty("Personal")
	public void setPersonal(long personal) {
		this.personal = personal;
	}

	public long getPersonal() {
		return personal;
	}
}
