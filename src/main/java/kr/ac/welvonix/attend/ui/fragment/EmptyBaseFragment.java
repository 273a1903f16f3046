/*
 * Declares an abstract class with no members, so nothing is inherited from it.
 */
package kr.ac.welvonix.attend.ui.fragment;

public abstract class EmptyBaseFragment {
}
