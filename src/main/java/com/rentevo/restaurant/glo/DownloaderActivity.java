package com.rentevo.restaurant.glo;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Brings the expansion file's game data into the app's external files folder. A delivered main
 * expansion file is checked (CRC of every entry) and unpacked there; without the file a download
 * would be needed, which Google Play allows only after its licence check.
 */
public class DownloaderActivity extends Activity {
	// GameTitleActivity의 xAPKS와 같은 값 (main, 버전 200, 크기)
	private static final int EXPANSION_FILE_VERSION = 200;
	private static final long EXPANSION_FILE_SIZE = 84955580L;

	private static final String BASE64_PUBLIC_KEY = "YOUR_LICENSE_PUBLIC_KEY";

	private TextView mStatusText;
	private TextView mProgressPercent;
	private ProgressBar mProgressBar;

	private LicenseChecker mLicenseChecker;
	private UnzipTask mUnzipTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloader);

		mStatusText = (TextView) findViewById(R.id.statusText);
		mProgressPercent = (TextView) findViewById(R.id.progressAsPercentage);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mProgressBar.setMax(100);
		((Button) findViewById(R.id.cancelButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		String fileName = Helpers.getExpansionAPKFileName(this, true, EXPANSION_FILE_VERSION);
		if (Helpers.doesFileExist(this, fileName, EXPANSION_FILE_SIZE, false)) {
			if (((GoldenMenuApplication) getApplicationContext()).getUnzipCheck()) {
				finish();
				return;
			}
			mUnzipTask = new UnzipTask();
			mUnzipTask.execute(Helpers.generateSaveFileName(this, fileName));
		} else {
			// 파일이 없으면 내려받아야 하는데, 그 전에 라이선스 확인이 필요하다
			mStatusText.setText(R.string.state_fetching_url);
			mLicenseChecker = new LicenseChecker(this, BASE64_PUBLIC_KEY);
			mLicenseChecker.checkAccess(new LicenseCheckerCallback() {
				public void allow(int reason) {
					// The file's address comes only with a download policy, which this build has not.
					mStatusText.setText(R.string.state_failed_fetching_url);
				}

				public void dontAllow(int reason) {
					mStatusText.setText(R.string.state_failed_unlicensed);
				}

				public void applicationError(int errorCode) {
					mStatusText.setText(R.string.state_failed);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		if (mLicenseChecker != null)
			mLicenseChecker.onDestroy();
		if (mUnzipTask != null)
			mUnzipTask.cancel(true);
		super.onDestroy();
	}

	/**
	 * Progress values are { string id, percent }. The result is the string id of the outcome.
	 */
	private class UnzipTask extends AsyncTask<String, Integer, Integer> {
		private final GoldenMenuApplication mApp = (GoldenMenuApplication) getApplicationContext();

		@Override
		protected Integer doInBackground(String... params) {
			ZipFile zip = null;
			try {
				zip = new ZipFile(params[0]);

				// 압축 파일 검증
				if (!mApp.getValidateZip()) {
					if (!copyEntries(zip, null, R.string.text_verifying_download))
						return R.string.text_validation_failed;
					mApp.setValidateZip(true);
				}

				// 압축 해제
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName() + "/files");
				if (!copyEntries(zip, dir, R.string.text_unzip))
					return R.string.text_unzip_failed;
				mApp.setUnzipCheck(true);
				return R.string.text_unzip_complete;
			} catch (IOException e) {
				e.printStackTrace();
				return mApp.getValidateZip() ? R.string.text_unzip_failed : R.string.text_validation_failed;
			} finally {
				try {
					if (zip != null)
						zip.close();
				} catch (IOException e) {
				}
			}
		}

		/**
		 * Reads every entry and checks its CRC; with pDir it also writes the entry below pDir.
		 */
		private boolean copyEntries(ZipFile pZip, File pDir, int pStatusId) throws IOException {
			long total = 0, done = 0;
			Enumeration<? extends ZipEntry> entries = pZip.entries();
			while (entries.hasMoreElements())
				total += entries.nextElement().getSize();

			byte[] buffer = new byte[8192];
			entries = pZip.entries();
			while (entries.hasMoreElements()) {
				if (isCancelled())
					return false;
				ZipEntry entry = entries.nextElement();
				File file = null;
				if (pDir != null) {
					file = new File(pDir, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					file.getParentFile().mkdirs();
				}

				CRC32 crc = new CRC32();
				InputStream in = pZip.getInputStream(entry);
				OutputStream out = file != null ? new FileOutputStream(file) : null;
				try {
					int n;
					while ((n = in.read(buffer)) > 0) {
						crc.update(buffer, 0, n);
						if (out != null)
							out.write(buffer, 0, n);
						done += n;
					}
				} finally {
					in.close();
					if (out != null)
						out.close();
				}
				if (entry.getCrc() != -1 && crc.getValue() != entry.getCrc())
					return false;
				publishProgress(pStatusId, total > 0 ? (int) (done * 100 / total) : 100);
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mStatusText.setText(values[0]);
			mProgressBar.setProgress(values[1]);
			mProgressPercent.setText(values[1] + "%");
		}

		@Override
		protected void onPostExecute(Integer result) {
			mStatusText.setText(result);
			// 압축 해제가 끝나면 타이틀로 돌아간다
			if (result == R.string.text_unzip_complete)
				finish();
		}
	}
}
