/*
 * Holds a single callback type for turning one span type into another.
 */
package com.torvilix.plugin.clickable_span_utils;

public class RichTextUtils {

	/**
	 * Turns a span of type A found in a text into the span of type B that replaces it.
	 */
	public interface SpanConverter<A, B> {
		B convert(A span);
	}
}
