/*
 * Base class for the code that reacts to billing. ResponseHandler calls the package-private post
 * methods from billing and broadcast threads. Each of them posts a Runnable that calls the
 * matching abstract callback on the handler's thread, and subclasses implement the four callbacks.
 */
package com.rentevo.restaurant.glo.iap;

import android.app.Activity;
import android.os.Handler;

import com.rentevo.restaurant.glo.iap.BillingService.RequestPurchase;
import com.rentevo.restaurant.glo.iap.BillingService.RestoreTransactions;
import com.rentevo.restaurant.glo.iap.Consts.PurchaseState;
import com.rentevo.restaurant.glo.iap.Consts.ResponseCode;

/**
 * Receives the billing results on the UI thread, through the handler given to it.
 */
public abstract class PurchaseObserver {
	/**
	 * Its looper decides which thread runs every callback, so pass a handler made on the UI
	 * thread.
	 */
	private final Handler mHandler;

	public PurchaseObserver(Activity pActivity, Handler pHandler) {
		mHandler = pHandler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

	void postBillingSupported(final boolean pSupported, final String pType) {
		// The arguments are final so the Runnable can capture them; the callback runs later, after
		// this method has returned.
		mHandler.post(new Runnable() {
			public void run() {
				onBillingSupported(pSupported, pType);
			}
		});
	}

	/**
	 * quantity is the purchased count that PurchaseDatabase computed for the item, not the size of
	 * this one order.
	 */
	void postPurchaseStateChange(final PurchaseState pState, final String pItemId, final int pQuantity,
			final long pPurchaseTime, final String pDeveloperPayload) {
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(pState, pItemId, pQuantity, pPurchaseTime, pDeveloperPayload);
			}
		});
	}

	void postRequestPurchaseResponse(final RequestPurchase pRequest, final ResponseCode pCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(pRequest, pCode);
			}
		});
	}

	void postRestoreTransactionsResponse(final RestoreTransactions pRequest, final ResponseCode pCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRestoreTransactionsResponse(pRequest, pCode);
			}
		});
	}
}
