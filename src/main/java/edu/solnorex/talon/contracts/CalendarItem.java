/*
 * One calendar entry read from JSON. It is typed by what it refers to and by whether its date
 * opens or closes it.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One dated entry of the calendar. dateUnix is in milliseconds since the epoch.
 * itemId is the assignment id (ASSIGNMENT) or the thread id (DISCUSSION); 0 when none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CalendarItem implements Serializable {
	private static final long serialVersionUID = 2565274604895055754L;

	private long itemId;
	private long courseId;
	/**
	 * By default Jackson maps these enums by constant name, so the JSON must carry one of the
	 * names declared below; an unknown name makes the read fail.
	 */
	private ItemType itemType;
	private DateType dateType;
	private String title;
	/**
	 * Because the value is already in milliseconds, pass it straight to new Date(dateUnix) or new
	 * DateTime(dateUnix) without multiplying by 1000.
	 */
	private long dateUnix;

	public CalendarItem() { }

	@JsonProperty("ItemId")
	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public long getItemId() {
		return itemId;
	}

	@JsonProperty("CourseId")
	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public long getCourseId() {
		return courseId;
	}

	@JsonProperty("ItemType")
	public void setItemType(ItemType itemType) {
		this.itemType = itemType;
	}

	public ItemType getItemType() {
		return itemType;
	}

	@JsonProperty("DateType")
	public void setDateType(DateType dateType) {
		this.dateType = dateType;
	}

	public DateType getDateType() {
		return dateType;
	}

	@JsonProperty("Title")
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@JsonProperty("DateUnix")
	public void setDateUnix(long dateUnix) {
		this.dateUnix = dateUnix;
	}

	public long getDateUnix() {
		return dateUnix;
	}

	/**
	 * Only ASSIGNMENT and DISCUSSION give itemId a meaning.
	 */
	public enum ItemType {
		ASSIGNMENT, COURSE, DISCUSSION, EXAM
	}

	public enum DateType {
		START, END
	}
}
