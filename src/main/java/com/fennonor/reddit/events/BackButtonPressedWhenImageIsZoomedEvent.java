/*
 * Marker event with no fields; receivers react to its type alone.
 */
package com.fennonor.reddit.events;

public class BackButtonPressedWhenImageIsZoomedEvent { }
