/*
 * Gives the transition directions; the screens here pass FORWARD to setCurrentScreen whenever they
 * push a new screen.
 */
package com.fennonor.reddit.screen;

public enum Direction {
    FORWARD,
    BACK,
    NONE
}
