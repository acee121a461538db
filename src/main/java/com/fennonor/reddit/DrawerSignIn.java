/*
 * Subclass of DrawerItem with no members of its own, used as a distinct drawer item type.
 */
package com.fennonor.reddit;

import com.fennonor.reddit.model.DrawerItem;

public class DrawerSignIn extends DrawerItem {

}
