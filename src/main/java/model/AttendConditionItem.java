package model;

/**
 * One row of AttendConditionTable. Its bindRow reads no value of the item yet.
 */
public class AttendConditionItem {
}
