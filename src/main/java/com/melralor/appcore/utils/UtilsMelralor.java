package com.melralor.appcore.utils;

import android.util.Log;

import com.melralor.appcore.core.Constants;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class UtilsMelralor {

	private static final String TAG = "UtilsMelralor";

	private static final String INSTALLATION = "INSTALLATION";
	private static String sID;

	/**
	 * A UUID made once per installation and kept in a private file (not in the preferences, which
	 * a logout clears).
	 */
	public static synchronized String getUUID() {
		if (sID == null) {
			File file = new File(Constants.CONTEXT.getFilesDir(), INSTALLATION);
			try {
				if (!file.exists()) {
					try (FileOutputStream out = new FileOutputStream(file)) {
						out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
					}
				}
				try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
					byte[] bytes = new byte[(int) in.length()];
					in.readFully(bytes);
					sID = new String(bytes, "UTF-8");
				}
			} catch (IOException e) {
				return UUID.randomUUID().toString();
			}
		}
		return sID;
	}

	/**
	 * Closes c, if there is one, on an error path: a failure to close is only logged.
	 */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Log.e(TAG, "Error while closing the file ");
			}
		}
	}
}
