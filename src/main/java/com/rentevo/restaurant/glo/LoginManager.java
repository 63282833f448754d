/*
 * Handles a restaurant's login, logout and user id registration against the game server. It sends
 * one HTTP request per operation through a shared GoldenMenuApiRequest and reads each reply with a
 * GoldenMenuApiResponse. rsLogin compares the locally saved save index with the caller's to choose
 * a full or partial load. rsLogout writes restaurant and context data to the local database,
 * increments the save index, then pushes both to the server. Every request method maps "OK" to
 * true, "Fail" to a toast and false, and any other result to a network-failure toast and false,
 * with toasts posted on the UI thread of the Activity passed as the Context.
 */
package com.rentevo.restaurant.glo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.api.GoldenMenuApiResponse;
import com.rentevo.restaurant.glo.context.GmContext;
import com.rentevo.restaurant.glo.context.RestaurantElement;
import com.rentevo.restaurant.glo.localdb.GmContextInfo;
import com.rentevo.restaurant.glo.localdb.RestaurantInfo;
import com.rentevo.restaurant.glo.restaurant.MyHall;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;

public class LoginManager {

	private static final String TAG = "LoginManager";
	/**
	 * On a "Fail" reply, this result code selects the blacklist message instead of the
	 * restaurant-not-exist message in loadAllofGameInfo, loadRequiredGameInfo and
	 * loadRestaurantInfo.
	 */
	private static final String LOGIN_RESULT_BLOCK = "1300";
	
	private GoldenMenuApplication mGoldenMenuApplication = null;
	/**
	 * Set to true only by rsLogin after a successful full load; every call to rsLogin resets it
	 * first.
	 */
	private boolean isSynchronized = false;
	/**
	 * Filled by loadGmContext when the server answers OK, or directly through the setter.
	 */
	private String gmContextBody = null;
	private GoldenMenuApiRequest mGoldenMenuApiRequest;
	/**
	 * Used for the local database lookup and package info, and cast to Activity in showToast, so
	 * it must be an Activity whenever a toast can be shown.
	 */
	private Context mContext = null;
	
	public LoginManager(GoldenMenuApplication app, Context context) {
		mGoldenMenuApplication = app;
		mContext = context;
		mGoldenMenuApiRequest = new GoldenMenuApiRequest();
	}
	
	public String getGmContextBody() {
		return gmContextBody;
	}
	
	public void setGmContextBody(String body) {
		gmContextBody = body;
	}
	
	public boolean isSynchronized() {
		return isSynchronized;
	}

	/*
	 * Login Function
	 * Load information from the server when logging in
	 * Process
	 * 1. Check login information from local db
	 * 1-1. Check existance of local db
	 * 1-2. Compare save index between local db and the given save index
	 * 2. Load all or only the required information from the server
	 */
	public boolean rsLogin(int restaurant_id, int saveIndex) {
		// Reset first so that a failed or partial login never leaves true from an earlier run.
		isSynchronized = false;
		GmContextInfo gmContextInfo = GmContextInfo.getInfoFromLocalDB(mContext, restaurant_id);
		
		// With no local record there is nothing to compare against, so everything is fetched from
		// the server.
		if(gmContextInfo == null) {
			Log.d(TAG, "GmContextInfo is null");
			if(!loadAllofGameInfo(restaurant_id)) {
				return false;
			}
			isSynchronized = true;
		} else {
			// A local index greater than or equal to the given one needs only the required data,
			// and a smaller one needs a full reload. For example, local 7 with given 5 takes the
			// partial path, while local 5 with given 7 does a full load and sets isSynchronized.
			if(gmContextInfo.save_index > saveIndex) {
				if(!loadRequiredGameInfo(restaurant_id)) {
					return false;
				}
			}
			else if (gmContextInfo.save_index == saveIndex) {
				if(!loadRequiredGameInfo(restaurant_id)) {
					return false;
				}
			}
			else if (gmContextInfo.save_index < saveIndex) {
				if(!loadAllofGameInfo(restaurant_id)) {
					return false;
				}
				isSynchronized = true;
			}
		}
		
		// Also reached after a successful partial load, in which case isSynchronized stays false.
		return true;
	}
	
	/*
	 * Logout Function
	 * Save gm context informtaion locally and to the server
	 * Process
	 * 1. Save restaurant and gm context information to local db
	 * 2. Send restaurant information to the server
	 * 3. Send gm context to the server, retrying once on failure
	 */
	public boolean rsLogout(RestaurantInfo restaurantInfo, MyHall myHall) {
		
		// The local save comes before any network call, so the data stays on the device even if
		// the uploads below fail.
		RestaurantInfo.putInfoToLocalDB(mGoldenMenuApplication.getApplicationContext(), restaurantInfo);
		
		RestaurantElement restaurantElement = myHall.getGmContext().getRestaurantElement();
		GmContext gmContext = myHall.getGmContext();
		GmContextInfo gmContextInfo = myHall.getGmContextInfo();
		
		// The id is written before serializing, so the stored and uploaded body carries this
		// restaurant's id.
		gmContext.getRestaurantElement().id = restaurantInfo.restaurant_id;
		gmContextInfo.context_body = gmContext.toString();
		// Incremented before both the local save and the upload, so they record the same index.
		// For example, 4 becomes 5, and a later rsLogin with saveIndex 5 takes the equal-index
		// partial path.
		gmContextInfo.save_index++;
		GmContextInfo.putInfoToLocalDB(mGoldenMenuApplication.getApplicationContext(), gmContextInfo);
		
		
		// Its result is ignored; a failure only shows a toast.
		saveRestaurantInfo(restaurantInfo, restaurantElement);
		// A failed upload is retried once with the same index and body, the retry's result is
		// ignored, and the method returns true either way.
		if(!saveGmContextToServer(restaurantInfo.restaurant_id, gmContextInfo.save_index, gmContextInfo.context_body)) {
			saveGmContextToServer(restaurantInfo.restaurant_id, gmContextInfo.save_index, gmContextInfo.context_body);
		}
		
		return true;
	}
	
	/**
	 * Delegates to registerUserId, which does the request and shows any failure toast.
	 */
	public boolean saveUserId(int restaurant_id, String nativeId) {
		return registerUserId(restaurant_id, nativeId);
	}
	
/*
 * Game Function
 * Load game information from the server
 */
	/*
	 * Load all information about game
	 */
	public boolean loadAllofGameInfo(int restaurant_id) {
		String apiResult = "";		
		// If the request throws, the exception is only printed and apiResult stays empty, yet it
		// is still handed to the response parser below.
		try {
			HttpRequestBase httpRequest = mGoldenMenuApiRequest.getRequestForGetAllInfo(restaurant_id);
			apiResult = mGoldenMenuApiRequest.httpRequest(httpRequest);
		} catch (ClientProtocolException e){
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
		
		GoldenMenuApiResponse goldenMenuApiResponse = new GoldenMenuApiResponse(mGoldenMenuApplication, apiResult);
		String result = goldenMenuApiResponse.reqeustResult();
	
		// On success the restaurant id is passed to the response's full-load handler. Its outcome
		// does not affect the returned value.
		if(result.equals("OK")) {
			goldenMenuApiResponse.getAllOfGameInfoFromServer(restaurant_id);
		} else if (result.equals("Fail")) {
			// A null code and any code other than LOGIN_RESULT_BLOCK both lead to the
			// restaurant-not-exist message.
			String resultCode = goldenMenuApiResponse.reqeustResultCode();
			
			if(resultCode != null) {
					if(resultCode.equals(LOGIN_RESULT_BLOCK)) {
						showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.blacklist_block_msg));
					} else {
						showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.login_manager_toast_msg_restaurant_not_exist));
					}
			} else {
				showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.login_manager_toast_msg_restaurant_not_exist));
			}
			return false;
		} else {
			// Any result other than "OK" or "Fail" is treated as a network failure.
			Log.d(TAG, "request send fail");
			showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.login_manager_toast_msg_network_fail));
			return false;
		}
			
		return true;
	}
	
	/*
	 * Load required information about game
	 */
	public boolean loadRequiredGameInfo(int restaurant_id) {
		String apiResult = "";
		
		try {
			HttpRequestBase httpRequest = mGoldenMenuApiRequest.getRequestForGetRequiredInfo(restaurant_id);
			apiResult = mGoldenMenuApiRequest.httpRequest(httpRequest);
		} catch (ClientProtocolException e){
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
		
		GoldenMenuApiResponse goldenMenuApiResponse = new GoldenMenuApiResponse(mGoldenMenuApplication, apiResult);
		String result = goldenMenuApiResponse.reqeustResult();
	
		if(result.equals("OK")) {
			goldenMenuApiResponse.getRequiredGameInfoFromServer(restaurant_id);
		} else if (result.equals("Fail")) {
			String resultCode = goldenMenuApiResponse.reqeustResultCode();
			
			if(resultCode != null) {
					if(resultCode.equals(LOGIN_RESULT_BLOCK)) {
						showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.blacklist_block_msg));
					} else {
						showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.login_manager_toast_msg_restaurant_not_exist));
					}
			} else {
				showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.login_manager_toast_msg_restaurant_not_exist));
			}
			return false;
		} else {
			Log.d(TAG, "request send fail");
			showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.login_manager_toast_msg_network_fail));
			return false;
		}				
		
		return true;
	}
	
	/*
	 * Restaurant Function
	 */
	private boolean loadRestaurantInfo(int restaurant_id) {
		String apiResult = "";
		
		try {
			HttpRequestBase httpRequest = mGoldenMenuApiRequest.getRequestForGetRestaurantInfo(restaurant_id);
			apiResult = mGoldenMenuApiRequest.httpRequest(httpRequest);
		} catch (ClientProtocolException e){
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
		
		GoldenMenuApiResponse goldenMenuApiResponse = new GoldenMenuApiResponse(mGoldenMenuApplication, apiResult);
		String result = goldenMenuApiResponse.reqeustResult();
	
		if(result.equals("OK")) {
			goldenMenuApiResponse.inputRestaurantInfoToLocalDB();
		} else if (result.equals("Fail")) {
			String resultCode = goldenMenuApiResponse.reqeustResultCode();
			
			if(resultCode != null) {
					if(resultCode.equals(LOGIN_RESULT_BLOCK)) {
						showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.blacklist_block_msg));
					} else {
						showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.login_manager_toast_msg_restaurant_not_exist));
					}
			} else {
				showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.login_manager_toast_msg_restaurant_not_exist));
			}
			return false;
		} else {
			Log.d(TAG, "request send fail");
			showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.login_manager_toast_msg_network_fail));
			return false;
		}
			
		return true;
	}
	
	/*
	 * GmContext Function
	 */	
	public boolean loadGmContext(int restaurant_id) {
		String apiResult = "";			
		try {
			HttpRequestBase httpRequest = mGoldenMenuApiRequest.getRequestForGetGmContext(restaurant_id);
			apiResult = mGoldenMenuApiRequest.httpRequest(httpRequest);
		} catch (ClientProtocolException e){
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
		
		GoldenMenuApiResponse goldenMenuApiResponse = new GoldenMenuApiResponse(mGoldenMenuApplication, apiResult);
		String result = goldenMenuApiResponse.reqeustResult();
	
		if(result.equals("OK")) {
			gmContextBody = goldenMenuApiResponse.getGmContextFromServer();
		} else if (result.equals("Fail")) {
			Log.d(TAG, "request fail");
			showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.login_manager_toast_msg_restaurant_not_exist));
			return false;
		} else {
			Log.d(TAG, "request send fail");
			showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.login_manager_toast_msg_network_fail));
			return false;
		}
			
		return true;
	}

	/*
	 * Profile Function
	 */	
	private boolean loadSkSns(int restaurant_id) {
		String apiResult = "";			

		try {
			HttpRequestBase httpRequest = mGoldenMenuApiRequest.getRequestForGetUserId(restaurant_id);
			apiResult = mGoldenMenuApiRequest.httpRequest(httpRequest);
		} catch (ClientProtocolException e){
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
		
		GoldenMenuApiResponse goldenMenuApiResponse = new GoldenMenuApiResponse(mGoldenMenuApplication, apiResult);
		String result = goldenMenuApiResponse.reqeustResult();
	
		if(result.equals("OK")) {
			// success: the response data is not used
		} else if (result.equals("Fail")) {
			Log.d(TAG, "request fail");
			showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.login_manager_toast_msg_restaurant_not_exist));
			return false;
		} else {
			Log.d(TAG, "request send fail");
			showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.login_manager_toast_msg_network_fail));
			return false;
		}
			
		return true;
	}

	
/*
 * Local Control Function
 */	
	private boolean saveRestaurantInfo(RestaurantInfo restaurantInfo, RestaurantElement restaurantElement) {
		String apiResult = "";		
		
		String version = "";
		String target = "";
		try {
			PackageInfo manager = mContext.getApplicationContext().getPackageManager().getPackageInfo(mContext.getApplicationContext().getPackageName(), 0);
			
			// the target is the package name suffix after the first 23 characters
			String pacakgeName = manager.packageName;
			// The length check keeps substring(23) from throwing on short names. For example, the
			// package name "com.rentevo.restaurant.glo" yields target "glo", so a versionName of
			// "2.1" gives "2.1_glo". A name shorter than 24 characters leaves target empty.
			if(pacakgeName!=null && pacakgeName.length()>=24){
				target = pacakgeName.substring(23);
			}
			version = manager.versionName+"_"+target;
			
			Log.d(TAG, "version and target : " + version);
		} catch (PackageManager.NameNotFoundException e) {
			// Used only when the package lookup throws NameNotFoundException.
			version = "2.0.0_glo";
		}		
		
		try {
			HttpRequestBase httpRequest = mGoldenMenuApiRequest.getRequestForPutRestaurantInfo(restaurantInfo, restaurantElement, version);
			apiResult = mGoldenMenuApiRequest.httpRequest(httpRequest);
		} catch (ClientProtocolException e){
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
		
		GoldenMenuApiResponse goldenMenuApiResponse = new GoldenMenuApiResponse(mGoldenMenuApplication, apiResult);
		String result = goldenMenuApiResponse.reqeustResult();
	
		if(result.equals("OK")) {
			return true;
		} else if (result.equals("Fail")) {
			Log.d(TAG, "request fail");
			showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.login_manager_toast_msg_restaurant_not_exist));
			return false;
		} else {
			Log.d(TAG, "request send fail");
			showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.login_manager_toast_msg_network_fail));
			return false;
		}
	}
	
	/**
	 * Uploads the serialized context with its save index. The boolean result is what rsLogout uses
	 * to decide on its single retry.
	 */
	private boolean saveGmContextToServer(int restaurant_id, int save_index, String gmContextBody) {
		
		String apiResult = "";		
		
		try {
			HttpRequestBase httpRequest = mGoldenMenuApiRequest.getRequestForPutGmContext(restaurant_id, save_index, gmContextBody);
			apiResult = mGoldenMenuApiRequest.httpRequest(httpRequest);
		} catch (ClientProtocolException e){
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
		
		GoldenMenuApiResponse goldenMenuApiResponse = new GoldenMenuApiResponse(mGoldenMenuApplication, apiResult);
		String result = goldenMenuApiResponse.reqeustResult();
	
		if(result.equals("OK")) {
			return true;
		} else if (result.equals("Fail")) {
			showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.login_manager_toast_msg_restaurant_not_exist));
			return false;
		} else {
			Log.d("FoodTest", "request send fail");
			showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.login_manager_toast_msg_network_fail));
			return false;
		}
	}
	

	/**
	 * Registers the given id for the restaurant. A "Fail" reply shows a message specific to saving
	 * the id, not the restaurant-not-exist one.
	 */
	private boolean registerUserId(int restaurant_id, String UserId) {
		String apiResult = "";		
		
		try {
			HttpRequestBase httpRequest = mGoldenMenuApiRequest.getRequestForPutUserId(restaurant_id, UserId);
			apiResult = mGoldenMenuApiRequest.httpRequest(httpRequest);
		} catch (ClientProtocolException e){
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
		
		GoldenMenuApiResponse goldenMenuApiResponse = new GoldenMenuApiResponse(mGoldenMenuApplication, apiResult);
		String result = goldenMenuApiResponse.reqeustResult();
	
		if(result.equals("OK")) {
			return true;
		} else if (result.equals("Fail")) {
			Log.d(TAG, "request fail");
			showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.login_manager_toast_msg_gcid_save_fail));
			return false;
		} else {
			Log.d(TAG, "request send fail");
			showToast(mGoldenMenuApplication.getApplicationContext().getResources().getString(R.string.login_manager_toast_msg_network_fail));
			return false;
		}
	}

	
/* Game function end */
	
	private void showToast(final String msg) {		
    	((Activity)mContext).runOnUiThread(new Runnable() {	
		    @Override
		    public void run() {
				// The toast is posted through runOnUiThread so that callers doing network work off
				// the UI thread can still show it. It is built from the application context rather
				// than the Activity.
				Toast.makeText(mGoldenMenuApplication.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		    }
		});	    	
    }
}
