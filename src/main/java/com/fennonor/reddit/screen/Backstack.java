/*
 * Keeps one app-wide ordered list of screens, created on the first getInstance call. Screens are
 * appended as the user moves forward, and goBack removes the current screen only when it is on
 * top.
 */
package com.fennonor.reddit.screen;

import java.util.ArrayList;
import java.util.List;

public class Backstack {

    private static Backstack instance;
    private List<Screen> screens = new ArrayList<>();

    private Backstack() {
    }

    public static Backstack getInstance() {
        if (instance == null) {
            instance = new Backstack();
        }

        return instance;
    }

    public void clear() {
        screens.clear();
    }

    public void addScreen(Screen screen) {
        screens.add(screen);
    }

    /**
     * Throws IllegalArgumentException when hasBack is false. With [A, B] and B current, B is
     * removed and A returned. With [A, B] and A current, B is returned and nothing is removed.
     */
    public Screen goBack(Screen currentScreen) {
        if (!hasBack(currentScreen)) {
            throw new IllegalArgumentException();
        }

        Screen previousScreen = screens.get(screens.size() - 1);

        if (currentScreen == previousScreen) {
            screens.remove(screens.size() - 1);
            previousScreen = screens.get(screens.size() - 1);
        }

        return previousScreen;
    }

    /**
     * Returns false for an empty list or a list holding only currentScreen, and true otherwise,
     * for example [A] with B current.
     */
    public boolean hasBack(Screen currentScreen) {
        if (screens.size() == 1 && screens.get(0).equals(currentScreen)) {
            return false;
        }

        return screens.size() > 0;
    }

    public void save() {

    }

    public void restore() {

    }
}
