/*
 * Connects the main activity to the Facebook Android SDK for login, the user's own profile and the
 * friend list. The constructor stores the Facebook object and its async runner in Utility's static
 * fields, calls SessionStore.restore, registers auth and logout listeners, and prepares the login
 * manager; every other method relies on these, so the constructor must run first. fbLogin and
 * fbGetFriend check isSessionValid and start login when the session is invalid. Replies come back
 * through listener classes: UserRequestListener caches the name and picture and passes the name to
 * the application, and FriendsRequestListener hands the raw friends JSON to the activity's popup
 * on the UI thread.
 */
package com.rentevo.restaurant.glo.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.rentevo.restaurant.glo.GoldenMenuApplication;
import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAPIs
{
	public static final String TAG = "FacebookApi";
	
	/**
	 * Kept alongside mMainActivity so that toasts and resource lookups can use the plain Activity
	 * type.
	 */
	private Activity mActivity;
	private MainActivity mMainActivity;
	private Handler mHandler;
	
	private FbLoginManager fbLoginManager;
	
	/**
	 * Stay empty until UserRequestListener parses a 'me' reply; the two getters return whatever is
	 * cached at the moment they are called.
	 */
	private String mMyName = "";
	private String mMyPictureUrl = "";
	
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	/**
	 * Request code handed to the login manager for the authorize activity result.
	 */
	public static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
    public static final int PICK_EXISTING_PHOTO_RESULT_CODE = 1;
    
	/**
	 * Created anew by each fbGetFriend call that finds a valid session, and dismissed by
	 * FriendsRequestListener on success or on a Facebook error.
	 */
	private ProgressDialog mSpinner;
	
	String[] main_items = { "Update Status", "App Requests", "Get Friends",
			"Upload Photo", "Place Check-in", "Run FQL Query",
			"Graph API Explorer", "Token Refresh" };
	
	/**
	 * Permission list handed to the login manager's init method.
	 */
	String[] permissions =  {
            "offline_access",
            "publish_stream",
            "user_photos",
            "publish_checkins",
            "photo_upload" };
	
	
	private ProgressDialog dialog;
	
	public FacebookAPIs(Activity activity)
	{
		mActivity = activity;
		// The constructor casts its argument, so callers must pass a MainActivity or a
		// ClassCastException is thrown here.
		mMainActivity = (MainActivity)activity;
		
		// With a null APP_ID only an alert is shown, and the handler, the SDK objects and the
		// login manager are all left unset.
		if (APP_ID == null) {
			Util.showAlert(mActivity, 
					mMainActivity.getResources().getString(R.string.facebookapis_toast_msg_warning), 
					mMainActivity.getResources().getString(R.string.facebookapis_toast_msg_not_exist_id));
		} else {
			// A Handler created this way is bound to the constructing thread's looper;
			// UserRequestListener posts to it.
			mHandler = new Handler();
			
            // The SDK objects go into static fields, so ScreenShotPopup and other classes share
            // this session and runner, and a second FacebookAPIs would replace them.
            Utility.mFacebook = new Facebook(APP_ID);
            Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
            
            
            SessionStore.restore(Utility.mFacebook, activity);
            // After each successful authorization, FbAPIsAuthListener calls requestUserData.
            SessionEvents.addAuthListener(new FbAPIsAuthListener());
            SessionEvents.addLogoutListener(new FbAPIsLogoutListener());
			
			fbLoginManager = new FbLoginManager();
			fbLoginManager.init(activity, AUTHORIZE_ACTIVITY_RESULT_CODE, Utility.mFacebook, permissions);
		}
	}

	/**
	 * With a valid session this only refreshes the cached name and picture; otherwise it starts
	 * login, and the auth listener fetches the profile once login succeeds.
	 */
	public void fbLogin()
	{
		
		if(Utility.mFacebook.isSessionValid())
		{
			requestUserData();
		}
		else
		{
			fbLoginManager.login();
		}
	}

	public void fbLogout()
	{
		fbLoginManager.logout();	
	}
	/**
	 * Without a valid session this only starts login and returns, so the friend list needs a
	 * second call after login succeeds.
	 */
	public void fbGetFriend()
	{
		
		if(!Utility.mFacebook.isSessionValid())
		{
			fbLoginManager.login();
		} 
		else
		{
			// The spinner is shown before the async request goes out, so it covers the whole wait
			// until a listener dismisses it.
			mSpinner = new ProgressDialog(mMainActivity);
			mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mSpinner.setMessage("Loading...");
			
			mSpinner.show();
			
			Bundle params = new Bundle();
			// Asks only for these fields; the reply is passed on unparsed to
			// openFacebookFriendPopup.
			params.putString("fields", "installed, name, picture");
			Utility.mAsyncRunner.request("me/friends", params, new FriendsRequestListener());
		}
	}
	
	/**
	 * Sends the request asynchronously and returns at once, so right after this call getMyFbName
	 * and getMyFbPicUrl may still return the old or empty values.
	 */
	public void requestUserData()
	{
		Bundle params = new Bundle();
		params.putString("fields", "name, picture");
		Utility.mAsyncRunner.request("me", params, new UserRequestListener());
	}
	
	public String getMyFbName()
	{
		return this.mMyName;
	}
	
	public  String getMyFbPicUrl()
	{
		return this.mMyPictureUrl;
	}
	
	public class FbAPIsAuthListener implements SessionEvents.AuthListener {

        @Override
        public void onAuthSucceed() {
        	Log.d(TAG, "onAuthSucceed");
            requestUserData();
        }

        @Override
        public void onAuthFail(String error) {
        	Log.d(TAG, "onAuthFail");
        }
    }
	
    /**
     * Both callbacks are empty, so a logout leaves the cached name, picture and Utility.userUID in
     * place.
     */
    public class FbAPIsLogoutListener implements SessionEvents.LogoutListener {
        @Override
        public void onLogoutBegin() {
        	
        }
        
        @Override
        public void onLogoutFinish() {
        }
    }

    /**
     * Fields are read in the order picture, name, id. A JSONException on a later field therefore
     * leaves the earlier fields already updated and skips the update to the application.
     */
    public class UserRequestListener extends BaseRequestListener {

        @Override
        public void onComplete(final String response, final Object state) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                
                mMyPictureUrl = jsonObject.getString("picture");
                mMyName = jsonObject.getString("name");
                // The user id is kept in a static field that other classes can read.
                Utility.userUID = jsonObject.getString("id");
                
                ((GoldenMenuApplication)mMainActivity.getApplicationContext()).setFacebookMyName(mMyName);
                
                mHandler.post(new Runnable() {
                	public void run() 
                	{
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Dismisses the spinner from fbGetFriend, then on the UI thread refreshes the profile and
     * opens the friend popup with the raw JSON and the source label 'graph'.
     */
    public class FriendsRequestListener extends BaseRequestListener {

        @Override
        public void onComplete(final String response, final Object state) {
            mSpinner.dismiss();
            
            mMainActivity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				requestUserData();
    				mMainActivity.openFacebookFriendPopup(response, "graph");
    			}
    		});
        }
        
        /**
         * On a Graph error the spinner is dismissed and a long toast reports the failure, shown
         * from the UI thread.
         */
        public void onFacebookError(FacebookError e) 
        {
        	mSpinner.dismiss();
        	
        	mMainActivity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				Toast toast = Toast.makeText(mActivity.getApplicationContext(), 
    						mActivity.getResources().getString(R.string.facebook_friendlist_get_fail), 
    						Toast.LENGTH_LONG);
    				toast.show();
    			}
    		});
        } 
    }
}
