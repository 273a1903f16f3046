/*
 * Plain holder of three public text fields, with no checks or behavior.
 */
package model;

/**
 * One row of AbsenceTable.
 */
public class AbsenceItem {
	public String subtitle1;
	public String subtitle2;
	public String subtitle3;
}
