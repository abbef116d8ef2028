package com.apptimize;

import java.io.IOException;

/**
 * A lock held around each access to the preferences: begin() takes it, end() gives it back.
 */
public abstract class Storage {

	/**
	 * Every begin must be paired with an end, even when the access throws.
	 */
	public abstract void begin() throws IOException;

	public abstract void end() throws IOException;
}
