/*
 * Persists single Java-serialized objects in the app's private internal files, one object per file
 * name, and deletes them by name or as a fixed set. saveObject writes through an
 * ObjectOutputStream and removes the file if writing fails, so a half-written file is not left
 * behind. readObject returns null when no file of that name exists instead of throwing.
 */
package com.lantazo.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileObjectStore {
	public static boolean deleteFileObject(Context context, String name) {
		return context.deleteFile(name);
	}

	/**
	 * Deletes seven fixed names; deleteFile's boolean result is ignored, so a name with no file on
	 * disk is simply passed over.
	 */
	public static void deleteProperFileObjects(Context context) {
		deleteFileObject(context, "savedFeed");
		deleteFileObject(context, "savedMooDList");
		deleteFileObject(context, "savedBlockedNfids");
		deleteFileObject(context, "savedBlockedFeedUids");
		deleteFileObject(context, "savedBlockedContactUtIds");
		deleteFileObject(context, "savedGoogleWalletResponses");
		deleteFileObject(context, "savedSSLPurchaseResponses");
	}

	public static Object readObject(Context context, String name) throws IOException,
			ClassNotFoundException {
		File f = context.getFileStreamPath(name);
		if (f.isFile()) {
			FileInputStream fis = context.openFileInput(name);
			try {
				ObjectInputStream is = new ObjectInputStream(fis);

				Object simpleClass = is.readObject();
				is.close();
				return simpleClass;
			} finally {
				fis.close();
			}
		} else {
			return null;
		}
	}

	public static void saveObject(Context context, Object serializable, String name)
			throws IOException {
		FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE);
		boolean saved = false;
		try {
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(serializable);
			os.close();
			saved = true;
		} finally {
			fos.close();
			// saved is still false only when writing threw after the file was opened, so the
			// possibly truncated file is removed before the exception propagates.
			if (!saved) {
				context.deleteFile(name);
			}
		}
	}

}
