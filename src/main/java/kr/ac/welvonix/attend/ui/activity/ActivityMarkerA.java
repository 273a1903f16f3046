/*
 * Empty abstract class with no members, fields or methods to inherit.
 */
package kr.ac.welvonix.attend.ui.activity;

public abstract class ActivityMarkerA {
}
