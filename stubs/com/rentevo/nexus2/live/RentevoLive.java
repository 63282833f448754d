// Stand-in for the publisher SDK's com.rentevo.nexus2.live.RentevoLive (a sign-in service): it
// never signs anyone in; a login request is refused (LIVE_EVENT_LOGIN_FAIL, -1).
package com.rentevo.nexus2.live;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class RentevoLive {
	public interface RentevoLiveEventListener {
		public void onEvent(int pEvent);
	}

	public static final int LIVE_EVENT_LOGIN_FAIL = -1;
	public static final int LIVE_EVENT_LOGIN_START = 0;

	private static final RentevoLive sShared = new RentevoLive();

	private Context mContext;
	private RentevoLiveButton mButton;

	public static RentevoLive shared() {
		return sShared;
	}

	public void initialize(Activity pActivity, int pGid, byte pSaleCd, byte pCompany) {
		mContext = pActivity.getApplicationContext();
	}

	public void setVerificationInfo(String pPhone, String pDeviceId, String pAndroidId, String pModel,
			String pOsVersion, String pLanguage, String pCarrier) {
	}

	public void setLiveButton(RentevoLiveButton pButton) {
		mButton = pButton;
	}

	public void checkLogin() {
	}

	public void showLiveButton() {
		if (mButton != null) {
			mButton.setVisibility(View.VISIBLE);
		}
	}

	public String getLoginId() {
		return null;
	}

	public String getLoginPw() {
		return null;
	}

	public String getLoginString() {
		return null;
	}

	public void requestLogin(RentevoLiveEventListener pListener) {
		if (pListener != null) {
			pListener.onEvent(LIVE_EVENT_LOGIN_START);
		}
		if (mContext != null) {
			Toast.makeText(mContext, "Rentevo Live: sign-in unavailable", Toast.LENGTH_SHORT).show();
		}
		if (pListener != null) {
			pListener.onEvent(LIVE_EVENT_LOGIN_FAIL);
		}
	}
}
