/*
 * Activity that shows the network warning layout and finishes itself when its OK button is tapped.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.rentevo.restaurant.glo.R;

public class NetworkWarningPopup extends Activity {
	
	private ImageButton ib_ok = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_warning_popup);
		
		ib_ok = (ImageButton)findViewById(R.id.IB_OK);
		ib_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
