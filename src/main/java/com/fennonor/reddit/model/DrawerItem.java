/*
 * Navigation drawer entry holding a display name and an icon resource id.
 */
package com.fennonor.reddit.model;

public class DrawerItem {
    public String name;
    public int icon;

    protected DrawerItem() {
    }

    public DrawerItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    /**
     * Compares by name only; a null on either side gives false.
     */
    public boolean equals(DrawerItem other) {
        if (other == null || name == null || other.name == null)
            return false;
        return name.equals(other.name);
    }
}
