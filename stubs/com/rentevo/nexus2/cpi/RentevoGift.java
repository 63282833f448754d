// Stand-in for the publisher SDK's com.rentevo.nexus2.cpi.RentevoGift (offerwall ad service):
// plain, no network; its offerwall button only tells that the offerwall is not available here.
package com.rentevo.nexus2.cpi;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

public final class RentevoGift {
	private static ImageButton sOfferwallButton;

	public static void connect(Context pContext, String pAppId, int pGid, byte pSaleCd, byte pCompany) {
	}

	public static void startSession() {
	}

	public static void setOfferwallButton(ImageButton pButton) {
		sOfferwallButton = pButton;
		pButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(v.getContext(), "Offerwall unavailable", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showOfferButton() {
		if (sOfferwallButton != null) {
			sOfferwallButton.setVisibility(View.VISIBLE);
		}
	}

	public static void setConfirmType(int pType) {
	}
}
