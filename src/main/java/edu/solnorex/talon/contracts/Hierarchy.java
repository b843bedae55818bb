/*
 * Holds a course's unit list and its current unit, read from "Units" and "CurrentUnit". Either one
 * stays null when absent, and unknown properties are skipped. It is not Serializable, unlike the
 * exam types.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A course's units and the unit it is in now.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Hierarchy {

	private CourseHierarchyUnit[] units;
	private CurrentUnit currentUnit;

	public Hierarchy() { }

	@JsonProperty("Units")
	public void setUnits(CourseHierarchyUnit[] units) {
		this.units = units;
	}

	public CourseHierarchyUnit[] getUnits() {
		return units;
	}

	@JsonProperty("CurrentUnit")
	public void setCurrentUnit(CurrentUnit currentUnit) {
		this.currentUnit = currentUnit;
	}

	public CurrentUnit getCurrentUnit() {
		return currentUnit;
	}
}
