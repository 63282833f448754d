// Stand-in for the Facebook Android SDK's com.facebook.android.Facebook (a sign-in service).
// Signs in the one local account that its settings file names (JSON, path in the system
// property facebook.standin.file: {"account":{"id","name","picture"},"friends":[{"id","name",
// "picture","installed"}],"records":optional file}); answers the Graph calls "me" and "me/friends"
// from that file; records feed posts and photo uploads in memory (and in the "records" file,
// one JSON line each). No network.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	public static final String FILE_PROPERTY = "facebook.standin.file";

	public interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onCancel();
	}

	private static final List<String> sRecords = new ArrayList<String>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAccessToken = null;
	private long mAccessExpires = 0;

	/**
	 * The app id is ignored; the SDK's constructor rejects a null one, while this stub accepts it.
	 */
	public Facebook(String pAppId) {
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String pToken) {
		mAccessToken = pToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long pTime) {
		mAccessExpires = pTime;
	}

	/**
	 * Shows no sign-in dialog and ignores the permissions and activity code, whereas the SDK opens
	 * a login dialog or single sign-on. The result is delivered to the listener from a task posted
	 * to the main looper.
	 */
	public void authorize(Activity pActivity, String[] pPermissions, int pActivityCode, final DialogListener pListener) {
		String error = null;
		try {
			JSONObject account = readSettings().optJSONObject("account");
			if (account == null || account.optString("id").length() == 0) {
				error = "no account";
			} else {
				mAccessToken = "local:" + account.getString("id");
				mAccessExpires = 0;
			}
		} catch (IOException e) {
			error = e.getMessage();
		} catch (JSONException e) {
			error = e.getMessage();
		}
		final String message = error;
		mHandler.post(new Runnable() {
			public void run() {
				if (message != null) {
					pListener.onFacebookError(new FacebookError(message));
				} else {
					Bundle values = new Bundle();
					values.putString("access_token", mAccessToken);
					values.putString("expires_in", "0");
					pListener.onComplete(values);
				}
			}
		});
	}

	/**
	 * Empty body: the SDK finishes single sign-on here from the activity result, while this stub
	 * has already completed authorize.
	 */
	public void authorizeCallback(int pRequestCode, int pResultCode, Intent pData) {
	}

	public String logout(Context pContext) {
		mAccessToken = null;
		mAccessExpires = 0;
		return "true";
	}

	public String request(String pGraphPath, Bundle pParams, String pHttpMethod) throws IOException {
		try {
			JSONObject settings = readSettings();
			JSONObject account = checkSession(settings);
			String fields = pParams.getString("fields");
			if ("me".equals(pGraphPath)) {
				return user(account, fields).toString();
			} else if ("me/friends".equals(pGraphPath)) {
				JSONArray data = new JSONArray();
				JSONArray friends = settings.optJSONArray("friends");
				for (int i = 0; friends != null && i < friends.length(); i++) {
					data.put(user(friends.getJSONObject(i), fields));
				}
				return new JSONObject().put("data", data).toString();
			} else if ("me/photos".equals(pGraphPath) && "POST".equals(pHttpMethod)) {
				byte[] photo = pParams.getByteArray("photo");
				JSONObject record = new JSONObject().put("path", pGraphPath).put("from", account.getString("id"))
						.put("caption", pParams.getString("caption")).put("bytes", photo == null ? 0 : photo.length);
				return new JSONObject().put("id", record(settings, record)).toString();
			}
			throw new FacebookError("Unknown path components: /" + pGraphPath);
		} catch (JSONException e) {
			throw new FacebookError(e.getMessage());
		}
	}

	/**
	 * The action is ignored and no dialog is shown: every call is recorded as a feed post at once,
	 * whereas the SDK opens a web dialog for the action named.
	 */
	public void dialog(Context pContext, String pAction, Bundle pParams, final DialogListener pListener) {
		String postId = null;
		String error = null;
		try {
			JSONObject settings = readSettings();
			JSONObject account = checkSession(settings);
			byte[] picture = pParams.getByteArray("picture");
			JSONObject record = new JSONObject().put("path", "feed").put("from", account.getString("id"))
					.put("to", pParams.getString("to")).put("name", pParams.getString("name"))
					.put("caption", pParams.getString("caption")).put("description", pParams.getString("description"))
					.put("link", pParams.getString("link")).put("bytes", picture == null ? 0 : picture.length);
			postId = record(settings, record);
		} catch (Exception e) {
			error = e.getMessage();
		}
		final String message = error;
		final String id = postId;
		mHandler.post(new Runnable() {
			public void run() {
				if (id != null) {
					Bundle values = new Bundle();
					values.putString("post_id", id);
					pListener.onComplete(values);
				} else {
					pListener.onFacebookError(new FacebookError(message));
				}
			}
		});
	}

	/** The posts and photos recorded in this process, one JSON text each. */
	public static List<String> getRecords() {
		synchronized (sRecords) {
			return new ArrayList<String>(sRecords);
		}
	}

	private JSONObject checkSession(JSONObject pSettings) throws JSONException {
		JSONObject account = pSettings.optJSONObject("account");
		if (!isSessionValid() || account == null || !mAccessToken.equals("local:" + account.optString("id"))) {
			throw new FacebookError("Error validating access token");
		}
		return account;
	}

	private static JSONObject user(JSONObject pUser, String pFields) throws JSONException {
		JSONObject user = new JSONObject().put("id", pUser.getString("id"));
		if (pFields.contains("name")) {
			user.put("name", pUser.optString("name"));
		}
		if (pFields.contains("picture")) {
			user.put("picture", new JSONObject().put("data", new JSONObject().put("url", pUser.optString("picture"))));
		}
		if (pFields.contains("installed") && pUser.optBoolean("installed")) {
			user.put("installed", true);
		}
		return user;
	}

	private static String record(JSONObject pSettings, JSONObject pRecord) throws JSONException, IOException {
		synchronized (sRecords) {
			String id = pRecord.getString("from") + "_" + (sRecords.size() + 1);
			String line = pRecord.put("id", id).toString();
			sRecords.add(line);
			String path = pSettings.optString("records");
			if (path.length() > 0) {
				FileOutputStream out = new FileOutputStream(path, true);
				try {
					out.write((line + "\n").getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			return id;
		}
	}

	private static JSONObject readSettings() throws IOException, JSONException {
		String path = System.getProperty(FILE_PROPERTY);
		if (path == null || !new File(path).isFile()) {
			throw new IOException("no Facebook settings file");
		}
		return new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
	}
}
