/*
 * Shows a tutorial panel that slides in from the top for one of four missions and steps through
 * background images and their text on each tap. The constructor fills the image lists, picks the
 * avatar by restaurant type, draws page 0 and starts the open animation. Taps on the background
 * and on the arrow button run the same step logic. A tap during typing finishes the text;
 * otherwise it shows the next line or the next image, or it closes the panel. drawPrologueImage
 * loads each page's string array by a name built from the page index, and textAnimation types that
 * text out on an AsyncTask and enables taps again when it is done.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.util.AnimationUtil;

import java.util.ArrayList;

public class TutorialPopup extends LinearLayout
{
	public static final int TutorialOpen = 1;
	/**
	 * mMissionID is compared against these four values in drawPrologueImage and in both tap
	 * handlers. For any other ID no text is typed, so the tap targets disabled in the constructor
	 * are never enabled.
	 */
	public static final int Tutorial_Cook = 1;
	public static final int Tutorial_Put_Table = 2;
	public static final int Tutorial_Put_Chair = 3;
	public static final int Rearrange_Interior = 4;

	private static final String TAG = "TutorialPopup";
	private MainActivity mMainActivity;
	private int mMissionID = 1;
	/**
	 * Indexes mAvatarImageList and is the suffix of the first cooking text array, so it must be 0
	 * to 7 to match the eight avatars listed in the constructor.
	 */
	private int mRestaurantType = 0;
	
	// layout objects
	private LinearLayout bg_layout = null;
	private ImageView iv_tutorial = null;
	private TextView tv_tutorial_text = null;
	private ImageButton ib_right = null;

	// data objects
	private int mCurrent_text_page = 0;
	/**
	 * Indexes the mission's image list and forms the suffix of its text array name. The field
	 * above holds the index of the next string to type in that array, and only the cooking mission
	 * moves it past 0.
	 */
	private int mCurrent_image_page = 0;
	/**
	 * Shared by the UI thread and the typing task's background thread. It is true while a string
	 * is being typed, and a tap clears it so the task prints the whole string and stops.
	 */
	private volatile boolean isTextAnimatede = false;
	private String[] mFoodTutorialTextList;
	private String[] mTableTutorialTextList;
	private String[] mChairTutorialTextList;
	private String[] mInteriorTutorialTextList;
	
	private ArrayList<Integer> mAvatarImageList;
	private ArrayList<Integer> mFoodTutorialImageList;
	private ArrayList<Integer> mTableTutorialImageList;
	private ArrayList<Integer> mChairTutorialImageList;
	private ArrayList<Integer> mInteriorTutorialImageList;
	//tools
	private AnimationUtil animationUtil = null;

	public TutorialPopup(MainActivity pMainActivity,int pMissionID)
	{
		super(pMainActivity);
		mMainActivity = pMainActivity;
		mMissionID = pMissionID;
		mRestaurantType = mMainActivity.getRestaurantInfo().type;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.tutorial_popup, this, true);
		
		bg_layout = (LinearLayout) findViewById(R.id.TUROTIAL_BACK);
		iv_tutorial = (ImageView) findViewById(R.id.TV_TUTORIAL);
		tv_tutorial_text = (TextView) findViewById(R.id.TV_TUTORIAL_TEXT);
		ib_right = (ImageButton) findViewById(R.id.IB_TUTORIAL);
		// Both tap targets stay disabled until the first page's text finishes typing in
		// onPostExecute, so the first line can't be skipped.
		ib_right.setClickable(false);
		bg_layout.setClickable(false);
		
		// set data & obj
		mAvatarImageList = new ArrayList<Integer>();
		mAvatarImageList.add(R.drawable.tutorial_korean);
		mAvatarImageList.add(R.drawable.tutorial_chiness);
		mAvatarImageList.add(R.drawable.tutorial_japaness);
		mAvatarImageList.add(R.drawable.tutorial_snack);
		mAvatarImageList.add(R.drawable.tutorial_italian);
		mAvatarImageList.add(R.drawable.tutorial_bakery);
		mAvatarImageList.add(R.drawable.tutorial_fastfood);
		mAvatarImageList.add(R.drawable.tutorial_cafe);
		
		mFoodTutorialImageList = new ArrayList<Integer>();
		// Page images for each mission, in display order: five for cooking, three each for table
		// and chair, and two for interior. Reaching the last index of a list is where the handlers
		// close the popup.
		mFoodTutorialImageList.add(R.drawable.tutorial_1);
		mFoodTutorialImageList.add(R.drawable.tutorial_2);
		mFoodTutorialImageList.add(R.drawable.tutorial_3);
		mFoodTutorialImageList.add(R.drawable.tutorial_4);
		mFoodTutorialImageList.add(R.drawable.tutorial_5);
		
		mTableTutorialImageList = new ArrayList<Integer>();
		mTableTutorialImageList.add(R.drawable.tutorial_6);
		mTableTutorialImageList.add(R.drawable.tutorial_7);
		mTableTutorialImageList.add(R.drawable.tutorial_8);
		
		mChairTutorialImageList = new ArrayList<Integer>();
		mChairTutorialImageList.add(R.drawable.tutorial_9);
		mChairTutorialImageList.add(R.drawable.tutorial_10);
		mChairTutorialImageList.add(R.drawable.tutorial_11);
		
		mInteriorTutorialImageList = new ArrayList<Integer>();
		mInteriorTutorialImageList.add(R.drawable.tutorial_12);
		mInteriorTutorialImageList.add(R.drawable.tutorial_13);
		
		// set picture
		iv_tutorial.setBackgroundResource(mAvatarImageList.get(mRestaurantType));
		// tools
		animationUtil = new AnimationUtil(mMainActivity);
		bg_layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// A tap during typing only clears the flag. The typing task then shows the full
				// string, and the next tap advances.
				if (isTextAnimatede)
				{
					isTextAnimatede = false;
				} else
				{
					if (mMissionID == Tutorial_Cook)
					{
						// Closes only when every string of the current array has been shown and
						// the image is the last one (index 4). Trace with a three-string array:
						// drawPrologueImage types entry 0 and sets the index to 1, and two taps
						// type entries 1 and 2. The next tap sees index 3, resets the index to 0
						// and moves to the next image.
						if (mCurrent_text_page >= mFoodTutorialTextList.length && mCurrent_image_page >= mFoodTutorialImageList.size()-1)
						{
							bg_layout.setClickable(false);
							// Starts the activity's background music when its music setting is on,
							// before the close animation runs.
							if (mMainActivity.getBackgroundMusic())
								mMainActivity.mBackgroundMusic.play();	
							close();
						} else if (mCurrent_text_page < mFoodTutorialTextList.length)
						{
							textAnimation(mFoodTutorialTextList[mCurrent_text_page]);
							mCurrent_text_page++;
						} else
						{
							mCurrent_text_page = 0;
							mCurrent_image_page++;
							drawPrologueImage();
						}
					} else if (mMissionID == Tutorial_Put_Table)
					{
						// These missions show one string per image, so each tap moves to the next
						// image. With three table images, the third tap after opening closes the
						// popup.
						if (mCurrent_image_page >= mTableTutorialImageList.size()-1)
						{
							bg_layout.setClickable(false);
							if (mMainActivity.getBackgroundMusic())
								mMainActivity.mBackgroundMusic.play();	
							close();
						} else
						{
							Log.d(TAG,"Start_TableInterior");
							mCurrent_image_page++;
							drawPrologueImage();
						}
					} else if (mMissionID == Tutorial_Put_Chair)
					{
						if (mCurrent_image_page >= mChairTutorialImageList.size()-1)
						{
							bg_layout.setClickable(false);
							if (mMainActivity.getBackgroundMusic())
								mMainActivity.mBackgroundMusic.play();	
							close();
						} else
						{
							mCurrent_image_page++;
							drawPrologueImage();
						}
					}else if (mMissionID == Rearrange_Interior)
					{
						if (mCurrent_image_page >= mInteriorTutorialImageList.size()-1)
						{
							bg_layout.setClickable(false);
							if (mMainActivity.getBackgroundMusic())
								mMainActivity.mBackgroundMusic.play();	
							close();
						} else
						{
							mCurrent_image_page++;
							drawPrologueImage();
						}
					}

				}

			}
		});

		// Same steps as the background handler. On close both tap targets are disabled.
		ib_right.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isTextAnimatede)
				{
					isTextAnimatede = false;
				} else
				{
					if (mMissionID == Tutorial_Cook)
					{
						if (mCurrent_text_page >= mFoodTutorialTextList.length && mCurrent_image_page >= mFoodTutorialImageList.size()-1)
						{
							ib_right.setClickable(false);
							if (mMainActivity.getBackgroundMusic())
								mMainActivity.mBackgroundMusic.play();	
							close();
						} else if (mCurrent_text_page < mFoodTutorialTextList.length)
						{
							textAnimation(mFoodTutorialTextList[mCurrent_text_page]);
							mCurrent_text_page++;
						} else
						{
							mCurrent_text_page = 0;
							mCurrent_image_page++;
							drawPrologueImage();
						}
					} else if (mMissionID == Tutorial_Put_Table)
					{
						if (mCurrent_image_page >= mTableTutorialImageList.size()-1)
						{
							ib_right.setClickable(false);
							if (mMainActivity.getBackgroundMusic())
								mMainActivity.mBackgroundMusic.play();	
							close();
						} else
						{
							Log.d(TAG,"Start_TableInterior");
							mCurrent_image_page++;
							drawPrologueImage();
						}
					} else if (mMissionID == Tutorial_Put_Chair)
					{
						if (mCurrent_image_page >= mChairTutorialImageList.size()-1)
						{
							ib_right.setClickable(false);
							if (mMainActivity.getBackgroundMusic())
								mMainActivity.mBackgroundMusic.play();	
							close();
						} else
						{
							mCurrent_image_page++;
							drawPrologueImage();
						}
					}
					else if (mMissionID == Rearrange_Interior)
					{
						if (mCurrent_image_page >= mInteriorTutorialImageList.size()-1)
						{
							ib_right.setClickable(false);
							if (mMainActivity.getBackgroundMusic())
								mMainActivity.mBackgroundMusic.play();
							
							close();
						} else
						{
							mCurrent_image_page++;
							drawPrologueImage();
						}
					}

				}

			}
		});
		

		drawPrologueImage();
		startOpenAnimation();
	}
	/**
	 * Disables both tap targets so that no further step runs during the exit, then plays the
	 * slide-out animation through AnimationUtil. It passes the same 29 as the open animation, with
	 * 2 in place of 1.
	 */
	private void close()
	{
		ib_right.setClickable(false);
		bg_layout.setClickable(false);
		final Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_out_totop);
		animationUtil.setUserAnimation(this, animation, 29, 2);
	}

	private void startOpenAnimation()
	{
		final Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_in_fromtop);
		animationUtil.setUserAnimation(this, animation, 29, 1);
	}

	// Loads the text array and background image for the current tutorial page
	private void drawPrologueImage()
	{
		// Called from the constructor and on each image change. It types entry mCurrent_text_page
		// of the newly loaded array; the handlers have reset that index to 0 or never moved it.
		if (mMissionID == Tutorial_Cook)
		{
			if (mCurrent_image_page == 0)
			{
				// Image 0 of the cooking tutorial has one text array per restaurant type: type 3
				// builds tutorial_food_text003. Later pages use the page index instead, so page 2
				// gives tutorial_food_text02.
				String page = "@array/tutorial_food_text00"+String.valueOf(mRestaurantType);
			
				// getIdentifier returns 0 when no such array exists, and getStringArray then
				// throws, so an array must exist for every type and page.
				int resId = this.getResources().getIdentifier(page, "array", mMainActivity.getPackageName());
				mFoodTutorialTextList = this.getResources().getStringArray(resId);
				textAnimation(mFoodTutorialTextList[mCurrent_text_page]);
				bg_layout.setBackgroundResource(mFoodTutorialImageList.get(mCurrent_image_page));
			} else
			{
				String page = "@array/tutorial_food_text0"+String.valueOf(mCurrent_image_page);
				
				int resId = this.getResources().getIdentifier(page, "array", mMainActivity.getPackageName());
				mFoodTutorialTextList = this.getResources().getStringArray(resId);
				textAnimation(mFoodTutorialTextList[mCurrent_text_page]);
				bg_layout.setBackgroundResource(mFoodTutorialImageList.get(mCurrent_image_page));
			}
			// Counts the string just typed, so the next tap types entry 1.
			mCurrent_text_page++;
		}else if (mMissionID == Tutorial_Put_Table)
		{
			// The text index stays 0 for this mission and the next two, so only the first string
			// of each array is shown.
			String page = "@array/tutorial_table_text0"+String.valueOf(mCurrent_image_page);
			int resId = this.getResources().getIdentifier(page, "array", mMainActivity.getPackageName());
			mTableTutorialTextList = this.getResources().getStringArray(resId);
			textAnimation(mTableTutorialTextList[mCurrent_text_page]);
			bg_layout.setBackgroundResource(mTableTutorialImageList.get(mCurrent_image_page));
		}else if (mMissionID == Tutorial_Put_Chair)
		{
			String page = "@array/tutorial_chair_text0"+String.valueOf(mCurrent_image_page);
			int resId = this.getResources().getIdentifier(page, "array", mMainActivity.getPackageName());
			mChairTutorialTextList = this.getResources().getStringArray(resId);
			textAnimation(mChairTutorialTextList[mCurrent_text_page]);
			bg_layout.setBackgroundResource(mChairTutorialImageList.get(mCurrent_image_page));
		}else if (mMissionID == Rearrange_Interior)
		{
			String page = "@array/tutorial_interior_text0"+String.valueOf(mCurrent_image_page);
			int resId = this.getResources().getIdentifier(page, "array", mMainActivity.getPackageName());
			mInteriorTutorialTextList  = this.getResources().getStringArray(resId);
			textAnimation(mInteriorTutorialTextList[mCurrent_text_page]);
			bg_layout.setBackgroundResource(mInteriorTutorialImageList.get(mCurrent_image_page));
		}
	}

	//===================================================================
	// animation
	//===================================================================
	private void textAnimation(final String pStr)
	{
		AsyncTask<String, String, Boolean> unZipTask = new AsyncTask<String, String, Boolean>()
		{
			// Holds the text typed so far. Each call creates a new task, so typing always starts
			// from empty.
			private String tutorial_text = "";
			@Override
			protected void onPreExecute()
			{
				// Set on the UI thread before the loop starts, so a tap that arrives once typing
				// begins counts as a skip.
				isTextAnimatede = true;
			}

			@Override
			protected Boolean doInBackground(final String... params)
			{
				// Appends one character every 50 ms and publishes the prefix, so a 20-character
				// line takes about a second. An empty string skips the loop and leaves the
				// previous text on screen.
				for (int i = 0; i < params[0].length(); i++)
				{
					char char_t = params[0].charAt(i);
					tutorial_text += char_t;
					// a tap during the animation shows the whole text at once
					if (!isTextAnimatede)
					{
						publishProgress(params[0]);
						return true;
					} else
						publishProgress(tutorial_text);

					try
					{
						Thread.sleep(50);
					} catch (InterruptedException e)
					{
						// An interrupted sleep is only logged, and typing continues.
						e.printStackTrace();
					}
				}

				return true;
			}

			@Override
			protected void onProgressUpdate(final String... values)
			{
				// Runs on the UI thread, which is the only place the TextView is updated.
				tv_tutorial_text.setText(values[0]);
			}

			@Override
			protected void onPostExecute(final Boolean result)
			{
				isTextAnimatede = false;
				// Enables both tap targets after every typed string, and this is what first lets
				// the user advance.
				ib_right.setClickable(true);
				bg_layout.setClickable(true);
			}
		};
		unZipTask.execute(pStr);
	}
}
