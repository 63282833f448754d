// Stand-in for Google Play's in-app billing service (version 1 protocol: a request Bundle in, a
// response Bundle out, results as broadcasts RESPONSE_CODE and PURCHASE_STATE_CHANGED to the
// app's package). It answers every purchase as unpaid: the request comes back
// RESULT_USER_CANCELED and the order CANCELED; nothing is ever owned, so a restore finds no order.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingService {
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int CANCELED = 1;

	private static long sNextId = 1;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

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
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			response.putInt("RESPONSE_CODE", RESULT_OK);
			return response;
		} else if ("REQUEST_PURCHASE".equals(method)) {
			try {
				JSONObject order = new JSONObject().put("orderId", "standin." + requestId)
						.put("packageName", mContext.getPackageName()).put("productId", pRequest.getString("ITEM_ID"))
						.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", CANCELED);
				if (pRequest.getString("DEVELOPER_PAYLOAD") != null) {
					order.put("developerPayload", pRequest.getString("DEVELOPER_PAYLOAD"));
				}
				answer(requestId, RESULT_USER_CANCELED, new JSONObject().put("nonce", pRequest.getLong("NONCE"))
						.put("orders", new JSONArray().put(order)).toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		} else if ("RESTORE_TRANSACTIONS".equals(method)) {
			answer(requestId, RESULT_OK, null);
		}
		response.putInt("RESPONSE_CODE", RESULT_OK);
		response.putLong("REQUEST_ID", requestId);
		return response;
	}

	private void answer(final long pRequestId, final int pResponseCode, final String pSignedData) {
		mHandler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent("com.android.vending.billing.RESPONSE_CODE");
				intent.setPackage(mContext.getPackageName());
				intent.putExtra("request_id", pRequestId);
				intent.putExtra("response_code", pResponseCode);
				mContext.sendBroadcast(intent);
				if (pSignedData != null) {
					intent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
					intent.setPackage(mContext.getPackageName());
					intent.putExtra("inapp_signed_data", pSignedData);
					// The signature is always empty in this stub, whereas Google Play sends a
					// signature of the signed data with each PURCHASE_STATE_CHANGED.
					intent.putExtra("inapp_signature", "");
					mContext.sendBroadcast(intent);
				}
			}
		});
	}
}
