/*
 * Declares no fields, so nothing from an unsave response is kept.
 */
package com.fennonor.reddit.model;

public class UnsaveResponse {
}
