/*
 * An abstract class with an empty body, so it adds no members.
 */
package kr.ac.welvonix.attend.ui.fragment;

public abstract class ProPageBase {
}
