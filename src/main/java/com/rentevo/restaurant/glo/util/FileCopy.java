package com.rentevo.restaurant.glo.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image over HTTP into the app's files folder on external storage.
 */
public class FileCopy {

	private static final int TIMEOUT_MILLIS = 10000;

	/**
	 * Saves pUrl as <external storage>/Android/data/com.rentevo.restaurant.glo/files + pPath. A file
	 * already there is kept and nothing is fetched. The fetch runs on its own thread (callers may be
	 * on the UI thread) and this waits for it.
	 */
	public void copyImageToSdcard(final String pUrl, String pPath) throws IOException {
		final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Android/data/com.rentevo.restaurant.glo/files" + pPath);
		if (file.exists())
			return;

		final IOException[] failure = new IOException[1];
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					download(pUrl, file);
				} catch (IOException e) {
					failure[0] = e;
				}
			}
		};
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			throw new IOException("interrupted: " + pUrl);
		}
		if (failure[0] != null)
			throw failure[0];
	}

	private void download(String pUrl, File pFile) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(pUrl).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(pUrl + " : " + connection.getResponseCode());

			pFile.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(pFile);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
