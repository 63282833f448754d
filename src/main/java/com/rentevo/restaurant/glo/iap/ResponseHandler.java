/*
 * Relays results statically from BillingService to a single PurchaseObserver. Each method forwards
 * its result through the observer's post methods, and purchaseResponse first records the order in
 * PurchaseDatabase. Every access to the observer holds the class lock.
 */
package com.rentevo.restaurant.glo.iap;

import android.content.Context;

import com.rentevo.restaurant.glo.iap.BillingService.RequestPurchase;
import com.rentevo.restaurant.glo.iap.BillingService.RestoreTransactions;
import com.rentevo.restaurant.glo.iap.Consts.PurchaseState;
import com.rentevo.restaurant.glo.iap.Consts.ResponseCode;

/**
 * Hands billing results to the one registered PurchaseObserver and records purchases.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver pObserver) {
		// A new registration replaces the previous observer; null stops the forwarding, though
		// purchases are still recorded.
		sPurchaseObserver = pObserver;
	}

	public static synchronized void checkBillingSupportedResponse(boolean pSupported, String pType) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(pSupported, pType);
		}
	}

	public static void purchaseResponse(Context pContext, PurchaseState pState, String pProductId, String pOrderId,
			long pPurchaseTime, String pDeveloperPayload) {
		// The database is opened and closed for each order, and this work runs outside the class
		// lock, so the write does not block registration.
		PurchaseDatabase db = new PurchaseDatabase(pContext);
		int quantity = db.updatePurchase(pOrderId, pProductId, pState, pPurchaseTime, pDeveloperPayload);
		db.close();
		// Uses the same monitor as the static synchronized methods, so the observer cannot change
		// between the null check and the post.
		synchronized (ResponseHandler.class) {
			if (sPurchaseObserver != null) {
				sPurchaseObserver.postPurchaseStateChange(pState, pProductId, quantity, pPurchaseTime, pDeveloperPayload);
			}
		}
	}

	public static synchronized void responseCodeReceived(RequestPurchase pRequest, ResponseCode pCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(pRequest, pCode);
		}
	}

	public static synchronized void responseCodeReceived(RestoreTransactions pRequest, ResponseCode pCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRestoreTransactionsResponse(pRequest, pCode);
		}
	}
}
