/*
 * Subtype of TokenResult that adds no fields or behaviour of its own.
 */
package com.fennonor.reddit.model;

public class ContextlessToken extends TokenResult {
}
