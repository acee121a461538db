/*
 * Drawer entry type for accounts; it has the same fields and behaviour as DrawerItem.
 */
package com.fennonor.reddit.model;

public class DrawerAccount extends DrawerItem {
}
