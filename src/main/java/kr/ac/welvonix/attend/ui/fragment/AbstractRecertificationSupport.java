/*
 * Declares an empty abstract class with no fields or methods.
 */
package kr.ac.welvonix.attend.ui.fragment;

public abstract class AbstractRecertificationSupport {

}
