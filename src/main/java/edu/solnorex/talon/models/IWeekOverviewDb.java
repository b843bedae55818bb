package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.WeekOverview;

import java.util.List;

/**
 * Week overviews are listed and deleted per course and unit.
 */
public interface IWeekOverviewDb {
	/**
	 * Adds a week overview to the database
	 * @param weekOverview
	 * @return
	 */
	public long addWeekOverview(WeekOverview weekOverview);

	/**
	 * Fetches the week overviews of a course unit
	 * @param courseId
	 * @param unitId
	 * @return
	 */
	public List<WeekOverview> fetchPerCourseUnit(long courseId, long unitId);

	/**
	 * Deletes the week overviews of a course unit
	 * @param courseId
	 * @param unitId
	 */
	public void deletePerCourseUnit(long courseId, long unitId);
}
