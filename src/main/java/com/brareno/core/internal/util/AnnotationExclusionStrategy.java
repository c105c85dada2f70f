/*
 * Gson exclusion strategy that drops every field annotated with SkipSerialization. Because
 * skippedClass is null, no non-null class ever matches shouldSkipClass, so whole classes are never
 * excluded.
 */
package com.brareno.core.internal.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public final class AnnotationExclusionStrategy implements ExclusionStrategy {

	private final Class<?> skippedClass = null;

	@Override
	public final boolean shouldSkipClass(Class<?> clazz) {
		return clazz == skippedClass;
	}

	@Override
	public final boolean shouldSkipField(FieldAttributes fieldAttributes) {
		return fieldAttributes.getAnnotation(SkipSerialization.class) != null;
	}
}
