/*
 * Declares the single unregisterView call that screen views implement.
 */
package com.fennonor.reddit.screen;

public interface BaseScreenView {
    void unregisterView();
}
