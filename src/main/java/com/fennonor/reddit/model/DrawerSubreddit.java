/*
 * Drawer entry built from a name alone, which leaves the icon at 0.
 */
package com.fennonor.reddit.model;

public class DrawerSubreddit extends DrawerItem {
    public DrawerSubreddit(String name) {
        this.name = name;
    }
}
