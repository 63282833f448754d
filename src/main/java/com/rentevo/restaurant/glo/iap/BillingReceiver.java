/*
 * Routes the two billing broadcasts by their action to BillingService's static handlers; any other
 * action is ignored.
 */
package com.rentevo.restaurant.glo.iap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the billing service's broadcasts and hands them to BillingService.
 */
public class BillingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
			// A missing request id reads as -1, which never matches a sent request; a missing code
			// defaults to RESULT_ERROR's ordinal, 6.
			BillingService.checkResponseCode(intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1),
					Consts.ResponseCode.valueOf(intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal())));
		} else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			BillingService.purchaseStateChanged(context, intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
		}
	}
}
