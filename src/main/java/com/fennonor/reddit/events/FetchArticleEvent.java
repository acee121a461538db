/*
 * Marker event with no fields; its type alone is the request.
 */
package com.fennonor.reddit.events;

public class FetchArticleEvent {
}
