package com.rentevo.restaurant.glo.push;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.c2dm.C2dmService;
import com.rentevo.restaurant.glo.GoldenMenuApplication;
import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.api.GoldenMenuApiResponse;
import com.rentevo.restaurant.glo.localdb.RestaurantInfo;

/**
 * Sends a push ("gift", "msg" or "tip", with the sending restaurant's name) to another
 * restaurant's device through C2DM, with the push token the game server keeps. Runs on its own
 * thread, so any caller thread may use it.
 */
public class GoldenMenuPushSender {
	private static final String TAG = "GoldenMenuPushSender";

	public static void sendPush(final String regId, final String type, final String item, final String restaurantId,
			Context context) {
		final GoldenMenuApplication app = (GoldenMenuApplication)context.getApplicationContext();
		new Thread() {
			public void run() {
				String authToken = app.getAuthToken();
				if (authToken == null) {
					try {
						GoldenMenuApiRequest request = new GoldenMenuApiRequest();
						authToken = new GoldenMenuApiResponse(app, request.httpRequest(request.getRequestForGetAuthToken())).getAuthTokenFromServer();
						if (authToken != null) {
							app.setAuthToken(authToken);
						}
					} catch (Exception e) {
						Log.w(TAG, "no push token", e);
					}
				}
				RestaurantInfo me = RestaurantInfo.getInfoFromLocalDBById(app, app.getMyRestaurantId());
				Bundle data = new Bundle();
				data.putString("sender", me == null ? "" : me.name);
				data.putString("type", type);
				data.putString("item", item);
				data.putString("restaurantId", restaurantId);
				if (!C2dmService.send(authToken, regId, type, data)) {
					Log.w(TAG, "push not sent to " + regId);
				}
			}
		}.start();
	}
}
