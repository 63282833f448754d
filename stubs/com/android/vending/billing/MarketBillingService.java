// Stand-in for Google Play's in-app billing service (version 1 protocol: a request Bundle in, a
// response Bundle out, results as broadcasts RESPONSE_CODE and PURCHASE_STATE_CHANGED to the
// app's package). It answers every purchase as unpaid: the request comes back
// RESULT_USER_CANCELED and the order CANCELED. Only a test may switch it to paid (setPaidForTests).
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingService {
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int PURCHASED = 0;
	private static final int CANCELED = 1;

	private static boolean sPaid = false;
	private static long sNextId = 1;
	private static final List<JSONObject> sPaidOrders = new ArrayList<JSONObject>();

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** For tests only: true makes every later purchase paid. */
	public static void setPaidForTests(boolean pPaid) {
		sPaid = pPaid;
	}

	private MarketBillingService(Context pContext) {
		mContext = pContext.getApplicationContext();
	}

	public static MarketBillingService bind(Context pContext) {
		return new MarketBillingService(pContext);
	}

	public Bundle sendBillingRequest(Bundle pRequest) {
		Bundle response = new Bundle();
		String method = pRequest.getString("BILLING_REQUEST");
		long requestId;
		synchronized (MarketBillingService.class) {
			requestId = sNextId++;
		}
		try {
			if ("CHECK_BILLING_SUPPORTED".equals(method)) {
				response.putInt("RESPONSE_CODE", RESULT_OK);
				return response;
			} else if ("REQUEST_PURCHASE".equals(method)) {
				JSONObject order = new JSONObject().put("orderId", "standin." + requestId)
						.put("packageName", mContext.getPackageName()).put("productId", pRequest.getString("ITEM_ID"))
						.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", sPaid ? PURCHASED : CANCELED);
				if (pRequest.getString("DEVELOPER_PAYLOAD") != null) {
					order.put("developerPayload", pRequest.getString("DEVELOPER_PAYLOAD"));
				}
				if (sPaid) {
					synchronized (sPaidOrders) {
						sPaidOrders.add(order);
					}
				}
				answer(requestId, sPaid ? RESULT_OK : RESULT_USER_CANCELED, pRequest.getLong("NONCE"), new JSONArray().put(order));
			} else if ("RESTORE_TRANSACTIONS".equals(method)) {
				synchronized (sPaidOrders) {
					answer(requestId, RESULT_OK, pRequest.getLong("NONCE"), sPaidOrders.isEmpty() ? null : new JSONArray(sPaidOrders));
				}
			} else {
				response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
				return response;
			}
		} catch (JSONException e) {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return response;
		}
		response.putInt("RESPONSE_CODE", RESULT_OK);
		response.putLong("REQUEST_ID", requestId);
		return response;
	}

	private void answer(final long pRequestId, final int pResponseCode, long pNonce, JSONArray pOrders) throws JSONException {
		final String signedData = pOrders == null ? null : new JSONObject().put("nonce", pNonce).put("orders", pOrders).toString();
		mHandler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent("com.android.vending.billing.RESPONSE_CODE");
				intent.setPackage(mContext.getPackageName());
				intent.putExtra("request_id", pRequestId);
				intent.putExtra("response_code", pResponseCode);
				mContext.sendBroadcast(intent);
				if (signedData != null) {
					intent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
					intent.setPackage(mContext.getPackageName());
					intent.putExtra("inapp_signed_data", signedData);
					intent.putExtra("inapp_signature", "");
					mContext.sendBroadcast(intent);
				}
			}
		});
	}
}
