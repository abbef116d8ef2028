package com.apptimize;

import java.lang.reflect.Method;

public interface ValueBinding<T, V> {

	/**
	 * Returns the value of the bound object on the given instance
	 *
	 * @param obj the instance to read from
	 * @return The value
	 */
	public T getValue(V obj);

	/**
	 * Sets the bound value on the given instance
	 *
	 * @param instance The instance to modify
	 * @param value    The new value
	 */
	public void setValue(V instance, T value);

	/**
	 * The class of the instances this binding operates on
	 */
	public Class<V> getValueType();

	/**
	 * Returns the reflected method
	 */
	public Method getMethod() throws NoSuchMethodException;

}
