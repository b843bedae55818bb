/*
 * Holds a discussion topic with its thread, body and nested Schedule. The JSON keys "TopicId" and
 * "TopicTitle" fill id and title. discussionId and total have no annotations and stay 0 unless set
 * under their default names or by callers.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Topic implements Serializable {
	private static final long serialVersionUID = -603497363565047289L;

	/**
	 * Filled from the key "TopicId", not "Id", and title likewise from "TopicTitle".
	 */
	private long id;
	private long discussionId;
	private String title;
	private long threadId;
	private String threadTitle;
	/**
	 * Unlike TopicResponseCount.total, this has no "Total" mapping; Jackson binds it only from a
	 * lowercase total key.
	 */
	private long total;        // number of posts

	private String body;
	/**
	 * Built by Jackson from the nested object under "Schedule", and null when that key is absent.
	 */
	private Schedule schedule;

	public Topic() { }

	@JsonProperty("TopicId")
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	/**
	 * Has no annotation, so a capitalized "DiscussionId" key is not read into it.
	 */
	public void setDiscussionId(long discussionId) {
		this.discussionId = discussionId;
	}

	public long getDiscussionId() {
		return discussionId;
	}

	@JsonProperty("TopicTitle")
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@JsonProperty("ThreadId")
	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}

	public long getThreadId() {
		return threadId;
	}

	@JsonProperty("ThreadTitle")
	public void setThreadTitle(String threadTitle) {
		this.threadTitle = threadTitle;
	}

	public String getThreadTitle() {
		return threadTitle;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	@JsonProperty("Body")
	public void setBody(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}

	public long getTotal() {
		return total;
	}

	@JsonProperty("Schedule")
	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	public Schedule getSchedule() {
		return schedule;
	}
}
