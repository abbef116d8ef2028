/*
 * Storage whose begin and end do nothing, used before real storage exists.
 */
package com.apptimize;

public class NoOpStorage extends Storage {

	@Override
	public void begin() {

	}

	@Override
	public void end() {

	}
}
