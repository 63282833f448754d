/*
 * Lets the user name a restaurant and either register a new one or reset an existing one on the
 * server, then opens MainActivity. The restaurant picture and type come from the launching intent.
 * The OK button runs ResetTask when the "initialize" extra is true and RegistTask otherwise. Both
 * tasks send an API request on a background thread, parse the reply, check the local DB state,
 * then start MainActivity with the profile bundle and context body and finish. The tasks change
 * the UI only through the runOnUiThread helpers at the end of the class. A Flurry session is
 * opened in onStart and closed in onStop.
 */
package com.rentevo.restaurant.glo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.api.GoldenMenuApiResponse;
import com.rentevo.restaurant.glo.localdb.FoodInfo;
import com.rentevo.restaurant.glo.localdb.GmContextInfo;
import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.localdb.MissionInfo;
import com.rentevo.restaurant.glo.restaurant.popup.InitializeWarningPopup;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;

public class RestaurantEdit extends Activity {
	private final static String TAG = "RestaurantEdit";

	private ImageView	  iv_selected_restaurant = null;
	private EditText	  et_restaurant_name	 = null;
	private ImageButton   ib_ok					 = null;
	private ImageButton   ib_back				 = null;
	private ImageButton   ib_tutorial_ok		 = null;
	private LinearLayout  ll_tutorial			 = null;
	private LinearLayout  ll_progressBar		 = null;
	
	/**
	 * mInitialize picks reset or register when OK is pressed; mRestaurantId is sent only in the
	 * reset request.
	 */
	private boolean mInitialize;
	private int mRestaurantId;
	
    private InitializeWarningPopup mInitializeWarningPopup	= null;
	
	private ViewGroup.LayoutParams layoutParams	= null;
	
	int selected_restaurant_index = 0;
	int selected_restaurant_type  = 0;
	int foodType = 0;
	
	ArrayList<FoodInfo> foodInfoArray 	= null;
	ArrayList<InteriorInfo> interiorInfoArray = null;
	
    Integer[] mImageIds = {
            R.drawable.restauran_s_korean,
            R.drawable.restauran_s_italian,
            R.drawable.restauran_s_fastfood,
            R.drawable.restauran_s_cafe,
            R.drawable.restauran_s_japanesen,
            R.drawable.restauran_s_chinese,
            R.drawable.restauran_s_snack,
            R.drawable.restauran_s_bakery,
    };
    
    @Override  
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.restaurant_edit);
        
        // FullScreen Flag 설정
        getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);

        
    	iv_selected_restaurant 	= (ImageView) findViewById(R.id.IV_RESTAURANT);
    	et_restaurant_name 		= (EditText)  findViewById(R.id.ET_RESTAURANT_NAME);
    	ib_ok 					= (ImageButton) findViewById(R.id.IB_OK);
    	ib_back 				= (ImageButton) findViewById(R.id.IB_TUTORIAL_BACK);
    	ib_tutorial_ok 			= (ImageButton) findViewById(R.id.IB_TUTORIAL_OK);
    	ll_tutorial	   			= (LinearLayout)findViewById(R.id.LL_TUTORIAL_POPUP);
    	ll_progressBar			= (LinearLayout) findViewById(R.id.progressbar_layout);
    	
    	Intent intent = getIntent();
    	// A missing extra keeps the field's starting value of 0, which shows the first image and
    	// sends type "0".
    	selected_restaurant_index = intent.getIntExtra("RESTAURANT_INDEX", selected_restaurant_index);
    	selected_restaurant_type  = intent.getIntExtra("RESTAURANT_TYPE", selected_restaurant_type);
    	iv_selected_restaurant.setImageResource(mImageIds[selected_restaurant_index]);
    	mInitialize = intent.getBooleanExtra("initialize", false);
    	// Defaults to 0 when the launcher passes no restaurantId.
    	mRestaurantId = intent.getIntExtra("restaurantId", 0);
    	
    	// 전체 화면 크기의 LayoutParams
    	layoutParams  = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    	
    	// 클릭 이벤트 등록
    	ib_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 프로그레스바를 감추고 화면을 닫는다
				ll_progressBar.setVisibility(View.GONE);
				
				finish();

			}
		});

    	ib_tutorial_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 튜토리얼 화면을 없앤다
				ll_tutorial.setVisibility(View.GONE);				
			}
		});
    	
    	// Both branches start a new task on each press, so pressing twice sends two requests.
    	ib_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// 초기화를 통한 접속이면..
				if (mInitialize == true){
					// ... 맛있는 식당 만들기를 통해 식당 설정 값을 초기화 해준다.
					ResetTask resetTask = new ResetTask();
					resetTask.execute(new Integer[] {
							0
					});
				// 신규 유저 접속이면..
				} else {
					// ... 맛있는 식당 만들기를 통해 식당 생성
					RegistTask registTask = new RegistTask();
					registTask.execute(new Integer[] {
							0
					});
				}
			}
		});
    }
    
	@Override  
	protected void onStart() {
		
		super.onStart();
		
		// Location reporting is turned off before the session starts. The session is closed by
		// onEndSession in onStop.
		FlurryAgent.setReportLocation(false);
		FlurryAgent.onStartSession(this,
				GvProfileData.getFlurryApiKey());
		
		// Logged each time the screen becomes visible, including on return from another app.
		FlurryAgent.logEvent("Restaurant_X");
		
		return;
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
		
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.onEndSession(this);

		return;
	}
	
    private class RegistTask extends AsyncTask<Integer, Integer, Void> {
    	public Void doInBackground(Integer ... params) {
    		// "맛있는 식당 만들기" 버튼을 누른 경우
    		// 사용자가 입력한 식당 이름을 가지고 ...
    		String restaurant_name = et_restaurant_name.getText().toString().replace(" ", "");
			if (restaurant_name != null && !(restaurant_name.equals(""))) {
	    		showProgressBar();
	    		
				GoldenMenuApiRequest webServer = new GoldenMenuApiRequest();
				
				String uid = ((GoldenMenuApplication) getApplicationContext()).getMyUserId();
				String para = "";
				try {
					// The request carries the name, the type as a decimal string, a fixed "0" and
					// the user id from the application.
					HttpRequestBase request = webServer.getRequestForRegister(
							restaurant_name, 
							Integer.toString(selected_restaurant_type),
							"0",
							uid);
					
					// If the request throws, para stays "" and is still handed to the parser
					// below.
					para = webServer.httpRequest(request);      
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse((GoldenMenuApplication) getApplication(), para);
				// "OK" leads to setup and the move to MainActivity, "Fail" to the already-exists
				// toast, and any other value to the network-failure toast.
				String resultValue = xmlParser.reqeustResult();

				if (resultValue.equals("OK") == true) {
					// ... 서버 응답으로 로컬 DB를 초기화한다.
					if(!xmlParser.initLocalDB()){
						showToast(getResources().getString(R.string.restaurantedit_toast_msg_reg_fail));
						hideProgressBar();
						return null;
					}
					
					int restaurantId = ((GoldenMenuApplication)getApplicationContext()).getMyRestaurantId();
					LoginManager loginManager = new LoginManager(
							((GoldenMenuApplication)getApplicationContext()),
					        RestaurantEdit.this);
					
					// Log-in uses the restaurant id read from the application right after the
					// local DB was filled.
					boolean loginRslt = loginManager.rsLogin(restaurantId, 0);
					if(loginRslt == false){
						showToast(getResources().getString(R.string.restaurantedit_toast_msg_create_fail));
						hideProgressBar();
						return null;
					}
		
					// 로컬 DB에 있는 최신 ContextInfo를 가져온다.
					GmContextInfo gmContextInfo = GmContextInfo.getInfoFromLocalDB(
							RestaurantEdit.this, 
							restaurantId);
					if(gmContextInfo == null){
						showToast(getResources().getString(R.string.restaurantedit_toast_msg_create_fail));
						hideProgressBar();
						return null;
					}
					String gmContextBody = gmContextInfo.context_body;
					if(gmContextBody == null){
						showToast(getResources().getString(R.string.restaurantedit_toast_msg_create_fail));
						hideProgressBar();
						return null;
					}
					
					// ... 새로 만들어진 최신 식당 정보와 식당 이름을 가지고 ...
					Intent intent = new Intent(RestaurantEdit.this, MainActivity.class);
					// Intent로 Profile 데이터 전달.
					intent.putExtra("profileBundle", 
							getIntent().getBundleExtra("profileBundle"));
					// ContextInfo 데이터 전달.
					intent.putExtra("gmContextBody", gmContextBody);
		
					// ... MainActivity로 화면전환
					startActivity(intent);
					((GoldenMenuApplication) getApplicationContext()).setPrologue(true);
					
					// Finishing removes this screen, so Back from MainActivity does not return
					// here.
					finish();
				} else if (resultValue.equals("Fail") == true) {
					// website for registration return value is "Fail" ...
					Log.d(TAG, "request fail");
					// Toast 메시지를 생성
		    		showToast(getResources().getString(R.string.restaurantedit_toast_msg_already_restaurant));
		    		hideProgressBar();
					
				} else {
					// website for registration not response ...
					Log.d(TAG, "request send fail");
					// Toast 메시지를 생성
		    		showToast(getResources().getString(R.string.restaurantedit_toast_msg_network_fail));
		    		hideProgressBar();
				}
	    		// Reached after both the "Fail" branch and the other-reply branch.
	    		hideProgressBar();

			} else {
	    		// With an empty name, no progress bar is shown and no request is sent.
	    		showToast(getResources().getString(R.string.restaurantedit_toast_msg_enter_name));
			}
			
    		return null;
    	}
    }
    
    public class ResetTask extends AsyncTask<Integer, Integer, Void> {
    	public Void doInBackground(Integer ... params) {
    		// "맛있는 식당 만들기" 버튼을 누른 경우
    		// 사용자가 입력한 식당 이름을 가지고 ...
			String restaurant_name = et_restaurant_name.getText().toString();
			if (restaurant_name != null && !(restaurant_name.equals(""))) {

				String appVersion = "";
				try {
					// Builds the "versionName_suffix" string sent with the reset request, using
					// this app's own package info.
					PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);

					String packageName = info.packageName;
					String store = "";
					// Cuts a 23-character prefix from the package name. For
					// "com.rentevo.restaurant.glo" (26 chars) this leaves "glo", giving e.g.
					// "2.0.0_glo", the same form as the fallback below. Names shorter than 24
					// chars give an empty suffix, e.g. "2.0.0_".
					if (packageName != null && packageName.length() >= 24) {
						store = packageName.substring(23);
					}
					appVersion = info.versionName + "_" + store;

					Log.d(TAG, "version and target : " + appVersion);
				} catch (PackageManager.NameNotFoundException e) {
					// Used only when the package manager cannot find this app's own package.
					appVersion = "2.0.0_glo";
				}

	    		showProgressBar();
	    		
				GoldenMenuApiRequest webServer = new GoldenMenuApiRequest();
				LoginManager loginManager = new LoginManager((GoldenMenuApplication) getApplicationContext(),
																	RestaurantEdit.this);
				// Amounts to send back are read from the application object held statically by
				// GoldenMenuApiResponse. Only half of each interior amount is counted, using
				// integer division. For example, coin 100 and interior coin 51 give 100 + 25 =
				// 125.
				int coin = GoldenMenuApiResponse.mGoldenMenuApplication.getRestaurantCoin();
				int cash = GoldenMenuApiResponse.mGoldenMenuApplication.getRestaurantCash();
				int interiaCash = GoldenMenuApiResponse.mGoldenMenuApplication.getRestaurantInteriaCash()/2;
				int interiaCoin = GoldenMenuApiResponse.mGoldenMenuApplication.getRestaurantInteriaCoin()/2;
				int total_coin = coin + interiaCoin;
				int total_cash = cash + interiaCash;
				String para = "";
				try {
					// The reset targets mRestaurantId from the launching intent and carries the
					// name, type, totals and version string.
					HttpRequestBase request = webServer.getRequestForReset(
							mRestaurantId, 
							restaurant_name, 
							Integer.toString(selected_restaurant_type),
							total_coin,
							total_cash,
							appVersion);
					
					para = webServer.httpRequest(request);      
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse((GoldenMenuApplication) getApplication(), para);
				String resultValue = xmlParser.reqeustResult();

				if (resultValue.equals("OK") == true) {
					// ... 새로 만들어진 식당 정보로 게임 정보를 불러온다
					int restaurantId = ((GoldenMenuApplication)getApplicationContext()).getMyRestaurantId();
					// Reloads all game data for the id the application holds after the OK reply.
					boolean loginRslt = loginManager.loadAllofGameInfo(restaurantId);
					
					// 로컬에 있는 미션 정보를 초기화 해준다.
					MissionInfo.resetMissionStateToLocalDB(RestaurantEdit.this);
					
					if(!loginRslt){
						showToast(getResources().getString(R.string.restaurantedit_toast_msg_create_fail));
						hideProgressBar();
						return null;
					}
		
					// 로컬 DB에 있는 최신 ContextInfo를 가져온다.
					GmContextInfo gmContextInfo = GmContextInfo.getInfoFromLocalDB(
							RestaurantEdit.this, 
							restaurantId);
					if(gmContextInfo == null){
						showToast(getResources().getString(R.string.restaurantedit_toast_msg_create_fail));
						hideProgressBar();
						return null;
					}
					String gmContextBody = gmContextInfo.context_body;
					if(gmContextBody == null){
						showToast(getResources().getString(R.string.restaurantedit_toast_msg_create_fail));
						hideProgressBar();
						return null;
					}
					
					// ... 새로 만들어진 최신 식당 정보와 식당 이름을 가지고 ...
					Intent intent = new Intent(RestaurantEdit.this, MainActivity.class);
					// Intent로 Profile 데이터 전달.
					intent.putExtra("profileBundle", 
							getIntent().getBundleExtra("profileBundle"));
					// ContextInfo 데이터 전달.
					intent.putExtra("gmContextBody", gmContextBody);
		
					// ... MainActivity로 화면전환
					startActivity(intent);
					
					finish();
				} else if (resultValue.equals("Fail") == true) {
					// website for registration return value is "Fail" ...
					Log.d(TAG, "request fail");
					// Toast 메시지를 생성
					showToast(getResources().getString(R.string.restaurantedit_toast_msg_reset_already_restaurant));
					hideProgressBar();
					
				} else {
					// website for registration not response ...
					Log.d(TAG, "request send fail");
					// Toast 메시지를 생성
		    		showToast(getResources().getString(R.string.restaurantedit_toast_msg_network_fail));
		    		hideProgressBar();
				}
	    		// Also runs after both the "Fail" and network-failure branches.
	    		hideProgressBar();
			} else {
				// 식당이름 등록 안하면 알림
				showToast(getResources().getString(R.string.restaurantedit_toast_msg_enter_name));
			}
			return null;
    	}
    }
    
    // 백그라운드 스레드에서 UI 스레드로 Toast를 띄운다.
	private void showToast(final String msg) {
	    // The tasks call this from doInBackground. Posting to the UI thread lets the Toast be
	    // built there.
	    runOnUiThread(new Runnable() {
	        public void run() {
	            Toast.makeText(RestaurantEdit.this, msg, Toast.LENGTH_LONG).show();
	        }
	    });
	}
    
	// 프로그레스바를 표시한다.
	private void showProgressBar() {
        // Also called from background tasks, so the visibility change is posted to the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                ll_progressBar.setVisibility(View.VISIBLE);
            }
        });        
    }
      
    private void hideProgressBar() {
        // May be posted more than once per task run. Setting GONE again has no further effect.
        runOnUiThread(new Runnable() {
            public void run() {
                ll_progressBar.setVisibility(View.GONE);
            }
        });        
    }    

    
}
