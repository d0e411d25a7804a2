/*
 * Closes the RandomAccessFile field, discarding any Throwable that close raises.
 */
package com.drarenor.transitworld.main.io;

import java.io.RandomAccessFile;

public class FileCloser {

	private RandomAccessFile file;

	public void close() {
		try {
			file.close();
		} catch (Throwable e) {
			// ignore exceptions, if any
		}
	}
}
