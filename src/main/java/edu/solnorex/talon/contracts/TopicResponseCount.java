/*
 * Holds the total, unread and personal response counts for one topic, read from the keys
 * "TopicId", "Total", "Unread" and "Personal". It has the same shape as PostResponseCount but is
 * keyed by "TopicId".
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicResponseCount implements Serializable {
	private static final long serialVersionUID = 1841414631207183773L;

	/**
	 * Primitive longs default to 0 when their key is missing, so an absent count looks like a
	 * count of zero.
	 */
	private long topicId;
	private long total;
	private long unread;
	private long personal;

	@JsonProperty("TopicId")
	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public long getTopicId() {
		return topicId;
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
