/*
 * Builds the settings popup from the setting_popup layout and draws five on/off toggles from the
 * Hall context's SettingsElement. Each tap flips a flag in that element and swaps the button
 * image. The music and sound-effect toggles also update MainActivity at once, and the push-message
 * toggle also updates GvDataManager. The Facebook button starts a login or logout, and a
 * SessionListener registered in the constructor updates the button's image when the result comes
 * in. The close button copies three flags into the application, starts a background save task with
 * a 30-second cancel timer, unregisters the listener and slides the popup out.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.restaurant.glo.GoldenMenuApplication;
import com.rentevo.restaurant.glo.LoginManager;
import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.context.SettingsElement;
import com.rentevo.restaurant.glo.facebook.SessionEvents;
import com.rentevo.restaurant.glo.facebook.Utility;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.util.AnimationUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SettingPopupLayout extends LinearLayout{
	private static final String TAG = "SettingPopupLayout";
	
	private MainActivity mMainActivity = null;
	private Context context = null;

	private ScrollView settingLeftScrollView = null;
	private ScrollView settingRightScrollView = null;
	private ImageButton settingCloseBtn = null;
	
	private ImageButton settingBgmBtn = null;    //배경음악 On Off
	private ImageButton settingCookBtn = null;   //만복알림 On Off
	private ImageButton settingSoundBtn = null;  //효과음 On Off
	private ImageButton settingGiftBtn = null;    //선물알림 On Off
	private ImageButton settingMsgBtn = null;    //친구 메세지 알림 On Off
	private ImageButton facebookLogInBtn= null; //페이스북 로그인/로그아웃
	
	protected int mSettingId = 0;
	private AnimationUtil animationUtil = null;
	
	private Hall mHall;
	private SessionListener mSessionListener = new SessionListener();

	//페이스북 로그인 버튼 클릭시 
	private boolean mFacebookLogInBtnClick = false;
	
	/**
	 * Toggles change the object returned by getSettingsElement in place; this class keeps no
	 * separate copy of the flags.
	 */
	protected SettingsElement mSettingInfo;
	
	public SettingPopupLayout(Context context, Hall pHall) {
		super(context);		
		mHall = pHall;
		mMainActivity = mHall.getMainActivity();
		this.context = context;
		
		// This must be read before the initial toggle images below, which all read its flags.
		mSettingInfo = mHall.getGmContext().getSettingsElement();
		
		final String infService = Context.LAYOUT_INFLATER_SERVICE;  
		final LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);
		li.inflate(R.layout.setting_popup, this, true);

		animationUtil = new AnimationUtil(mMainActivity);
		
		settingBgmBtn = (ImageButton)findViewById(R.id.Setting_Bgm_Button);
		settingCookBtn = (ImageButton)findViewById(R.id.Setting_Cook_Button);
		settingSoundBtn = (ImageButton)findViewById(R.id.Setting_Sound_Button);
		settingGiftBtn = (ImageButton)findViewById(R.id.Setting_Gift_Button);
		settingMsgBtn = (ImageButton)findViewById(R.id.Setting_Msg_Button);
		
		settingCloseBtn = (ImageButton)findViewById(R.id.Setting_Close_Btn);
		facebookLogInBtn = (ImageButton)findViewById(R.id.Setting_Facebook_Button);
		
		// This sets only the starting image; later changes come from SessionListener, and only
		// after this popup's own button was tapped.
		if(Utility.mFacebook.isSessionValid()){
			facebookLogInBtn.setBackgroundResource( R.drawable.logout_button );
		}else{
			facebookLogInBtn.setBackgroundResource(R.drawable.login_button);
		}
		// The same listener object serves both events; the only place it is removed is the close
		// button handler.
		SessionEvents.addAuthListener(mSessionListener);		// 페이스북 로그인
		SessionEvents.addLogoutListener(mSessionListener);	// 페이스북 로그아웃
		
		// Each toggle starts from its stored flag: true shows setting_on and false shows
		// setting_off.
		if(mSettingInfo.background_music)settingBgmBtn.setImageResource(R.drawable.setting_on);
		else settingBgmBtn.setImageResource(R.drawable.setting_off);
		
		if(mSettingInfo.food_completion)settingCookBtn.setImageResource(R.drawable.setting_on);
		else settingCookBtn.setImageResource(R.drawable.setting_off);
		
		if(mSettingInfo.sound_effect)settingSoundBtn.setImageResource(R.drawable.setting_on);
		else settingSoundBtn.setImageResource(R.drawable.setting_off);
		
		if(mSettingInfo.gift_notification)settingGiftBtn.setImageResource(R.drawable.setting_on);
		else settingGiftBtn.setImageResource(R.drawable.setting_off);
		
		if(mSettingInfo.message_notification)settingMsgBtn.setImageResource(R.drawable.setting_on);
		else settingMsgBtn.setImageResource(R.drawable.setting_off);
		
		//배경음악
		settingBgmBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// The off branch pauses playback and plays no click. The on branch enables music
				// in MainActivity before resuming it, then plays the click sound.
				if(mSettingInfo.background_music == true){
					settingBgmBtn.setImageResource(R.drawable.setting_off);				
					mMainActivity.pauseBackgroundMusic();
					mSettingInfo.background_music = false;
					mMainActivity.setBackgroundMusic(false);
				}else{				
					mMainActivity.setBackgroundMusic(true);
					mSettingInfo.background_music = true;
					
					settingBgmBtn.setImageResource(R.drawable.setting_on);
					mMainActivity.resumeBackgroundMusic();
					mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				}
			}			
		});
		
		//만복알림
		settingCookBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// Unlike the music and sound toggles, this one plays the click sound before the
				// flag changes, in both branches.
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				if(mSettingInfo.food_completion == true){
					settingCookBtn.setImageResource(R.drawable.setting_off);
					mSettingInfo.food_completion = false;
				}else{
					mSettingInfo.food_completion = true;
					settingCookBtn.setImageResource(R.drawable.setting_on);
				}
			}		
		});
		
		//효과음
		settingSoundBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// Turning effects off plays no click sound. Turning them on plays the click only
				// after setSoundEffect(true).
				if(mSettingInfo.sound_effect == true){
					settingSoundBtn.setImageResource(R.drawable.setting_off);
					mSettingInfo.sound_effect = false;
					
					mMainActivity.setSoundEffect(false);
				}
				else {
					mMainActivity.setSoundEffect(true);
					mSettingInfo.sound_effect = true;
					settingSoundBtn.setImageResource(R.drawable.setting_on);
					mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				}
			}		
		});
		
		//선물알림
		settingGiftBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				
				if(mSettingInfo.gift_notification == true){
					settingGiftBtn.setImageResource(R.drawable.setting_off);
					mSettingInfo.gift_notification = false;
				} else {
					mSettingInfo.gift_notification = true;
					settingGiftBtn.setImageResource(R.drawable.setting_on);
				}
			}		
		});
		
		//페이스북 로그인
		facebookLogInBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				// The flag marks the next auth or logout event as coming from this button, so
				// SessionListener reacts to it; the image is not changed here.
				mFacebookLogInBtnClick = true;
				// A valid session means the tap logs out; otherwise it logs in.
				if(Utility.mFacebook.isSessionValid()){
					MainActivity.mFacebookApi.fbLogout(); // 페이스북 로그아웃
				}else{
					MainActivity.mFacebookApi.fbLogin();	  // 페이스북 로그인 
				}
			}				
		});
		
		//푸시메시지 on/off
		settingMsgBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				// Besides the local flag, GvDataManager is told whether the user accepts C2DM push
				// messages, with the activity passed as context.
				if(mSettingInfo.message_notification == true){
					settingMsgBtn.setImageResource(R.drawable.setting_off);
					mSettingInfo.message_notification = false;
					GvDataManager.shared().setUserAcceptC2dm(mMainActivity, false);
				}else{
					mSettingInfo.message_notification = true;
					settingMsgBtn.setImageResource(R.drawable.setting_on);
					GvDataManager.shared().setUserAcceptC2dm(mMainActivity, true);
				}				
			}		
		});
		
		
		//popup close button
		settingCloseBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				mMainActivity.playSound(MainActivity.SoundType.PopupsCloseSound);
				SaveContextTask saveContextTask = null;
				
				// This makes the button unclickable so repeated taps cannot start more save tasks
				// while the slide-out plays. Only the food, gift and message flags are copied into
				// the application below; music and sound effects were already pushed to
				// MainActivity on each toggle.
				settingCloseBtn.setClickable(false);
				//게임 세팅을 글로벌에 리프레쉬
				((GoldenMenuApplication)mMainActivity.getApplicationContext()).setSettingElementFoodCompletion(mSettingInfo.food_completion);
				((GoldenMenuApplication)mMainActivity.getApplicationContext()).setSettingElementGiftNotification(mSettingInfo.gift_notification);
				((GoldenMenuApplication)mMainActivity.getApplicationContext()).setSettingElementMsgNotification(mSettingInfo.message_notification);
				
				// The argument 0 is passed to doInBackground, which ignores its parameters.
				saveContextTask = new SaveContextTask();
				saveContextTask.execute(0);
				
				// This is a one-shot timer that fires after 30 * 1000 = 30000 ms. If the save task
				// has not been cancelled by then, it cancels it with interrupt, then cancels the
				// timer itself.
				final Timer timer = new Timer();
				final SaveContextTask t = saveContextTask;
				
				TimerTask tt = new TimerTask(){
					public void run(){
						//30초 후 저장 작업이 끝나지 않았으면 취소
						if(t != null){
							if(!t.isCancelled()){
								t.cancel(true);
							}
						}
						timer.cancel();
					}
				};				
				timer.schedule(tt, (30 * 1000));
				// The listeners are removed before the popup slides out, so later Facebook events
				// no longer reach this popup's button.
				SessionEvents.removeAuthListener(mSessionListener);
				SessionEvents.removeLogoutListener(mSessionListener);
				close();
			}			
		});	
		startOpenAnimation();
	}
	
	//닫기
	private void close(){
		// This is the same as startOpenAnimation except for the slide-to-right resource and a last
		// argument of 2 instead of 1; this view is handed to AnimationUtil along with the
		// animation.
		Animation anim = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_out_toright);
		animationUtil.setUserAnimation(this, anim, 12, 2);
	}
	
	private void startOpenAnimation(){				
		Animation anim = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_in_fromright);
		animationUtil.setUserAnimation(this, anim, 12, 1);		
	}
	
	/**
	 * Reacts to session results only when mFacebookLogInBtnClick is set, so logins or logouts
	 * started elsewhere leave this button's image alone.
	 */
	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {
		public void onAuthSucceed() {
			// After a login from this button, the flag is cleared, the button shows the logout
			// image and user data is requested.
			if(mFacebookLogInBtnClick){
				mFacebookLogInBtnClick = false;
				facebookLogInBtn.setBackgroundResource( R.drawable.logout_button );
				MainActivity.mFacebookApi.requestUserData();

			}
		}

		public void onAuthFail(String error) {
			// A failed login clears the flag and keeps the login image, so a later event that did
			// not come from this button is ignored.
			mFacebookLogInBtnClick = false;
		}

		/**
		 * Nothing happens when a logout begins; the image changes only in onLogoutFinish.
		 */
		public void onLogoutBegin() {
		}

		/**
		 * This mirrors onAuthSucceed: after a logout from this button, the flag is cleared and the
		 * login image comes back.
		 */
		public void onLogoutFinish() {
			if(mFacebookLogInBtnClick){
				mFacebookLogInBtnClick = false;
				facebookLogInBtn.setBackgroundResource(R.drawable.login_button);
			}
		}
	}
	
	/**
	 * Runs LoginManager.rsLogout off the UI thread with the activity's restaurant info and hall.
	 * It has no onPostExecute, so finishing changes nothing on screen, and the close handler's
	 * timer may cancel it after 30 seconds.
	 */
	private class SaveContextTask extends AsyncTask<Integer, Integer, Void>
	{
		
		@Override
		protected Void doInBackground(Integer... params)
		{
			LoginManager loginManager = new LoginManager((GoldenMenuApplication)mMainActivity.getApplicationContext(), mMainActivity);
			loginManager.rsLogout(mMainActivity.getRestaurantInfo(), mMainActivity.getMyHall());
			
			return null;
		}
	}
			
}
