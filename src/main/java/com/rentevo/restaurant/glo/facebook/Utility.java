package com.rentevo.restaurant.glo.facebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.InputStream;
import java.net.URL;

/**
 * The shared Facebook session, its request runner and the signed-in user's id.
 */
public class Utility {
	public static Facebook mFacebook;
	public static AsyncFacebookRunner mAsyncRunner;
	public static String userUID = null;

	/**
	 * Loads a picture; null when the address cannot be read or holds no image.
	 */
	public static Bitmap getBitmap(String url) {
		try {
			InputStream in = new URL(url).openConnection().getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
