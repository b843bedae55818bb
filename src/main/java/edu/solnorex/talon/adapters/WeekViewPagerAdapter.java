/*
 * Supplies one WeekViewFragment per course unit to a pager, each new fragment given the stored
 * course and its unit. Call setCourse and setUnits before paging; until then units is empty and
 * getCount returns 0.
 */
package edu.solnorex.talon.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.CourseHierarchyUnit;
import com.google.inject.Inject;

import edu.solnorex.talon.WeekViewFragment;

import roboguice.inject.ContextScopedProvider;

public class WeekViewPagerAdapter extends FragmentPagerAdapter
{
	@Inject
	protected ContextScopedProvider<WeekViewFragment> fragmentProvider;

	@Inject
	protected Activity activity;

	protected CourseHierarchyUnit[] units = new CourseHierarchyUnit[0];

	private Course course;

	@Inject
	public WeekViewPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int position)
	{
		// Each call asks the provider for a new fragment scoped to the injected activity.
		WeekViewFragment fragment = fragmentProvider.get(activity);

		fragment.setCourse(course);

		// A null unit entry yields a fragment with only the course set.
		if (this.units.length > 0 && this.units[position]!=null)
		{
			fragment.setUnit(this.units[position]);
		}

		return fragment;
	}

	@Override
	public int getCount()
	{
		return this.units.length;
	}

	public void setCourse(Course course)
	{
		this.course = course;
	}

	public void setUnits(CourseHierarchyUnit[] units)
	{
		this.units = units;
	}
}
