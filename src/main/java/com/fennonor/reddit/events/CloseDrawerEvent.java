/*
 * Fieldless event; only its type carries the message to receivers.
 */
package com.fennonor.reddit.events;

public class CloseDrawerEvent {
}
