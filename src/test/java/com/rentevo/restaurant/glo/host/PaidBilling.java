/*
 * Robolectric shadow of MarketBillingService that answers REQUEST_PURCHASE as paid and sends every
 * other request to the class's own method through the @Direct reflector. A purchase gets a request
 * id and an immediate RESULT_OK response Bundle. Two broadcasts posted to the main looper then
 * follow: RESPONSE_CODE for that id, then PURCHASE_STATE_CHANGED with one order in state 0
 * carrying the request's nonce.
 */
package com.rentevo.restaurant.glo.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * For the J59 paid test alone (@Config(shadows = PaidBilling.class)): Google Play's billing answers
 * a purchase as paid (RESULT_OK, order PURCHASED for the request's nonce); other requests go to the
 * stand-in, which answers every purchase unpaid.
 */
@Implements(MarketBillingService.class)
public class PaidBilling
{
	/**
	 * Starts far above the ids the service counts from 1, so paid requests and other requests do
	 * not share ids within a test.
	 */
	private static long sNextId = 1000000;

	@RealObject
	private MarketBillingService mService;

	@Implementation
	protected Bundle sendBillingRequest(Bundle pRequest) throws JSONException
	{
		// @Direct calls the shadowed class's own method and skips this shadow, so the
		// check-supported and restore answers stay as that class gives them.
		if (!"REQUEST_PURCHASE".equals(pRequest.getString("BILLING_REQUEST")))
			return reflector(StandIn.class, mService).sendBillingRequest(pRequest);
		final long id = sNextId++;
		final Context app = RuntimeEnvironment.getApplication();
		JSONObject order = new JSONObject().put("orderId", "paid." + id).put("packageName", app.getPackageName())
				.put("productId", pRequest.getString("ITEM_ID")).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0);
		final String data = new JSONObject().put("nonce", pRequest.getLong("NONCE")).put("orders", new JSONArray().put(order)).toString();
		// Posting makes the broadcasts arrive only after this method has returned its response,
		// with the response code first and then the order, the same order the service itself uses.
		new Handler(Looper.getMainLooper()).post(() -> {
			app.sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(app.getPackageName())
					.putExtra("request_id", id).putExtra("response_code", 0));
			app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(app.getPackageName())
					.putExtra("inapp_signed_data", data).putExtra("inapp_signature", ""));
		});
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", 0);
		response.putLong("REQUEST_ID", id);
		return response;
	}

	@ForType(MarketBillingService.class)
	interface StandIn
	{
		@Direct
		Bundle sendBillingRequest(Bundle pRequest);
	}
}
