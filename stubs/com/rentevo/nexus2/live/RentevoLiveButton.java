// Stand-in for the publisher SDK's com.rentevo.nexus2.live.RentevoLiveButton: the Live sign-in
// button; a click asks the RentevoLive stand-in to log in, which refuses.
package com.rentevo.nexus2.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class RentevoLiveButton extends ImageButton implements View.OnClickListener {
	public RentevoLiveButton(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void onClick(View v) {
		RentevoLive.shared().requestLogin(null);
	}
}
