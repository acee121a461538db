/*
 * Declares no fields and carries no sidebar content.
 */
package com.fennonor.reddit.model;

public class Sidebar {
}
