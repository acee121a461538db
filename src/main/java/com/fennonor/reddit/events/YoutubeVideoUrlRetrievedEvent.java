/*
 * Carries a single retrieved video URL string in a public final field.
 */
package com.fennonor.reddit.events;

public class YoutubeVideoUrlRetrievedEvent {
    public final String videoUrl;

    public YoutubeVideoUrlRetrievedEvent(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
