/*
 * An empty abstract class that declares no members and no behavior.
 */
package kr.ac.welvonix.attend.ui.fragment;

public abstract class AbstractSettingsScreen {
}
