/*
 * Declares an empty abstract base class with no fields or methods.
 */
package kr.ac.welvonix.attend.ui.fragment;

public abstract class BaseAttendDetailFragment {
}
