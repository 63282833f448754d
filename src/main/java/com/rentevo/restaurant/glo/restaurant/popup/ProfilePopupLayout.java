/*
 * Builds and runs the profile popup: it inflates its layout, fills it from the restaurant info and
 * HUD of the main activity, and lets the user pick one of four avatars or rename the restaurant.
 * The constructor does all setup, finds every view, wires the click handlers and starts the
 * slide-in animation, so the popup is live once it is constructed. The rename request runs on a
 * plain worker thread that posts its outcome back with runOnUiThread. The friend count is loaded
 * by an AsyncTask that hands the number to the UI through publishProgress. The close button plays
 * the slide-out animation through the shared AnimationUtil.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevo.restaurant.glo.GoldenMenuApplication;
import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.MainActivity.SoundType;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.api.GoldenMenuApiResponse;
import com.rentevo.restaurant.glo.localdb.RestaurantInfo;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.util.AnimationUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;


public class ProfilePopupLayout extends LinearLayout{
	
	private static final String TAG = "ProfilePopup";
	
	private MainActivity mMainActivity = null;
	private Hall mHall;
	
	private LinearLayout profileBG;
	
	private ImageView profileMainPhoto;
	private ImageView profileAvatar00, profileAvatar01, profileAvatar02, profileAvatar03;
	private ImageButton profileCloseBt;
	private ImageButton profileChangeBt;
	private ImageView profileHatPhoto ;
	
	private EditText profileInputId;
	private TextView profileFoodMasterId;
	private TextView level,exp;
	private TextView popular,friend,satisfaction;
	
	/**
	 * Holds the last rename input with all spaces removed; each tap on the change button
	 * overwrites it.
	 */
	String data=null;
	
	/**
	 * Shared by both network helpers, which are only called from background threads (the rename
	 * thread and the friend-count task).
	 */
	private GoldenMenuApiRequest webServer = null;
	
	/**
	 * Read once in the constructor, so the avatar, grade and friend-count lookups all use the info
	 * as it was when the popup opened.
	 */
	private RestaurantInfo mRestaurantInfo = null;
	private AnimationUtil animationUtil = null;
	
    /**
     * The hall must be assigned before mMainActivity is read from it, and the layout must be
     * inflated before any findViewById call below.
     */
    public ProfilePopupLayout(Hall pHall) {
        super(pHall.getMainActivity());      
        this.mHall = pHall;
        
        mMainActivity = mHall.getMainActivity();
        
        String infService = 	Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(infService);
		// Passing this with attachToRoot true puts the inflated views under this layout, which is
		// what lets the later findViewById calls find them.
		inflater.inflate(R.layout.profile_popup, this, true);
		
		webServer = new GoldenMenuApiRequest();
		
		animationUtil = new AnimationUtil(mMainActivity);
		
		mRestaurantInfo = mHall.getMainActivity().getRestaurantInfo();
		
		profileBG = (LinearLayout) findViewById(R.id.Profile_Bg); 
		profileBG.requestFocus();

		profileMainPhoto = (ImageView) findViewById(R.id.Profile_Main);
		profileAvatar00 = (ImageView) findViewById(R.id.Profile_Avatar_00); 
		profileAvatar01 = (ImageView) findViewById(R.id.Profile_Avatar_01);
		profileAvatar02 = (ImageView) findViewById(R.id.Profile_Avatar_02);
		profileAvatar03 = (ImageView) findViewById(R.id.Profile_Avatar_03);
		
		profileHatPhoto = (ImageView) findViewById(R.id.Profile_HatIcon);
		profileFoodMasterId = (TextView) findViewById(R.id.Profile_FoodMaster_Id);		
		// Runs only after the hat icon and food-master text views are found, because it writes to
		// both.
		applyCookLicenseImageAndText();	
		
		profileChangeBt = (ImageButton) findViewById(R.id.Profile_Change_Bt);
		
		// Maps the stored avatar code to the same drawable the matching avatar button uses; any
		// unrecognised code falls back to the first photo.
		if(mRestaurantInfo.avatar_name.equals("0000")){
			profileMainPhoto.setImageResource(R.drawable.profile_photo1);
	        
		}else if(mRestaurantInfo.avatar_name.equals("0001")){						
			profileMainPhoto.setImageResource(R.drawable.profile_photo2);
	        
		}else if(mRestaurantInfo.avatar_name.equals("0002")){
			profileMainPhoto.setImageResource(R.drawable.profile_photo3);
	        
		}else if(mRestaurantInfo.avatar_name.equals("0003")){
			profileMainPhoto.setImageResource(R.drawable.profile_photo4);
	        
		}else{
			profileMainPhoto.setImageResource(R.drawable.profile_photo1);
	        
		}
		
		profileCloseBt = (ImageButton) findViewById(R.id.Profile_Close_Bt);
		profileCloseBt.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				mMainActivity.playSound(SoundType.PopupsCloseSound);
				// Disabling the button means further taps are ignored while the slide-out
				// animation plays.
				profileCloseBt.setClickable(false);
				close();				
			}
		});
		
		profileInputId = (EditText) findViewById(R.id.Profile_Change_Id);
		profileInputId.setHint(mMainActivity.getRestaurantInfo().name);
		profileChangeBt.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				mMainActivity.playSound(SoundType.ButtonSound);
				
				// Every space is removed, not just the ends, so "My Cafe" is sent as "MyCafe";
				// input made only of spaces becomes empty and is rejected with a toast.
				data=profileInputId.getText().toString().replace(" ", "");				
				if (data.equals("")) {
					Toast.makeText(mMainActivity, getResources().getString(R.string.profile_popup_text_enter_restaurant), Toast.LENGTH_SHORT).show();
					return;
				}
				// A final copy is needed for the inner runnables, and it keeps the name this
				// request sends even if another tap rewrites data.
				final String name = data;
				
				// The request runs on a worker thread; its result is shown on the UI thread.
				new Thread(new Runnable() {
					public void run() {
						final String result = requestChangeRestaurantName(mMainActivity.getRestaurantInfo().restaurant_id, name);
						mMainActivity.runOnUiThread(new Runnable() {
							public void run() {
								// "OK" clears the field, updates the HUD title and makes that
								// title the new hint; "timeout" shows the network-failure message;
								// any other result, "fail" included, shows the change-failed
								// message.
								if (result.equals("OK")) {
									profileInputId.setText("");
									mMainActivity.getHUD().setTitle(name);
									profileInputId.setHint(mMainActivity.getHUD().getTitle());					
									Toast.makeText(mMainActivity, getResources().getString(R.string.profile_popup_text_changed), Toast.LENGTH_SHORT).show();
					
								} else if (result.equals("timeout")) {
									Toast.makeText(mMainActivity, getResources().getString(R.string.profile_popup_text_network_fail), Toast.LENGTH_SHORT).show(); 
								} else {
									Toast.makeText(mMainActivity, getResources().getString(R.string.profile_popup_text_change_fail), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).start();
			}
		});
		
		ArrayList<ImageView> profileRatingStars = new ArrayList<ImageView>();
		profileRatingStars.add((ImageView)findViewById(R.id.Profile_RatingStar01));
		profileRatingStars.add((ImageView)findViewById(R.id.Profile_RatingStar02));
		profileRatingStars.add((ImageView)findViewById(R.id.Profile_RatingStar03));
		profileRatingStars.add((ImageView)findViewById(R.id.Profile_RatingStar04));
		profileRatingStars.add((ImageView)findViewById(R.id.Profile_RatingStar05));
		
		// Turns on as many of the five star views as the restaurant grade.
		setRestaurantGrade(profileRatingStars);
		
		level = (TextView) findViewById(R.id.Level);
		level.setText(String.valueOf(mMainActivity.getHUD().getLevel()));
		
		exp = (TextView) findViewById(R.id.Exp);
		// The HUD returns the text that is shown as is, with no String.valueOf conversion as for
		// level.
		exp.setText(mMainActivity.getHUD().getExpeienceToNextLevel());
		
		popular = (TextView) findViewById(R.id.Popular);
		ArrayList<ImageView> profilePopulartys = new ArrayList<ImageView>();
		profilePopulartys.add((ImageView)findViewById(R.id.Profile_Repute01));
		profilePopulartys.add((ImageView)findViewById(R.id.Profile_Repute02));
		profilePopulartys.add((ImageView)findViewById(R.id.Profile_Repute03));
		profilePopulartys.add((ImageView)findViewById(R.id.Profile_Repute04));

		// Fills the popularity number and turns on that many of the four repute icons.
		setPopularty(profilePopulartys);
		
		friend = (TextView) findViewById(R.id.Friend);
		
		satisfaction = (TextView) findViewById(R.id.Satisfaction);
		satisfaction.setText(String.valueOf(mMainActivity.getHUD().getSatisfaction()));
		
		// Each of the four avatar handlers shows its photo, then passes the same code ("0000" to
		// "0003") to the HUD profile button, the current hall's avatar textures and the HUD avatar
		// name.
		profileAvatar00.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {				
				mMainActivity.playSound(SoundType.ButtonSound);
				profileMainPhoto.setImageResource(R.drawable.profile_photo1);
				mMainActivity.getHUD().setProfileButton("0000");  
				mMainActivity.getCurrentHall().changeAvatarTextureRegions("0000");
				mMainActivity.getHUD().setAvatarNameRoot("0000");  
			}
		});	
		
		profileAvatar01.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {				
				mMainActivity.playSound(SoundType.ButtonSound);
				profileMainPhoto.setImageResource(R.drawable.profile_photo2);
				mMainActivity.getHUD().setProfileButton("0001");  
				mMainActivity.getCurrentHall().changeAvatarTextureRegions("0001");
				mMainActivity.getHUD().setAvatarNameRoot("0001");  
			}
		});	
		
		profileAvatar02.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {			
				mMainActivity.playSound(SoundType.ButtonSound);
				profileMainPhoto.setImageResource(R.drawable.profile_photo3);
				mMainActivity.getHUD().setProfileButton("0002");
				mMainActivity.getCurrentHall().changeAvatarTextureRegions("0002");
				mMainActivity.getHUD().setAvatarNameRoot("0002");
			}
		});	
		
		profileAvatar03.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				mMainActivity.playSound(SoundType.ButtonSound);
				profileMainPhoto.setImageResource(R.drawable.profile_photo4);
				mMainActivity.getHUD().setProfileButton("0003");
				mMainActivity.getCurrentHall().changeAvatarTextureRegions("0003");
				mMainActivity.getHUD().setAvatarNameRoot("0003");
			}
		});	
		
		FriendTotalCountLoadTask friendTotalCountLoadTask = new FriendTotalCountLoadTask();
		// The count arrives later through onProgressUpdate, so the friend text stays as the layout
		// set it until the request finishes.
		friendTotalCountLoadTask.execute(new String[] { String.valueOf(mRestaurantInfo.restaurant_id) });
		
		
		// Started last, once all views are filled and wired.
		startOpenAnimation();
    }
    
    
    /**
     * Called only from onProgressUpdate, so it runs on the UI thread.
     */
    private void setFriendSize(int friendSize) {
    	friend.setText(""+friendSize);
    }
    
    
    private void close() {
    	Animation animation = AnimationUtils.loadAnimation(mMainActivity,R.anim.translate_out_tobottom);
		// Uses the same helper as the open animation but passes 2 where opening passes 1.
		animationUtil.setUserAnimation(this, animation, 5, 2);
    	
	}
	
	private void startOpenAnimation() {
		Animation animation = AnimationUtils.loadAnimation(mMainActivity,R.anim.translate_in_frombottom);
		animationUtil.setUserAnimation(this, animation, 5, 1);
	}
    
    
    /**
     * Runs on the worker thread started by the change button; it blocks on the HTTP call and
     * returns "timeout", "fail" or the result parsed from the response.
     */
    private String requestChangeRestaurantName(int restaurantId, String restaurantName) {
		HttpRequestBase request_change_restaurant_name;
		String response_change_restaurant_name;

		try {
			request_change_restaurant_name = webServer.getRequestForChangeRestaurantName(restaurantId, restaurantName);
			response_change_restaurant_name = webServer.httpRequest(request_change_restaurant_name);			
			// A "timeout" response string is passed straight back without parsing.
			if(response_change_restaurant_name.equals("timeout")) {
				return "timeout";
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "fail";
		} catch (IOException e) {
			e.printStackTrace();
			return "fail";
		}

		// The response is parsed only when the request completed with no exception and did not
		// time out.
		GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse((GoldenMenuApplication) getContext().getApplicationContext(), response_change_restaurant_name);

		return xmlParser.reqeustResult();
	}
    
    /**
     * Blocks on the network, so it is only called from doInBackground.
     */
    private int getFriendTotalCount(String restautrantId) {
		HttpRequestBase request_friend_total_count;
		String response_friend_total_count = "";
		int friendTotalCount = 0;

		try {
			request_friend_total_count = webServer.getRequestForFriendTotalCount(restautrantId);
			response_friend_total_count = webServer.httpRequest(request_friend_total_count);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse((GoldenMenuApplication) getContext().getApplicationContext(), response_friend_total_count);
		// The count stays 0 unless the parsed result is "OK".
		if (xmlParser.reqeustResult().equals("OK")) {
			friendTotalCount = xmlParser.getFriendTotalCount();
		}

		return friendTotalCount;
	}
    
    /**
     * Gets the count in the background and passes it to the UI thread through publishProgress; its
     * Boolean result is always true.
     */
    private class FriendTotalCountLoadTask extends AsyncTask<String, Integer, Boolean> {
		
		private String restaurantId = "";
		
		@Override
		protected Boolean doInBackground(String... params) {
						
			restaurantId = params[0];
			int totalCount = getFriendTotalCount(restaurantId);
			
			// publishProgress is what moves the count onto the UI thread, where onProgressUpdate
			// writes it into the friend text.
			publishProgress(totalCount);
						
			return true;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			setFriendSize(values[0]);
			
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
		}
	}
    
    private GoldenMenuApplication getApplication() {
		
		return null;
	}

	/**
	 * Star views above the grade keep the visibility set by the layout; with five views in the
	 * list, a grade of 3 turns on stars one to three, and the grade is expected to lie between 0
	 * and 5.
	 */
	private void setRestaurantGrade(ArrayList<ImageView> pProfileRatingStars) {		
		int grade = mMainActivity.getRestaurantInfo().restaurant_grade;

		for (int i = 0; i < grade; i++) {
			pProfileRatingStars.get(i).setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Popularity both fills the number text and sets how many of the four icons are turned on, so
	 * it is expected to lie between 0 and 4; for example, 2 shows "2" and turns on the first two
	 * icons.
	 */
	private void setPopularty(ArrayList<ImageView> pProfilePopulartys) {
						
		int popularity = mMainActivity.getHUD().getMyPopularityLevel();
		popular.setText(""+popularity);
		
		for (int i = 0; i < popularity; i++) {
			
			pProfilePopulartys.get(i).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Chooses one of five hat icons by the master count: below 10 is icon 1, 10 to 19 is icon 2,
	 * 20 to 34 is icon 3, then icon 4 until the count reaches the HUD total for the restaurant
	 * type, and icon 5 from then on; for example, 40 against a total of 50 gives icon 4.
	 */
	public void applyCookLicenseImageAndText(){
		
		int masterCount = mMainActivity.getHUD().getCookMasterCount();
		

		if (masterCount < 10) {
			profileHatPhoto.setBackgroundResource(R.drawable.chef_hat_icon1);
		} else if (masterCount < 20) {
			profileHatPhoto.setBackgroundResource(R.drawable.chef_hat_icon2);
		} else if (masterCount < 35) {
			profileHatPhoto.setBackgroundResource(R.drawable.chef_hat_icon3);
		} else if (masterCount < mMainActivity.getHUD().getTotalCookCountByRestaurantType()) {
			profileHatPhoto.setBackgroundResource(R.drawable.chef_hat_icon4);
		} else {
			profileHatPhoto.setBackgroundResource(R.drawable.chef_hat_icon5);
		}

		// The license text is looked up with the same master count used to choose the hat icon.
		profileFoodMasterId
				.setText(mMainActivity.getHUD().getCookLicense().getCookLicenseAtLevel(masterCount));
	}

	
}
