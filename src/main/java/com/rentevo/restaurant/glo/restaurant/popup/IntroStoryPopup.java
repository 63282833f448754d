/*
 * Prologue slideshow of eight images. Each image is paired with a string array resource whose name
 * is prologue_text0 followed by the image index. Each tap on the right button does one of three
 * things: it finishes the typing animation early, types the next line of the current page, or
 * moves to the next image. An AsyncTask types each line one character every 50 ms, and the
 * volatile flag isTextAnimatede is shared between the UI thread and that background loop. After
 * the last line of the last image, a tap starts business in the hall, loads missions, clears the
 * application's prologue flag and plays the close animation.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevo.restaurant.glo.GoldenMenuApplication;
import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.util.AnimationUtil;

import java.util.ArrayList;

public class IntroStoryPopup extends LinearLayout{
	private static final String TAG = "IntroStoryPopup";
	
	private ImageView iv_prologue = null;
	private TextView tv_prologue_text = null;
	private ImageButton ib_right = null;

	/**
	 * These are the lines of the current image's page, reloaded by drawPrologueImage each time the
	 * image changes.
	 */
	private String mPrologueTextList[];
	private ArrayList<Integer> mPrologueImageList;

	/**
	 * This is the index of the next line to type in mPrologueTextList, and mCurrent_image_page is
	 * the index into mPrologueImageList.
	 */
	private int mCurrent_text_page = 0;
	private int mCurrent_image_page = 0;
	/**
	 * This is set while a line is being typed. A tap clears it, which makes the background loop
	 * publish the whole line and stop.
	 */
	private volatile boolean isTextAnimatede = false;

	private AnimationUtil animationUtil = null;

	private MainActivity mMainActivity;
	
	public IntroStoryPopup(MainActivity pMainActivity) {
		super(pMainActivity);
		
		mMainActivity = pMainActivity;
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(infService);
		layoutInflater.inflate(R.layout.intro_story_popup, this, true);	

		animationUtil = new AnimationUtil(mMainActivity);

		iv_prologue = (ImageView)findViewById(R.id.IV_PROLOGUE);
		tv_prologue_text = (TextView)findViewById(R.id.TV_PROLOGUE_TEXT);
		ib_right = (ImageButton)findViewById(R.id.IB_PROLOGUE);
		// The button stays unclickable until the first typing animation ends, when onPostExecute
		// enables it.
		ib_right.setClickable(false);

		mPrologueImageList = new ArrayList<Integer>();
		mPrologueImageList.add(R.drawable.prologue_img1);
		mPrologueImageList.add(R.drawable.prologue_img2);
		mPrologueImageList.add(R.drawable.prologue_img3);
		mPrologueImageList.add(R.drawable.prologue_img4);
		mPrologueImageList.add(R.drawable.prologue_img5);
		mPrologueImageList.add(R.drawable.prologue_img6);
		mPrologueImageList.add(R.drawable.prologue_img7);
		mPrologueImageList.add(R.drawable.prologue_img8);
		
		ib_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap during typing only cuts the animation short and leaves both counters
				// unchanged, so the next tap moves on.
				if(isTextAnimatede){
					isTextAnimatede = false;
					return;
				}
				// Finishing requires every line of the page to be typed and the shown image to be
				// the last index, which is 7 for eight images.
				if(mCurrent_text_page >= mPrologueTextList.length && mCurrent_image_page >= mPrologueImageList.size()-1 ){
					ib_right.setClickable(false);
					mMainActivity.getMyHall().startBusiness();
					mMainActivity.loadMission();
					((GoldenMenuApplication)mMainActivity.getApplicationContext()).setPrologue(false);
					close();
					return;
				}
				if(mCurrent_text_page < mPrologueTextList.length){
					textAnimation(mPrologueTextList[mCurrent_text_page]);
					++mCurrent_text_page;
				}else{
					// The counter must be zeroed before drawPrologueImage, which types the line at
					// mCurrent_text_page as the page's first line.
					mCurrent_text_page = 0;
					++mCurrent_image_page;
					drawPrologueImage();
				}
			}			
		});		
		drawPrologueImage();
	}

	private void close(){
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.rotate_popup_close);
		animationUtil.setUserAnimation(this, animation, 37, 2);	
	}
	
	private void drawPrologueImage(){
		// The resource name is built from the image index, so index 3 gives
		// "@array/prologue_text03". getIdentifier resolves it within the app's own package.
		String page = "@array/prologue_text0"+String.valueOf(mCurrent_image_page);
		mPrologueTextList = getResources().getStringArray(
		getResources().getIdentifier(page, "array", mMainActivity.getPackageName()));
		textAnimation(mPrologueTextList[mCurrent_text_page]);
		iv_prologue.setBackgroundResource(mPrologueImageList.get(mCurrent_image_page));
		++mCurrent_text_page;
	}
	
	private void textAnimation(String pStr){
		AsyncTask<String, String, Boolean> unZipTask = new AsyncTask<String, String, Boolean>(){
			private String prologue_text = "";
			@Override
			protected void onPreExecute() {
				isTextAnimatede = true;
			}

			@Override
			protected Boolean doInBackground(String... params) {
				// Each pass appends one character, shows the growing prefix and sleeps 50 ms, so a
				// 20-character line takes about one second.
				for(int i=0;i<params[0].length();i++){
					char char_t = params[0].charAt(i);
					prologue_text +=char_t;
					// Once a tap clears the flag, the full line is shown at once and the loop
					// returns without typing further.
					if(!isTextAnimatede){
						publishProgress(params[0]);
						return true;
					}
					publishProgress(prologue_text);
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
			@Override
			protected void onProgressUpdate(String... values) {
				tv_prologue_text.setText(values[0]);
			}
			@Override
			protected void onPostExecute(Boolean result) {
				// This runs on the UI thread after both a normal finish and an early stop, and it
				// re-enables the button either way.
				isTextAnimatede = false;
				ib_right.setClickable(true);
			}
		};
		unZipTask.execute(pStr);
	}
}
