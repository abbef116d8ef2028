package com.apptimize;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * A lock on a file, so that the processes of the app take turns at the preferences.
 */
public class FileStorage extends Storage {

	private final File file;
	private RandomAccessFile lockFile;
	private FileLock lock;

	public FileStorage(final File file) {
		this.file = file;
	}

	@Override
	public void begin() throws IOException {
		lockFile = new RandomAccessFile(file, "rw");
		lock = lockFile.getChannel().lock();
	}

	@Override
	public void end() throws IOException {
		lock.release();
		lockFile.close();
	}
}
