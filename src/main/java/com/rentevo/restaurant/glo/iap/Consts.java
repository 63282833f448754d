/*
 * Gathers the intent actions, bundle keys and enum codes that the billing request, the receiver
 * and the response code share.
 */
package com.rentevo.restaurant.glo.iap;

/**
 * Names and codes of Google Play's in-app billing protocol.
 */
public class Consts {
	/**
	 * The order matters because the wire value is the constant's ordinal: 0 is RESULT_OK and 6 is
	 * RESULT_ERROR, so reordering would misread every response.
	 */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		public static ResponseCode valueOf(int pIndex) {
			// An index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
			return values()[pIndex];
		}
	}

	/**
	 * PurchaseDatabase also stores these ordinals in its state column, so saved rows depend on
	 * this order as well.
	 */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED;

		public static PurchaseState valueOf(int pIndex) {
			return values()[pIndex];
		}
	}

	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_REQUEST_NONCE = "NONCE";
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
	/**
	 * run keeps any request whose id equals this value out of the sent-request map.
	 */
	public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;

	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
}
