/*
 * Reads and writes small properties files in the SD card's root. Each call loads or stores a whole
 * file, so an update is load, change, save, and a missing card makes loads empty and saves do
 * nothing.
 */
package com.zalbevo;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * The SD card: its path, and small properties files kept in its root.
 */
final class SdCardStorage {

	private SdCardStorage() {
	}

	/**
	 * @return the SD card's path, or null when no card is mounted
	 */
	static String getSdCardPath() {
		// Only a card mounted for writing counts; a read-only card is treated as absent.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * @return the properties stored in the file, empty when there is no card or no such file
	 */
	static Properties loadProperties(String fileName) {
		Properties properties = new Properties();
		String path = getSdCardPath();
		if (path != null) {
			File file = new File(path, fileName);
			if (file.exists()) {
				try {
					FileInputStream in = new FileInputStream(file);
					try {
						// A read that fails leaves whatever was loaded up to that point, and the
						// error is ignored.
						properties.load(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
				}
			}
		}
		return properties;
	}

	/**
	 * Stores the properties in the file; without a card nothing is stored.
	 */
	static void saveProperties(Properties properties, String fileName) {
		String path = getSdCardPath();
		if (path == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(path, fileName));
			try {
				// Replaces the whole file, with no header comment. Write errors are ignored.
				properties.store(out, null);
			} finally {
				out.close();
			}
		} catch (Exception e) {
		}
	}
}
