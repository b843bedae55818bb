/*
 * Holds one course as read from JSON: ids, code, name, section, status, dates, letter grade,
 * instructors and the learning-system type. Unknown keys are skipped, and annotated setters map
 * capitalized keys such as "Code" onto the fields. Dates are stored as strings, and the
 * getConverted methods parse them through DateExtensions on each call. getRealEndDate picks the
 * end date to use, preferring the actual end date over the expected one.
 */
package edu.solnorex.talon.contracts;

import edu.solnorex.talon.extensions.DateExtensions;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Course implements Serializable {
	private static final long serialVersionUID = -3501130652844676250L;
	private long id;
	private String code;
	private String category;
	private String name;
	private long lmsId;
	private String description;
	private long sectionId;
	private String section;
	private String status;
	/**
	 * Start, end and expected end dates stay as text; nothing is parsed when the JSON is bound.
	 */
	private String startDate;
	private String endDate;
	private String expectedEndDate;
	private String letterGradeCode;
	private CourseInstructor[] courseInstructors;
	/**
	 * Bound from "LmsTypeId" into the enum below.
	 */
	private LmsTypesEnum lmsTypeId;

	/**
	 * The learning management system a course runs on. The JSON sends the name or the index.
	 */
	public enum LmsTypesEnum {
		/**
		 * Declaration order fixes the numeric values: index 0 reads as Other and 1 as Canvas, so
		 * inserting or reordering constants changes what numbers in the JSON mean.
		 */
		Other, Canvas
	}

	@JsonProperty("Id")
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	@JsonProperty("Code")
	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	@JsonProperty("Category")
	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	@JsonProperty("Name")
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@JsonProperty("LmsId")
	public void setLmsId(long lmsId) {
		this.lmsId = lmsId;
	}

	public long getLmsId() {
		return lmsId;
	}

	@JsonProperty("Description")
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	@JsonProperty("SectionId")
	public void setSectionId(long sectionId) {
		this.sectionId = sectionId;
	}

	public long getSectionId() {
		return sectionId;
	}

	@JsonProperty("Section")
	public void setSection(String section) {
		this.section = section;
	}

	public String getSection() {
		return section;
	}

	@JsonProperty("Status")
	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	@JsonProperty("StartDate")
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public Date getConvertedStartDate() {
		return DateExtensions.convertIso8601UTCToDate(this.startDate);
	}

	@JsonProperty("EndDate")
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public Date getConvertedEndDate() {
		return DateExtensions.convertIso8601UTCToDate(this.endDate);
	}

	/**
	 * Falls back in order: endDate if set, otherwise expectedEndDate, otherwise null. With endDate
	 * null and expectedEndDate set, the expected date is returned; an empty string for endDate
	 * counts as set and wins.
	 */
	public String getRealEndDate()
	{
		String realEndDate = null;

		if (this.endDate != null)
		{
			realEndDate = this.endDate;
		}
		else if (this.expectedEndDate != null)
		{
			realEndDate = this.expectedEndDate;
		}

		return realEndDate;
	}

	/**
	 * Parses whichever string getRealEndDate chose, so it follows the same fallback.
	 */
	public Date getConvertedRealEndDate()
	{
		return DateExtensions.convertIso8601UTCToDate(this.getRealEndDate());
	}

	@JsonProperty("ExpectedEndDate")
	public void setExpectedEndDate(String expectedEndDate) {
		this.expectedEndDate = expectedEndDate;
	}

	public String getExpectedEndDate() {
		return expectedEndDate;
	}

	@JsonProperty("LetterGradeCode")
	public void setLetterGradeCode(String letterGradeCode) {
		this.letterGradeCode = letterGradeCode;
	}

	public String getLetterGradeCode() {
		return letterGradeCode;
	}

	@JsonProperty("CourseInstructors")
	public void setCourseInstructors(CourseInstructor[] courseInstructors) {
		this.courseInstructors = courseInstructors;
	}

	public CourseInstructor[] getCourseInstructors() {
		return courseInstructors;
	}

	@JsonProperty("LmsTypeId")
	public void setLmsTypeId(LmsTypesEnum lmsTypeId) {
		this.lmsTypeId = lmsTypeId;
	}

	public LmsTypesEnum getLmsTypeId() {
		return lmsTypeId;
	}
}
