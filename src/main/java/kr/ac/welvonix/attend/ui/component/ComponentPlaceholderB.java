/*
 * An empty abstract class; it defines no members, state or behavior.
 */
package kr.ac.welvonix.attend.ui.component;

public abstract class ComponentPlaceholderB {

}
