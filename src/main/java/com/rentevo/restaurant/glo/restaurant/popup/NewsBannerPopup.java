/*
 * Empty FrameLayout subclass that only passes its context to the superclass.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.widget.FrameLayout;

public class NewsBannerPopup extends FrameLayout {

	public NewsBannerPopup(Context context) {

		super(context);
	}
}
