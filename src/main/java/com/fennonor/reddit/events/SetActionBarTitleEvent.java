/*
 * Fieldless event; it carries no title value, only its type.
 */
package com.fennonor.reddit.events;

public class SetActionBarTitleEvent {
}
