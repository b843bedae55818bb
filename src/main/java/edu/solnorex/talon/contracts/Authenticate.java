/*
 * Holds the signed-in user's profile as read from an authentication response: identity, token,
 * role, academic details, credits, approved courses and third-party tokens. Unknown JSON keys are
 * skipped, and each annotated setter maps one capitalized key onto its field. Nested Credit,
 * ApprovedCourse and ThirdPartyTokens values are bound by Jackson from their own JSON objects.
 * Role checks go through isStudent and isFaculty, which compare the stored role with the two role
 * constants. Dates and the grade point average stay as text, with one helper converting the
 * graduation date on demand.
 */
package edu.solnorex.talon.contracts;

import edu.solnorex.talon.extensions.DateExtensions;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Authenticate  implements Serializable{
	private static final long serialVersionUID = 3121122845117169494L;
	private long id;
	private String username;
	private String firstName;
	private String lastName;
	private long lmsId;
	private String emailAddress;
	private String graduationDate;
	/**
	 * Kept as the text received, not a number, so no rounding or parsing happens here.
	 */
	private String gradePointAverage;
	private Credit credits;
	/**
	 * Lowercase values; they are matched against role with equalsIgnoreCase, so "Student" and
	 * "STUDENT" both count.
	 */
	public static final String ROLE_STUDENT = "student";
	public static final String ROLE_FACULTY = "faculty";
	private String role;
	private String token;
	private String biography;
	private String program;
	private String major;
	/**
	 * Set as a whole array by Jackson from the "ApprovedCourses" list.
	 */
	private ApprovedCourse[] approvedCourses;
	private ThirdPartyTokens thirdPartyTokens;

	@JsonProperty("Id")
	public void setId(long id)
	{
		this.id= id;
	}

	public long getId()
	{
		return this.id;
	}

	@JsonProperty("Username")
	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getUsername()
	{
		return this.username;
	}

	public String getFirstName() {
		return firstName;
	}
	@JsonProperty("FirstName")
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	@JsonProperty("LastName")
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	@JsonProperty("Role")
	public void setRole(String role)
	{
		this.role = role;
	}
	public String getRole()
	{
		return this.role;
	}

	@JsonProperty("LmsId")
	public void setLmsId(long lmsId)
	{
		this.lmsId = lmsId;
	}

	public long getLmsId()
	{
		return this.lmsId;
	}

	@JsonProperty("Token")
	public void setToken(String token)
	{
		this.token = token;
	}

	public String getToken()
	{
		return this.token;
	}

	@JsonProperty("EmailAddress")
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	@JsonProperty("GraduationDate")
	public void setGraduationDate(String graduationDate) {
		this.graduationDate = graduationDate;
	}

	public String getGraduationDate() {
		return graduationDate;
	}

	/**
	 * Converts graduationDate through DateExtensions each time it is called; the result is not
	 * cached.
	 */
	public Date getConvertedGraduationDate() {
		return DateExtensions.convertIso8601UTCToDate(this.graduationDate);
	}

	@JsonProperty("GradePointAverage")
	public void setGradePointAverage(String gradePointAverage) {
		this.gradePointAverage = gradePointAverage;
	}

	public String getGradePointAverage() {
		return gradePointAverage;
	}

	@JsonProperty("Program")
	public void setProgram(String program) {
		this.program = program;
	}

	public String getProgram() {
		return program;
	}

	/**
	 * The JSON "Major" key fills major.
	 */
	@JsonProperty("Major")
	public void setMajor(String major) {
		this.major = major;
	}

	public String getMajor() {
		return major;
	}

	@JsonProperty("Biography")
	public void setBiography(String biography) {
		this.biography = biography;
	}

	public String getBiography() {
		return biography;
	}

	@JsonProperty("ApprovedCourses")
	public void setApprovedCourses(ApprovedCourse[] approvedCourses) {
		this.approvedCourses = approvedCourses;
	}

	public ApprovedCourse[] getApprovedCourses() {
		return approvedCourses;
	}

	/**
	 * The parameter is named credit but fills the credits field.
	 */
	@JsonProperty("Credits")
	public void setCredits(Credit credit) {
		credits = credit;
	}

	public Credit getCredits() {
		return credits;
	}

	@JsonProperty("ThirdPartyTokens")
	public void setThirdPartyTokens(ThirdPartyTokens thirdPartyTokens) {
		this.thirdPartyTokens = thirdPartyTokens;
	}

	public ThirdPartyTokens getThirdPartyTokens() {
		return thirdPartyTokens;
	}

	/**
	 * The role is compared without regard to case.
	 */
	public boolean isStudent() {
		// Calling equalsIgnoreCase on the constant means a null role returns false rather than
		// throwing.
		return ROLE_STUDENT.equalsIgnoreCase(role);
	}

	/**
	 * A role that is neither constant, such as "staff", makes both isStudent and isFaculty return
	 * false.
	 */
	public boolean isFaculty() {
		return ROLE_FACULTY.equalsIgnoreCase(role);
	}
}
