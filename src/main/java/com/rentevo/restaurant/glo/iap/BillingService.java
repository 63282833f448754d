/*
 * Each request is a BillingRequest subclass whose request() builds the bundle. run() binds the
 * shared service on first use, sends the bundle synchronously and files the returned request id in
 * sSentRequests. The later RESPONSE_CODE broadcast removes that entry and calls the request's
 * responseCodeReceived, which forwards purchase and restore answers to ResponseHandler. Purchases
 * and restores also register a random nonce, and purchaseStateChanged accepts signed data only
 * when it carries such a nonce.
 */
package com.rentevo.restaurant.glo.iap;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.MarketBillingService;
import com.rentevo.restaurant.glo.iap.Consts.PurchaseState;
import com.rentevo.restaurant.glo.iap.Consts.ResponseCode;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends in-app billing requests to Google Play's billing service. Its answers arrive as
 * broadcasts that BillingReceiver hands to checkResponseCode and purchaseStateChanged.
 */
public class BillingService extends Service {
	private static final String TAG = "BillingService";

	/**
	 * Static and shared by all instances; unbind resets it, so the next run binds again.
	 */
	private static MarketBillingService sService;
	/**
	 * Guarded by synchronizing on the map itself, since run and the broadcast handler can run on
	 * different threads.
	 */
	private static final HashMap<Long, BillingRequest> sSentRequests = new HashMap<Long, BillingRequest>();
	private static final HashSet<Long> sKnownNonces = new HashSet<Long>();
	private static final SecureRandom RANDOM = new SecureRandom();

	abstract class BillingRequest {
		protected long mRequestId;

		/** Returns false when the billing service cannot be reached. */
		public boolean run() {
			if (sService == null) {
				sService = MarketBillingService.bind(BillingService.this);
				if (sService == null) {
					return false;
				}
			}
			Bundle response = sService.sendBillingRequest(request());
			ResponseCode code = ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE));
			// When the response has no id, the value is -1, and that id is kept out of the map, so
			// no broadcast can later match this request.
			mRequestId = response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
			if (mRequestId != Consts.BILLING_RESPONSE_INVALID_REQUEST_ID) {
				synchronized (sSentRequests) {
					sSentRequests.put(mRequestId, this);
				}
			}
			// The synchronous code only decides what run returns; the real answer arrives later
			// through checkResponseCode.
			return answered(code);
		}

		protected abstract Bundle request();

		protected boolean answered(ResponseCode pCode) {
			return pCode == ResponseCode.RESULT_OK;
		}

		protected void responseCodeReceived(ResponseCode pCode) {
		}

		protected Bundle makeRequestBundle(String pMethod) {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, pMethod);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
			return request;
		}

		/**
		 * The nonce is recorded before it goes into the request, so it is already known when the
		 * broadcast that echoes it arrives.
		 */
		protected void putNonce(Bundle pRequest) {
			long nonce = RANDOM.nextLong();
			synchronized (sKnownNonces) {
				sKnownNonces.add(nonce);
			}
			pRequest.putLong(Consts.BILLING_REQUEST_NONCE, nonce);
		}
	}

	class CheckBillingSupported extends BillingRequest {
		private final String mItemType;

		public CheckBillingSupported(String pItemType) {
			mItemType = pItemType;
		}

		protected Bundle request() {
			return makeRequestBundle("CHECK_BILLING_SUPPORTED");
		}

		/**
		 * Reports support through ResponseHandler directly from the synchronous code and returns
		 * true even when billing is unsupported, so run's result here only says that the service
		 * was reached.
		 */
		protected boolean answered(ResponseCode pCode) {
			ResponseHandler.checkBillingSupportedResponse(pCode == ResponseCode.RESULT_OK, mItemType);
			return true;
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String pProductId, String pDeveloperPayload) {
			mProductId = pProductId;
			mDeveloperPayload = pDeveloperPayload;
		}

		protected Bundle request() {
			Bundle request = makeRequestBundle("REQUEST_PURCHASE");
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			// A null payload is left out of the bundle rather than stored as null.
			if (mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
			putNonce(request);
			return request;
		}

		protected void responseCodeReceived(ResponseCode pCode) {
			ResponseHandler.responseCodeReceived(this, pCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		protected Bundle request() {
			Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
			putNonce(request);
			return request;
		}

		protected void responseCodeReceived(ResponseCode pCode) {
			ResponseHandler.responseCodeReceived(this, pCode);
		}
	}

	/**
	 * Gives an instance created with new, not by the system, a base context, which getPackageName
	 * in makeRequestBundle needs.
	 */
	public void setContext(Context pContext) {
		attachBaseContext(pContext);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so nothing can bind to this service; callers use its public methods
		// directly.
		return null;
	}

	public boolean checkBillingSupported(String pItemType) {
		return new CheckBillingSupported(pItemType).run();
	}

	/** The item type (third argument) is always in-app here. */
	public boolean requestPurchase(String pProductId, String pDeveloperPayload, String pItemType) {
		return new RequestPurchase(pProductId, pDeveloperPayload).run();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().run();
	}

	public void unbind() {
		sService = null;
	}

	/** A RESPONSE_CODE broadcast: the answer to one sent request. */
	static void checkResponseCode(long pRequestId, ResponseCode pCode) {
		BillingRequest request;
		synchronized (sSentRequests) {
			// Removing the entry means each request id is answered only once; an id that is not in
			// the map is ignored.
			request = sSentRequests.remove(pRequestId);
		}
		if (request != null) {
			request.responseCodeReceived(pCode);
		}
	}

	/**
	 * A PURCHASE_STATE_CHANGED broadcast: orders answering a nonce this app sent. An unknown
	 * nonce is refused.
	 */
	static void purchaseStateChanged(Context pContext, String pSignedData) {
		try {
			JSONObject data = new JSONObject(pSignedData);
			synchronized (sKnownNonces) {
				// remove both checks and consumes the nonce, so a second broadcast with the same
				// nonce is refused.
				if (!sKnownNonces.remove(data.getLong("nonce"))) {
					Log.w(TAG, "unknown nonce");
					return;
				}
			}
			JSONArray orders = data.optJSONArray("orders");
			// Data without an orders array is accepted and does nothing.
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				ResponseHandler.purchaseResponse(pContext, PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"), order.getString("orderId"), order.getLong("purchaseTime"),
						order.has("developerPayload") ? order.getString("developerPayload") : null);
			}
		} catch (JSONException e) {
			// Malformed data, or an order that lacks a field, is logged, and the remaining orders
			// of that broadcast are skipped.
			Log.w(TAG, "bad purchase data", e);
		}
	}
}
