/*
 * Declares an empty abstract class with no members to inherit.
 */
package kr.ac.welvonix.attend.ui.fragment;

public abstract class AttendListFragment {
}
