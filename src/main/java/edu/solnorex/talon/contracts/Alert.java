/*
 * Holds one alert as read from JSON, with subject, message, category, ids, post and status dates,
 * and a url. Unknown keys are skipped, and the annotated setters map capitalized JSON keys such as
 * "Subject" onto the fields. Category and url carry no explicit key, so Jackson binds them only by
 * their bean names. Dates stay as the strings received.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Alert implements Serializable {
	/**
	 * Fixed so Java serialization uses this value instead of one computed from the class shape.
	 */
	private static final long serialVersionUID = 9188183917841453005L;
	private String subject;
	private String message;
	private String category;
	private long id;
	private long statusId;
	private String PostDate;
	private String StatusDate;
	private String url;

	@JsonProperty("Id")
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	@JsonProperty("Subject")
	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}

	@JsonProperty("Message")
	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * No JsonProperty here, so a capitalized "Category" key does not reach this setter.
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	@JsonProperty("StatusId")
	public void setStatusId(long statusId) {
		this.statusId = statusId;
	}

	public long getStatusId() {
		return statusId;
	}

	@JsonProperty("PostDate")
	public void setPostDate(String postDate) {
		this.PostDate = postDate;
	}

	public String getPostDate() {
		return PostDate;
	}

	@JsonProperty("StatusDate")
	public void setStatusDate(String statusDate) {
		this.StatusDate = statusDate;
	}

	public String getStatusDate() {
		return StatusDate;
	}

	/**
	 * Like category, url has no explicit JSON key.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
