/*
 * Shows a message in the shared common_popup layout with only the OK button visible. The OK and
 * Cancel buttons both hide the view, and setComment can replace the text while it is shown.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevo.restaurant.glo.GameTitleActivity;
import com.rentevo.restaurant.glo.R;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.engine.Engine;

public class InitializeFailPopup extends LinearLayout
{
	private Context mContext						= null;
	private GameTitleActivity mGameTitleActivity	= null;
	
	private Sound mButtonSound;
	
	// Layout Resources.
	private Engine mEngine 							= null;
	private TextView tv_comment 					= null;
	private ImageButton ib_ok 						= null;
	private ImageButton ib_cancel 					= null;
	
	private LinearLayout linearLayout 			    = null;
	
	
	/**  
	 * Constructor.
	 */
	public InitializeFailPopup(GameTitleActivity pGameTitleActivity, Context context, String comment, Engine pEngine) 
	{
		// The activity, not the context argument, is the view's context and supplies the inflater
		// below.
		super(pGameTitleActivity);
		mGameTitleActivity = pGameTitleActivity;
		mContext = context;
		mEngine = pEngine;
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) 
	    getContext().getSystemService(infService);
	    li.inflate(R.layout.common_popup, this, true); 
	    linearLayout = (LinearLayout)findViewById(R.id.linearLayout1);
		
		// Comment
		this.tv_comment = (TextView)findViewById(R.id.TV_COMMENT);
		
		this.ib_ok = (ImageButton)findViewById(R.id.IB_OK);
		this.ib_cancel = (ImageButton)findViewById(R.id.IB_CANCEL);
		
		this.ib_ok.setVisibility(ImageButton.VISIBLE);
		// Cancel is hidden, but it keeps a listener, so showing it later would also close the
		// popup.
		this.ib_cancel.setVisibility(ImageButton.GONE);
		
		tv_comment.setText(comment);
		
		// OK button event.
		this.ib_ok.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				close();
			}
		});
		
		// Cancel button event.
		this.ib_cancel.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				close();
			}
		});
	}


	public void setComment(String comment)
	{
		this.tv_comment.setText(comment);
	}
	

	private void close()
	{
		// GONE hides the view and frees its layout space, but it stays in the view hierarchy, so
		// showing it again only needs a visibility change.
		setVisibility(LinearLayout.GONE);
	}
	
	private void playSound()
	{
		mButtonSound.setVolume(1.0f, 1.0f);
		mButtonSound.play();
	}
}
