/*
 * Flattens comment trees into one list of CommentItems in display order, each carrying a depth for
 * indentation. Nested listings are walked depth first, each comment before its replies, and "more"
 * placeholders are kept with their depth. A separate method rebuilds depths for the flat list that
 * a more-comments response returns.
 */
package com.fennonor.reddit.utils;

import com.fennonor.reddit.model.Comment;
import com.fennonor.reddit.model.CommentItem;
import com.fennonor.reddit.model.CommentThing;
import com.fennonor.reddit.model.ListingThing;
import com.fennonor.reddit.model.More;
import com.fennonor.reddit.model.MoreResponse;
import com.fennonor.reddit.model.MoreThing;
import com.fennonor.reddit.model.NestedComment;
import com.fennonor.reddit.model.Thing;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Translater {

    private Translater() {}

    public static List<CommentItem> translateNestedCommentsToComments(ArrayList<ListingThing> listingThings, String linkAuthor) {
        List<CommentItem> comments = new ArrayList<>();
        for (ListingThing thing : listingThings) {
            comments.addAll(translateListingThingToComments(thing, linkAuthor, 0));
        }

        return comments;
    }

    public static List<CommentItem> translateListingThingToComments(ListingThing listingThing, String linkAuthor, int parentDepth) {
        List<CommentItem> comments = new ArrayList<>();
        List<Thing> children = listingThing.data.children;
        for(Thing thing : children) {
            if (thing instanceof ListingThing) {
                ListingThing childListing = (ListingThing) thing;
                // A listing nested directly in a listing moves its children one level down; for
                // example, parentDepth 0 gives them depth 2.
                comments.addAll(translateListingThingToComments(childListing, linkAuthor, parentDepth + 1));
            } else if (thing instanceof CommentThing) {
                NestedComment nestedcomment = ((CommentThing) thing).data;
                CommentItem commentItem = new Comment(nestedcomment, linkAuthor, parentDepth + 1);
                comments.add(commentItem);

                if (nestedcomment.replies instanceof ListingThing) {
                    ListingThing replies = (ListingThing) nestedcomment.replies;
                    // Replies are walked with the comment's own depth as their parent depth, so a
                    // depth-1 comment's replies get depth 2 and follow it in the list.
                    comments.addAll(translateListingThingToComments(replies, linkAuthor, parentDepth + 1));
                }

            } else if (thing instanceof MoreThing) {
                More more = ((MoreThing) thing).data;
                // The More object is changed in place to carry its depth.
                more.depth = parentDepth + 1;
                comments.add(more);
            }
        }
        return comments;
    }

    public static List<CommentItem> translateMoreResponseToComments(MoreResponse response, String linkAuthor, int depth) {
        Stack<String> parentStack = new Stack<>();
        List<CommentItem> comments = new ArrayList<>();
        try {
            List<Thing> items = response.dataResponse.data.things;
            for (Thing thing : items) {
                if (thing instanceof CommentThing) {
                    NestedComment nestedcomment = ((CommentThing) thing).data;
                    // The stack holds the chain of ancestor ids. A parent already on it is popped
                    // along with everything above it and then pushed again, so the stack size is
                    // the nesting level. Trace with depth d: A (parent P) gives d, B (parent A)
                    // gives d+1, and C (parent P) pops A and P, pushes P, and gives d.
                    while (parentStack.contains(nestedcomment.parentId)) {
                        parentStack.pop();
                    }
                    parentStack.push(nestedcomment.parentId);
                    CommentItem commentItem = new Comment(nestedcomment, linkAuthor, parentStack.size() + depth - 1);
                    comments.add(commentItem);
                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return comments;
    }

}
