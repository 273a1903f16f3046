/*
 * Declares an empty abstract class that has no members or behavior.
 */
package kr.ac.welvonix.attend.ui.fragment;

public abstract class AttendDetailBase {
}
