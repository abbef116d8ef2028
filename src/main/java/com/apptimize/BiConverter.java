package com.apptimize;

import org.json.JSONException;

/**
 *
 * Converts between objects from a source type and objects of a target type,
 * in both directions.
 *
 * @param <S> The source type
 * @param <T> The target type
 *
 */
public interface BiConverter<S, T> {

	/**
	 * Converts the given {@code source} object to the target type.
	 * @param source The source object
	 * @return The object of the target type
	 */
	T convert(S source) throws JSONException;

	/**
	 * Converts the given {@code source} object back to the source type.
	 * @param source An object of the target type
	 * @return The object of the source type
	 */
	S convertBack(T source) throws JSONException;

	/**
	 * Returns the target type
	 *
	 * @return The target type class instance
	 */
	Class<? extends T> getTargetType();

	/**
	 * Returns the source type
	 *
	 * @return The source type class instance
	 */
	Class<S> getSourceType();
}
