package com.telrelix.alarmclock.helper;

import android.os.Environment;

public class StorageUtil {
	/**
	 * True only when the storage state is MEDIA_MOUNTED, that is, readable and writable.
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

}
