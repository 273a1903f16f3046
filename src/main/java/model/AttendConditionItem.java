/*
 * Plain holder of three public text fields, with no behavior.
 */
package model;

/**
 * One row of AttendConditionTable: the condition, complete and incomplete column texts.
 */
public class AttendConditionItem {
	public String condition;
	public String complete;
	public String incomplete;
}
