/*
 * Declares an empty abstract class with no fields, methods or behavior.
 */
package kr.ac.welvonix.attend.ui.component;

public abstract class ComponentPlaceholderA {

}
