/*
 * Fieldless event; receivers act on its type alone.
 */
package com.fennonor.reddit.events;

public class UnZoomImageEvent {
}
