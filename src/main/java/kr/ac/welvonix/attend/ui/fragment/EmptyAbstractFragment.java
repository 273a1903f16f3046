/*
 * Declares an abstract class with no fields, methods or constructors of its own.
 */
package kr.ac.welvonix.attend.ui.fragment;

public abstract class EmptyAbstractFragment {
}
