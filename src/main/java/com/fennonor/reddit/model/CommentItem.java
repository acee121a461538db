/*
 * Base for comment list rows: thread depth plus collapse and visibility flags on top of vote data.
 */
package com.fennonor.reddit.model;

public class CommentItem extends Votable {
    public int depth;

    public boolean isCollapsed = false;
    public boolean isShown = true;
}
