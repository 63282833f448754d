// Stand-in for Google Play's APK expansion downloader library
// (com.google.android.vending.expansion.downloader.Helpers): the expansion file's name and place
// (<external storage>/Android/obb/<package>/) and real checks of the file there.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
	public static String getExpansionAPKFileName(Context pContext, boolean pMain, int pVersionCode) {
		return (pMain ? "main." : "patch.") + pVersionCode + "." + pContext.getPackageName() + ".obb";
	}

	public static String getSaveFilePath(Context pContext) {
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + pContext.getPackageName();
	}

	public static String generateSaveFileName(Context pContext, String pFileName) {
		return getSaveFilePath(pContext) + File.separator + pFileName;
	}

	public static boolean doesFileExist(Context pContext, String pFileName, long pFileSize, boolean pDeleteFileOnMismatch) {
		File file = new File(generateSaveFileName(pContext, pFileName));
		if (file.exists()) {
			if (file.length() == pFileSize) {
				return true;
			}
			if (pDeleteFileOnMismatch) {
				file.delete();
			}
		}
		return false;
	}
}
