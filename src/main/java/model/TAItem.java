/*
 * Plain holder of a department and a name, both public fields.
 */
package model;

/**
 * One row of AttendTATable.
 */
public class TAItem {
	public String department;
	public String name;
}
