/*
 * Builds the HTTP requests for a restaurant game's server API and runs them as blocking calls.
 * Each getRequestFor… method only assembles an unsent HttpGet or HttpPost. The caller passes it to
 * httpRequest, which runs it with a new client and returns the response body as text, or the
 * literal "timeout" on any failure. There are three ways a request gets its data: URL-encoded
 * pairs appended straight to an endpoint path, a numeric or string id appended raw to a path
 * ending in "=", or a UTF-8 form body on a POST. The only fields are static final constants, so
 * instances hold no state and can be created or shared freely.
 */
package com.rentevo.restaurant.glo.api;

import android.util.Log;

import com.rentevo.restaurant.glo.context.RestaurantElement;
import com.rentevo.restaurant.glo.localdb.RestaurantInfo;
import com.rentevo.restaurant.glo.restaurant.popup.GiftInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Stateless request factory and executor; builders and httpRequest can be called in any order,
 * since nothing is kept between calls.
 */
public class GoldenMenuApiRequest {
	/**
	 * Log tag under which httpRequest writes every response body.
	 */
	private static final String	TAG="GoldenMenuApiRequest";
	
	public static final String	GET_METHODS = "GET";
	
	public static final String	POST_METHODS = "POST";
	
	/**
	 * Complete URL whose setting name is already baked into the path; getRequestForGetAuthToken
	 * sends it with nothing appended.
	 */
	private static final String REQUEST_AUTHKEY_GET_URL 				= "https://api.game-server.example:8080/RestaurantStar2Api/setting/get/name=push_auth_token";	
	/**
	 * Prefix for every endpoint except the two legacy lookups and the auth URL. Endpoints ending
	 * in "=" get an id concatenated raw. Endpoints ending in "/" get URL-encoded pairs appended
	 * with no "?", so the parameters become the last path segment.
	 */
	private static final String REQUEST_URL_BASE 						= "https://api.game-server.example:8080/RestaurantStar2Api/";
	/**
	 * Separate host and path used only by the two previous-user lookups below.
	 */
	private static final String REQUEST_PREVIOUS_URL_BASE 				= "https://legacy.game-server.example:8080/GoldenMenuApi/";

	/**
	 * The game-center id is appended to this without URL encoding.
	 */
	private static final String REQUEST_RESTAURANT_GET_PREVIOUS_USERINFO_BY_GAMECENTERID = 
																					REQUEST_PREVIOUS_URL_BASE + "sk_sns/find/Restaurant/gameCenterId=";
	/**
	 * Sent as a POST with the name in the form body, not in the URL.
	 */
	private static final String REQUEST_RESTAURANT_GET_PREVIOUS_USERINFO_BY_RESTAURANTNAME = 
																					REQUEST_PREVIOUS_URL_BASE + "restaurant/find/restaurant_name/";
	
	/**
	 * Lives on the current base, so data read through the legacy lookups is written back to the
	 * current server here.
	 */
	private static final String REQUEST_RESTAURANT_TRANSFER_PREVIOUS_USER_INFO = REQUEST_URL_BASE + "restaurant/transfer/";
	
	private static final String REQUEST_RESTAURANT_REGISTER_URL 		= REQUEST_URL_BASE + "restaurant/register/";
	private static final String REQUEST_RESTAURANT_RESET_URL 			= REQUEST_URL_BASE + "restaurant/reset/";
	
	private static final String REQUEST_RESTAURANT_RANDOM_LIST_URL 		= REQUEST_URL_BASE + "restaurant/random_list/";
	private static final String REQUEST_RESTAURANT_CHANGE_NAME_URL 		= REQUEST_URL_BASE + "restaurant/change_name/";
	/**
	 * Has no trailing slash or "=", because nothing is ever appended to it.
	 */
	private static final String REQUEST_RESTAURANT_CURRENT_TIME_URL 	= REQUEST_URL_BASE + "restaurant/current_time";
	private static final String REQUEST_PUSH_PUT_URL					= REQUEST_URL_BASE + "terminal/put/restaurantId=";
	private static final String REQUEST_PUSH_GET_URL					= REQUEST_URL_BASE + "terminal/get/restaurantId=";
	
	private static final String REQUEST_INDEX_GET_URL					= REQUEST_URL_BASE + "gm_context/get/index/restaurantId=";
	private static final String REQUEST_GM_CONTEXT_GET_URL 				= REQUEST_URL_BASE + "gm_context/get/restaurantId=";
	private static final String REQUEST_FRIEND_GM_CONTEXT_GET_URL		= REQUEST_URL_BASE + "gm_context/get/friend/restaurantId=";
	private static final String REQUEST_GM_CONTEXT_PUT_URL 				= REQUEST_URL_BASE + "gm_context/put/restaurantId=";
	
	
	private static final String REQUEST_RESTAURANT_GET_URL 				= REQUEST_URL_BASE + "restaurant/get/id=";	
	private static final String REQUEST_RESTAURANT_GET_ALL_URL 			= REQUEST_URL_BASE + "restaurant/get_info_all/id=";
	private static final String REQUEST_RESTAURANT_GET_REQUIRE_URL 		= REQUEST_URL_BASE + "restaurant/get_require_info/id=";
	
	private static final String REQUEST_RESTAURANT_PUT_URL 				= REQUEST_URL_BASE + "restaurant/put/id=";
	private static final String REQUEST_USER_GET_URL 					= REQUEST_URL_BASE + "user/get/restaurantId=";
	private static final String REQUEST_USER_FIND_URL 					= REQUEST_URL_BASE + "user/find/userId=";
	private static final String REQUEST_USER_FIND_RESTAURANT_LIST_URL 					= REQUEST_URL_BASE + "user/find_restaurant_list/";
	
	private static final String REQUEST_USER_PUT_URL 					= REQUEST_URL_BASE + "user/put/restaurantId=";
	private static final String REQUEST_NOTICE_GET_URL					= REQUEST_URL_BASE + "notice/get/";
	private static final String REQUEST_COMMENT_GET_URL					= REQUEST_URL_BASE + "comment/get/restaurantId=";
	private static final String REQUEST_COMMENT_PUT_URL					= REQUEST_URL_BASE + "comment/put/restaurantId=";	
	private static final String REQUEST_COMMENT_REMOVE_URL				= REQUEST_URL_BASE + "comment/remove/id=";
	private static final String REQUEST_TIPCOUNT_GET_URL 				= REQUEST_URL_BASE + "tip/get_today_count/";			
	private static final String REQUEST_TIP_PUT_URL 					= REQUEST_URL_BASE + "tip/put/restaurantId=";
	private static final String REQUEST_TIP_GET_URL 					= REQUEST_URL_BASE + "tip/get/restaurantId=";
	private static final String REQUEST_GIFTCOUNT_GET_URL 				= REQUEST_URL_BASE + "gift/get_today_count/";
	
	private static final String REQUEST_TRACE_GET_URL 					= REQUEST_URL_BASE + "trace/get/restaurantId=";	
	
	private static final String REQUEST_FRIEND_INVITE_URL 				= REQUEST_URL_BASE + "neighbor/request/";
	
	private static final String REQUEST_FRIEND_ACCEPT_URL 				= REQUEST_URL_BASE + "neighbor/accept/";
	private static final String REQUEST_FRIEND_REJECT_URL 				= REQUEST_URL_BASE + "neighbor/decline/";
	private static final String REQUEST_FRIEND_TOTAL_COUNT_URL 			= REQUEST_URL_BASE + "neighbor/count/";
	private static final String REQUEST_FRIEND_DELETE_URL 				= REQUEST_URL_BASE + "neighbor/delete/";
	private static final String REQUEST_FRIEND_GET_LIST_URL 			= REQUEST_URL_BASE + "neighbor/list/";
	private static final String REQUEST_FRIEND_GET_LIST_AS_A_REQUESTER_URL = REQUEST_URL_BASE + "neighbor/list/as_a_requester/";
	private static final String REQUEST_FRIEND_GET_LIST_AS_A_ACCEPTER_URL = REQUEST_URL_BASE + "neighbor/list/as_a_accepter/";
	
	
	private static final String REQUEST_GIFT_FRIEND_INFO_LIST_URL 		= REQUEST_URL_BASE + "gift/list/friend_gift_info/";
	private static final String REQUEST_GIFT_SEND_URL 					= REQUEST_URL_BASE + "gift/send/";
	
	private static final String REQUEST_GIFT_USE_URL 					= REQUEST_URL_BASE + "gift/use/";
	private static final String REQUEST_GIFT_USEALL_URL 				= REQUEST_URL_BASE + "gift/useInRestaurant/";
	private static final String REQUEST_GIFT_RECEIVE_URL 				= REQUEST_URL_BASE + "gift/receive/";
	private static final String REQUEST_GIFT_DECLINE_URL				= REQUEST_URL_BASE + "gift/decline/";
	private static final String REQUEST_GIFT_RECEIVED_LIST_URL 			= REQUEST_URL_BASE + "gift/list/received/";
	private static final String REQUEST_GIFT_PENDING_LIST_URL 			= REQUEST_URL_BASE + "gift/list/pending/";
	private static final String REQUEST_FOOD_COMPLETE_PUT_URL 			= REQUEST_URL_BASE + "food_complete/put/restaurantId=";
	private static final String REQUEST_FOOD_COMPLETE_REMOVE_URL		= REQUEST_URL_BASE + "food_complete/remove/restaurantId=";
	private static final String REQUEST_COOK_ACHIVEMENT_PUT_URL			= REQUEST_URL_BASE + "cook_achievement/put/restaurantId=";
	private static final String REQUEST_COOK_ACHIVEMENT_GET_URL			= REQUEST_URL_BASE + "cook_achievement/get/restaurantId=";
	
	
	/**
	 * Runs the request on the calling thread and blocks for up to the timeouts below. Any
	 * exception while executing or reading the body is swallowed and turned into the string
	 * "timeout", not only real timeouts. Callers must therefore compare the result with "timeout"
	 * to detect failure. An HTTP error status is not checked: its body comes back exactly like a
	 * success.
	 */
	public String httpRequest( HttpRequestBase httpRequest )
			throws ClientProtocolException, IOException
	{		
		// A new client per call means connections and cookies are not reused across requests.
		HttpClient client = new DefaultHttpClient();		
		
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 20000);	// 연결시도 timeout 20초	
		HttpConnectionParams.setSoTimeout(params, 20000);			// socket timeout 20초		
		
		// Placeholder only; both the success and catch paths overwrite it.
		String result = "";
		
		try 
		{
			HttpResponse response = client.execute(httpRequest);
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
			
		} catch (Exception e) 
		{
			// Sentinel value that callers test for; changing it breaks every caller that checks
			// for failure.
			result = "timeout";
			e.printStackTrace();
		}		
		
		// Logs the whole body, or the sentinel, at debug level on both paths.
		Log.d(TAG,"request result : "+result);
		// Runs after both the success and failure paths because the catch block does not return,
		// so the client's connections are always released before returning.
		client.getConnectionManager().shutdown();
		return result;
	}	
	
	/**
	 * Wraps the name in CDATA markers, then URL-encodes all four pairs in insertion order and
	 * joins them with "&". For example, name "A&B" becomes
	 * restaurantName=%3C%21%5BCDATA%5BA%26B%5D%5D%3E, and spaces become "+".
	 */
	public HttpGet getRequestForRegister(	String restaurantName, String restaurantType, 
													String avatarNameRoot, String userId)
	{
		String cdataName = "<![CDATA["+ restaurantName + "]]>"; 
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("restaurantName", cdataName));
		
		nameValue.add(new BasicNameValuePair("restaurantType", restaurantType));		
		nameValue.add(new BasicNameValuePair("avatarNameRoot", avatarNameRoot));
		nameValue.add(new BasicNameValuePair("userId", userId));
		
		// The encoded pairs follow the trailing "/" directly, giving
		// …/restaurant/register/restaurantName=…&restaurantType=…&avatarNameRoot=…&userId=….
		String request_url = REQUEST_RESTAURANT_REGISTER_URL + URLEncodedUtils.format(nameValue, "UTF-8");	
		return new HttpGet(request_url);
	}
	
	/**
	 * Same path-appended encoding as registration; the int arguments are turned into decimal
	 * strings with +"", e.g. coin 1500 becomes "1500".
	 */
	public HttpGet getRequestForReset(	int restaurantId, String restaurantName, String restaurantType, 
													int coin, int cash, String version )
	{
		String cdataName = "<![CDATA["+ restaurantName + "]]>"; 
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("restaurantId", restaurantId+""));				
		nameValue.add(new BasicNameValuePair("restaurantName", cdataName));		
		nameValue.add(new BasicNameValuePair("restaurantType", restaurantType));		
		
		nameValue.add(new BasicNameValuePair("coin", coin+""));
		nameValue.add(new BasicNameValuePair("cash", cash+""));
		nameValue.add(new BasicNameValuePair("version", version));
		
		String request_url = REQUEST_RESTAURANT_RESET_URL + URLEncodedUtils.format(nameValue, "UTF-8");	
		return new HttpGet(request_url);
	}
	
	/**
	 * Sends a single pair, e.g. excludedId 7 becomes …/restaurant/random_list/excludedId=7.
	 */
	public HttpGet getRequestForRandomFriendList( int excludedId )
	{	
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("excludedId", excludedId+""));
		String request_url = REQUEST_RESTAURANT_RANDOM_LIST_URL + URLEncodedUtils.format(nameValue, "UTF-8");
		return new HttpGet( request_url );
	}
	
	/**
	 * The new name gets the same CDATA wrapping as registration before encoding.
	 */
	public HttpGet getRequestForChangeRestaurantName(  int id, String restaurantName )
	{	
		String cdataName = "<![CDATA["+ restaurantName + "]]>"; 
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("id", id+""));
		nameValue.add(new BasicNameValuePair("restaurantName", cdataName));
		String request_url = REQUEST_RESTAURANT_CHANGE_NAME_URL + URLEncodedUtils.format(nameValue, "UTF-8");
		return new HttpGet( request_url );
	}
	
	/**
	 * Takes a complete URL from the caller. getBytes("UTF-8") followed by new String(bytes)
	 * decodes with the platform default charset, so the text comes back unchanged when that
	 * default is UTF-8, as on Android. The same round trip appears in every id-appending builder
	 * below. A null url throws NullPointerException.
	 */
	public HttpGet getRequestForGetGameCenterSaveFile( String url )
	{
		String request_url = "";
		try {
			// If the encoding were rejected, request_url would stay "" and an HttpGet with an
			// empty URL would be returned.
			request_url = new String( url.getBytes( "UTF-8" ) );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return new HttpGet( request_url );
	}
	
	/**
	 * The int is appended as decimal after "id=", e.g. 42 becomes …/restaurant/get_info_all/id=42
	 * and -5 becomes id=-5.
	 */
	public HttpGet getRequestForGetAllInfo( int id )
	{
		String request_url = "";
		try {
			request_url = new String( (REQUEST_RESTAURANT_GET_ALL_URL + id).getBytes( "UTF-8" ) );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return new HttpGet( request_url );
	}
	
	/**
	 * Same id-appending pattern as getRequestForGetAllInfo, on the required-info endpoint.
	 */
	public HttpGet getRequestForGetRequiredInfo( int id )
	{
		String request_url = "";
		try {
			request_url = new String( (REQUEST_RESTAURANT_GET_REQUIRE_URL + id).getBytes( "UTF-8" ) );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return new HttpGet( request_url );
	}
	
	/**
	 * Same id-appending pattern, on the basic restaurant info endpoint.
	 */
	public HttpGet getRequestForGetRestaurantInfo( int id )
	{
		String request_url = "";
		try {
			request_url = new String( (REQUEST_RESTAURANT_GET_URL + id).getBytes( "UTF-8" ) );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return new HttpGet( request_url );
	}
	
	/**
	 * The restaurant id goes into the URL path and every other field into a UTF-8 form body. A
	 * null pRestaurantInfo throws NullPointerException while the URL is being built.
	 */
	public HttpPost getRequestForPutRestaurantInfo( 
			RestaurantInfo pRestaurantInfo, RestaurantElement pRestaurantElement, String version )
	{
		HttpPost request = new HttpPost(REQUEST_RESTAURANT_PUT_URL + pRestaurantInfo.restaurant_id);
		
		// values are sent unencrypted
		String encrypted = "0";
		String coin = String.valueOf( pRestaurantInfo.coin );
		String cash = String.valueOf( pRestaurantInfo.cash );
		String experience = String.valueOf( pRestaurantInfo.experience );		

		// parameter set
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only the name is wrapped in CDATA; the numeric fields are sent as plain decimal strings.
		params.add(new BasicNameValuePair("restaurantName", "<![CDATA["+pRestaurantInfo.name+"]]>"));
		params.add(new BasicNameValuePair("restaurantType", pRestaurantInfo.type+""));
		params.add(new BasicNameValuePair("avatarNameRoot", pRestaurantInfo.avatar_name));
		params.add(new BasicNameValuePair("coin", coin));
		params.add(new BasicNameValuePair("cash", cash));
		params.add(new BasicNameValuePair("experience", experience));		
		params.add(new BasicNameValuePair("level", pRestaurantInfo.level+""));
		params.add(new BasicNameValuePair("satisfaction", pRestaurantInfo.satisfaction+""));
		params.add(new BasicNameValuePair("popularity", pRestaurantInfo.popularity+""));
		params.add(new BasicNameValuePair("version", version));
		// The same "0" flag is sent on every call, unlike getRequestForPutCookAchivement, whose
		// flag comes from the caller.
		params.add(new BasicNameValuePair("encrypted", encrypted));	

		params.add(new BasicNameValuePair("possessed_interior_total_coin", pRestaurantInfo.possessed_interior_total_coin+""));
		params.add(new BasicNameValuePair("possessed_interior_total_candy", pRestaurantInfo.possessed_interior_total_candy+""));
		params.add(new BasicNameValuePair("restaurant_grade", pRestaurantInfo.restaurant_grade+""));
		
		try {
			// UrlEncodedFormEntity encodes the pairs as a form body with a form content type; if
			// it failed, the POST would still be returned, just without a body.
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(ent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		
		return request;
	}
	
	/**
	 * Nothing is appended; the endpoint is sent exactly as defined.
	 */
	public HttpGet getRequestForGetCurrentTime( )
	{	
		String request_url = "";
		try {
			request_url = new String( REQUEST_RESTAURANT_CURRENT_TIME_URL.getBytes( "UTF-8" ) );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return new HttpGet( request_url );
	}		
	
	/**
	 * The id is appended after "restaurantId=", using the same round trip as
	 * getRequestForGetGameCenterSaveFile.
	 */
	public HttpGet getRequestForGetIndex( int id )
	{
		String request_url = "";
		try {
			request_url = new String( (REQUEST_INDEX_GET_URL + id).getBytes( "UTF-8" ) );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return new HttpGet( request_url );
	}
	
	/**
	 * Same pattern, targeting the caller's own context.
	 */
	public HttpGet getRequestForGetGmContext( int id )
	{
		String request_url = "";
		try {
			request_url = new String( (REQUEST_GM_CONTEXT_GET_URL + id).getBytes( "UTF-8" ) );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return new HttpGet( request_url );
	}
	
	/**
	 * Same pattern, on the friend context endpoint; the id is sent as given.
	 */
	public HttpGet getRequestForGetFriendGmContext( int id )
	{
		String request_url = "";
		try {
			request_url = new String( (REQUEST_FRIEND_GM_CONTEXT_GET_URL + id).getBytes( "UTF-8" ) );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return new HttpGet( request_url );
	}
	
	/**
	 * Uploads a context body as a form POST, with the id in the path and save_index as a decimal
	 * string.
	 */
	public HttpPost getRequestForPutGmContext( int id, int saveIndex, String pContextBody )
	{
		HttpPost request = new HttpPost(REQUEST_GM_CONTEXT_PUT_URL + id);
		
		// values are sent unencrypted
		String encrypted = "0";
		// String.concat throws NullPointerException for a null body. The "+" wrapping used
		// elsewhere would instead produce the literal text "null" inside the markers.
		String enc_context_body = "<![CDATA[".concat(pContextBody).concat("]]>");	

		// parameter set
		Vector<NameValuePair> params = new Vector<NameValuePair>();
		params.add(new BasicNameValuePair("contextBody", enc_context_body));
		params.add(new BasicNameValuePair("encrypted", encrypted));
		params.add(new BasicNameValuePair("save_index",  saveIndex+""));
		
		try 
		{
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(ent);
		} catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}		
		
		return request;
	}
	
	/**
	 * Takes the id as a String, so it is sent exactly as given, without any numeric check.
	 */
	public HttpGet getRequestForFriendTotalCount( String restaurantId )
	{
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("restaurantId", restaurantId));
		String request_url = REQUEST_FRIEND_TOTAL_COUNT_URL + URLEncodedUtils.format(nameValue, "UTF-8");
		return new HttpGet( request_url );
	}
	
	/**
	 * The other restaurant is named by its restaurant name, CDATA-wrapped like the other names,
	 * not by an id.
	 */
	public HttpGet getRequestForInviteFriend( String restaurantId, String accepterName )
	{
		String cdataAccepterName = "<![CDATA["+ accepterName + "]]>"; 
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("restaurantId", restaurantId));
		nameValue.add(new BasicNameValuePair("accepterName", cdataAccepterName));
		
		String request_url = REQUEST_FRIEND_INVITE_URL + URLEncodedUtils.format(nameValue, "UTF-8");
		return new HttpGet( request_url );
	}
	
	/**
	 * The pair order (restaurantId, then requesterId) fixes the order of the parameters in the
	 * resulting path segment.
	 */
	public HttpGet getRequestForAcceptFriend( String restaurantId, String requesterId )
	{
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("restaurantId", restaurantId));
		nameValue.add(new BasicNameValuePair("requesterId", requesterId));
		
		String request_url = REQUEST_FRIEND_ACCEPT_URL + URLEncodedUtils.format(nameValue, "UTF-8");
		return new HttpGet( request_url );
	}	
	
	/**
	 * Same two pairs as accepting, sent to the decline endpoint.
	 */
	public HttpGet getRequestForRejectFriend( String restaurantId, String requesterId )
	{
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("restaurantId", restaurantId));		
		nameValue.add(new BasicNameValuePair("requesterId", requesterId));
		
		String request_url = REQUEST_FRIEND_REJECT_URL + URLEncodedUtils.format(nameValue, "UTF-8");
		return new HttpGet( request_url );
	}	
	
	/**
	 * deleteId names the other restaurant; restaurantId is the caller's own.
	 */
	public HttpGet getRequestForDeleteFriend( String restaurantId, String deleteId )
	{
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("restaurantId", restaurantId));		
		nameValue.add(new BasicNameValuePair("deleteId", deleteId));
		
		String request_url = REQUEST_FRIEND_DELETE_URL + URLEncodedUtils.format(nameValue, "UTF-8");
		return new HttpGet( request_url );
	}
	
	/**
	 * page is passed through as a string, so the caller decides its format and numbering.
	 */
	public HttpGet getRequestForGetFriendList( String restaurantId, String page )
	{		
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("restaurantId", restaurantId));		
		nameValue.add(new BasicNameValuePair("page", page));
		
		String request_url = REQUEST_FRIEND_GET_LIST_URL + URLEncodedUtils.format(nameValue, "UTF-8");
		return new HttpGet( request_url );
	}
	
	/**
	 * Only the caller's id is sent; the endpoint picks the requester-side list.
	 */
	public HttpGet getRequestForGetRequestedFriendList( String restaurantId )
	{		
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("restaurantId", restaurantId));		
		
		String request_url = REQUEST_FRIEND_GET_LIST_AS_A_REQUESTER_URL + URLEncodedUtils.format(nameValue, "UTF-8");
		return new HttpGet( request_url );
	}
	/**
	 * Mirror of the requester list, for the accepter side.
	 */
	public HttpGet getRequestForGetAcceptedFriendList( String restaurantId )
	{		
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("restaurantId", restaurantId));		
		
		String request_url = REQUEST_FRIEND_GET_LIST_AS_A_ACCEPTER_URL + URLEncodedUtils.format(nameValue, "UTF-8");
		return new HttpGet( request_url );
	}
	
	/**
	 * Same id-appending pattern as the GET builders above.
	 */
	public HttpGet getRequestForGetUserId( int restaurant_id )
	{
		String request_url = "";
		try {
			request_url = new String( (REQUEST_USER_GET_URL + restaurant_id).getBytes( "UTF-8" ) );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return new HttpGet( request_url );
	}
	
	/**
	 * The id goes into the URL; userId travels in the form body, so it is encoded there.
	 */
	public HttpPost getRequestForPutUserId( int restaurant_id, String userId )
	{
		HttpPost request = new HttpPost(REQUEST_USER_PUT_URL + restaurant_id);		

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));

		try {
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(ent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		

		return request;
	}
	
	/**
	 * userId must already be URI-safe. It is appended without encoding, and HttpGet(String) parses
	 * the URL with URI.create, which rejects characters such as spaces with
	 * IllegalArgumentException.
	 */
	public HttpGet getRequestForFindGdIdByUserId( String userId )
	{
		String request_url = "";
		try {
			request_url = new String( (REQUEST_USER_FIND_URL + userId).getBytes( "UTF-8" ) );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return new HttpGet( request_url );
	}
	
	/**
	 * Each id gets a numbered key in list order, e.g. ["a","b"] becomes userId_0=a&userId_1=b. An
	 * empty list posts an empty body and a null list throws NullPointerException.
	 */
	public HttpPost getRequestForFindRestaurantInfoByUserId(ArrayList<String> pUserIds)
	{
		HttpPost request = new HttpPost(REQUEST_USER_FIND_RESTAURANT_LIST_URL);		
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		for(int i = 0 ; i < pUserIds.size() ; i++)
		{
			params.add(new BasicNameValuePair("userId_" + i, pUserIds.get(i)));	
		}

		try {
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(ent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		

		return request;
	}
	
	
	/**
	 * Paged like the friend list, with page passed through as a string.
	 */
	public HttpGet getRequestForFriendGiftInfo( String restaurantId, String page )
	{
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("restaurantId", restaurantId));
		nameValue.add(new BasicNameValuePair("page", page));
		
		String request_url = REQUEST_GIFT_FRIEND_INFO_LIST_URL + URLEncodedUtils.format(nameValue, "UTF-8");
		return new HttpGet( request_url );
	}	
	
	/**
	 * All five values are strings supplied by the caller and are encoded into the path segment in
	 * the order added.
	 */
	public HttpGet getRequestForSendGift( String restaurantId, String receiverId, 
								String kind, String type, String nameRoot )
	{
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("restaurantId", restaurantId));
		nameValue.add(new BasicNameValuePair("receiverId", receiverId));
		nameValue.add(new BasicNameValuePair("kind", kind));
		nameValue.add(new BasicNameValuePair("type", type));
		nameValue.add(new BasicNameValuePair("nameRoot", nameRoot));
		
		String request_url = REQUEST_GIFT_SEND_URL + URLEncodedUtils.format(nameValue, "UTF-8");
		return new HttpGet( request_url );
	}
	
	/**
	 * The gift id is sent under the key "id".
	 */
	public HttpGet getRequestForUseGift( String giftId )
	{
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("id", giftId));
		
		String request_url = REQUEST_GIFT_USE_URL + URLEncodedUtils.format(nameValue, "UTF-8");
		return new HttpGet( request_url );
	}
	
	/**
	 * Reads kind, type and nameRoot from giftInfo, so giftInfo must not be null; the two numeric
	 * fields are turned into decimal strings.
	 */
	public HttpGet getRequestForUseAllGift( int restaurantId, GiftInfo giftInfo )
	{
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("restaurantId", restaurantId+""));
		nameValue.add(new BasicNameValuePair("kind", giftInfo.giftKind+""));
		nameValue.add(new BasicNameValuePair("type", giftInfo.giftType+""));
		nameValue.add(new BasicNameValuePair("nameRoot", giftInfo.giftNameRoot));
		
		String request_url = REQUEST_GIFT_USEALL_URL + URLEncodedUtils.format(nameValue, "UTF-8");
		return new HttpGet( request_url );
	}	
	
	/**
	 * Same single-id encoding as using a gift, on the receive endpoint.
	 */
	public HttpGet getRequestForReceiveGift( String giftId )
	{
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("id", giftId));
		
		String request_url = REQUEST_GIFT_RECEIVE_URL + URLEncodedUtils.format(nameValue, "UTF-8");
		return new HttpGet( request_url );
	}	
	
	/**
	 * Same single-id encoding, on the decline endpoint.
	 */
	public HttpGet getRequestForDeclineGift( String giftId )
	{
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("id", giftId));
		
		String request_url = REQUEST_GIFT_DECLINE_URL + URLEncodedUtils.format(nameValue, "UTF-8");
		return new HttpGet( request_url );
	}
	
	/**
	 * Lists by the caller's id only.
	 */
	public HttpGet getRequestForReceivedGift( String restaurantId )
	{
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("restaurantId", restaurantId));
		
		String request_url = REQUEST_GIFT_RECEIVED_LIST_URL + URLEncodedUtils.format(nameValue, "UTF-8");
		return new HttpGet( request_url );
	}
	
	/**
	 * Same as the received list, on the pending endpoint.
	 */
	public HttpGet getRequestForPendingGift( String restaurantId )
	{
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("restaurantId", restaurantId));
		
		String request_url = REQUEST_GIFT_PENDING_LIST_URL + URLEncodedUtils.format(nameValue, "UTF-8");
		return new HttpGet( request_url );
	}
	
	/**
	 * Both ints are encoded as decimal pairs, e.g. (3, 9) becomes restaurantId=3&giverId=9.
	 */
	public HttpGet getRequestForGetGiftCount( int restaurantId, int giverId )
	{
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("restaurantId", restaurantId+""));
		nameValue.add(new BasicNameValuePair("giverId", giverId+""));

		String request_url = REQUEST_GIFTCOUNT_GET_URL + URLEncodedUtils.format(nameValue, "UTF-8");
		return new HttpGet( request_url );
	}
	
	/**
	 * Same id-appending pattern as the other GET builders.
	 */
	public HttpGet getRequestForGetTip( int restaurantId )
	{
		String request_url = "";
		try {
			request_url = new String( (REQUEST_TIP_GET_URL + restaurantId).getBytes( "UTF-8" ) );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return new HttpGet( request_url );
	}
	
	/**
	 * The giveId argument is sent under the key "giverId". positions is passed through unchanged,
	 * so its format is whatever the caller and server agree on.
	 */
	public HttpPost getRequestForPutTip( int restaurantId, int giveId, int count, String positions )
	{
		HttpPost request = new HttpPost(REQUEST_TIP_PUT_URL + restaurantId);			

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("giverId", giveId+""));
		params.add(new BasicNameValuePair("count", count+""));
		params.add(new BasicNameValuePair("positions", positions));

		try {
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(ent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}				
		return request;
	}
	
	/**
	 * Same two-pair encoding as getRequestForGetGiftCount, on the tip-count endpoint.
	 */
	public HttpGet getRequestForGetTipCount( int restaurantId,  int giverId)
	{
		Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		nameValue.add(new BasicNameValuePair("restaurantId", restaurantId+""));
		nameValue.add(new BasicNameValuePair("giverId", giverId+""));
		
		String request_url = REQUEST_TIPCOUNT_GET_URL + URLEncodedUtils.format(nameValue, "UTF-8");
		return new HttpGet( request_url );
	}
	
	/**
	 * Same id-appending pattern.
	 */
	public HttpGet getRequestForGetComment( int restaurantId )
	{
		String request_url = "";
		try {
			request_url = new String( (REQUEST_COMMENT_GET_URL + restaurantId).getBytes( "UTF-8" ) );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return new HttpGet( request_url );
	}
	
	/**
	 * The restaurant id goes into the path. The comment text is CDATA-wrapped and form-encoded
	 * with the commenter id in the body.
	 */
	public HttpPost getRequestForPutComment( int restaurantId, int commenterId, String comment )
	{
		HttpPost request = new HttpPost(REQUEST_COMMENT_PUT_URL + restaurantId);

		String cdataComment = "<![CDATA["+ comment + "]]>"; 		

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("commenterId", commenterId+""));
		params.add(new BasicNameValuePair("comment", cdataComment));
		try {
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(ent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return request;
	}
	
	/**
	 * The argument value is what gets appended after "id=" on the remove endpoint.
	 */
	public HttpGet getRequestForRemoveComment( int commenterId )
	{
		String request_url = "";
		try {
			request_url = new String( (REQUEST_COMMENT_REMOVE_URL + commenterId).getBytes( "UTF-8" ) );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return new HttpGet( request_url );
	}
	
	/**
	 * Same id-appending pattern.
	 */
	public HttpGet getRequestForGetTrace( int restaurantId )
	{
		String request_url = "";
		try {
			request_url = new String( (REQUEST_TRACE_GET_URL + restaurantId).getBytes( "UTF-8" ) );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return new HttpGet( request_url );
	}
	
	/**
	 * Same id-appending pattern, on the device-id endpoint.
	 */
	public HttpGet getRequestForGetDeviceID( int restaurantId )
	{
		String request_url = "";
		try {
			request_url = new String( (REQUEST_PUSH_GET_URL + restaurantId).getBytes( "UTF-8" ) );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return new HttpGet( request_url );
	}	
	
	/**
	 * platform is sent as a decimal string and deviceId as given, in the form body.
	 */
	public HttpPost getRequestForPutDeviceID( int restaurantId, int platform, String deviceId )
	{
		HttpPost request = new HttpPost(REQUEST_PUSH_PUT_URL + restaurantId);	
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("platform", platform+""));
		params.add(new BasicNameValuePair("deviceId", deviceId));		
		try {
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(ent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return request;			
	}	
	
	/**
	 * Sends the fixed auth URL with nothing appended.
	 */
	public HttpGet getRequestForGetAuthToken( )
	{
		String request_url = "";
		try {
			request_url = new String( REQUEST_AUTHKEY_GET_URL.getBytes( "UTF-8" ) );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return new HttpGet( request_url );
	}
	
	/**
	 * The restaurant id is sent twice, in the path and again as a body field; the second argument
	 * is sent under the key "completeTime".
	 */
	public HttpPost getRequestForPutFoodComplete( String restaurantId, String food_complete )
	{
		HttpPost request = new HttpPost(REQUEST_FOOD_COMPLETE_PUT_URL + restaurantId);	
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("restaurantId", restaurantId));
		params.add(new BasicNameValuePair("completeTime", food_complete));		
		try {
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(ent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return request;	
	}	
	
	/**
	 * Same id-appending pattern.
	 */
	public HttpGet getRequestForRemoveFoodComplete( int restaurantId )
	{
		String request_url = "";
		try {
			request_url = new String( (REQUEST_FOOD_COMPLETE_REMOVE_URL + restaurantId).getBytes( "UTF-8" ) );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return new HttpGet( request_url );
	}	
	
	/**
	 * Same id-appending pattern.
	 */
	public HttpGet getRequestForGetCookAchivement( int restaurantId )
	{
		String request_url = "";
		try {
			request_url = new String( (REQUEST_COOK_ACHIVEMENT_GET_URL + restaurantId).getBytes( "UTF-8" ) );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return new HttpGet( request_url );
	}	
	
	/**
	 * Unlike the other uploads, the encrypted flag comes from the caller, and dataBody is sent
	 * without CDATA wrapping.
	 */
	public HttpPost getRequestForPutCookAchivement( int restaurantId, int encrypted, String dataBody )
	{
		HttpPost request = new HttpPost(REQUEST_COOK_ACHIVEMENT_PUT_URL + restaurantId);	
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("encrypted", encrypted+""));
		params.add(new BasicNameValuePair("dataBody", dataBody));		
		
		try {
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(ent);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return request;	
	}
	
	/**
	 * Fixed URL; nothing is appended.
	 */
	public HttpGet getRequestForNotice( )
	{
		String request_url = "";
		try {
			request_url = new String( REQUEST_NOTICE_GET_URL.getBytes( "UTF-8" ) );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return new HttpGet( request_url );
	}	
	
	/**
	 * Targets the legacy base, with the id appended raw, so the same URI-safety precondition as
	 * getRequestForFindGdIdByUserId applies.
	 */
	public HttpGet getRequestForGetPreviousUserInfoByGamecenterID( String gamecenterId )
	{
		String request_url = "";
		try {
			request_url = new String( (REQUEST_RESTAURANT_GET_PREVIOUS_USERINFO_BY_GAMECENTERID + gamecenterId).getBytes( "UTF-8" ) );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return new HttpGet( request_url );
	}
	
	/**
	 * POSTs to the legacy base with the CDATA-wrapped name as the only form field.
	 */
	public HttpPost getRequestForGetPreviousUserInfoByRestaurantName( String restaurantName )
	{
		HttpPost request = new HttpPost(REQUEST_RESTAURANT_GET_PREVIOUS_USERINFO_BY_RESTAURANTNAME);		

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("restaurantName", "<![CDATA["+restaurantName+"]]>" ));		

		try {
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(ent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		
		return request;		
	}	
	
	//사용자별 게임 매니저 데이터(contextBody)와 요리업적(cookAchievementBody)을 전달받는다.
	public HttpPost getRequestForPutPreviousUserInfo( String pGmContextBody, String pCookAchievement, RestaurantInfo pRestaurantInfo, String userId )
	{
		// Posts one form that combines restaurant fields, a CDATA-wrapped context body, the
		// cook-achievement body sent unwrapped, and userId. It sends no version or encrypted
		// field, unlike getRequestForPutRestaurantInfo. A null pRestaurantInfo throws
		// NullPointerException.
		HttpPost request = new HttpPost(REQUEST_RESTAURANT_TRANSFER_PREVIOUS_USER_INFO);		

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("restaurantName", "<![CDATA["+pRestaurantInfo.name+"]]>"));
		params.add(new BasicNameValuePair("restaurantType", pRestaurantInfo.type+""));
		params.add(new BasicNameValuePair("avatarNameRoot", pRestaurantInfo.avatar_name));
		
		params.add(new BasicNameValuePair("coin", pRestaurantInfo.coin+""));
		params.add(new BasicNameValuePair("cash", pRestaurantInfo.cash+""));
		params.add(new BasicNameValuePair("experience", pRestaurantInfo.experience+""));
		params.add(new BasicNameValuePair("level", pRestaurantInfo.level+""));
		params.add(new BasicNameValuePair("satisfaction", pRestaurantInfo.satisfaction+""));
		params.add(new BasicNameValuePair("popularity", pRestaurantInfo.popularity+""));
		
		params.add(new BasicNameValuePair("possessed_interior_total_coin", pRestaurantInfo.possessed_interior_total_coin+""));
		params.add(new BasicNameValuePair("possessed_interior_total_candy", pRestaurantInfo.possessed_interior_total_candy+""));
		params.add(new BasicNameValuePair("restaurant_grade", pRestaurantInfo.restaurant_grade+""));
		
		params.add(new BasicNameValuePair("contextBody", "<![CDATA["+pGmContextBody+"]]>"));
		params.add(new BasicNameValuePair("cookAchievementBody", pCookAchievement));
		
		params.add(new BasicNameValuePair("userId", userId));
		
		try {
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(ent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		
		return request;
	}		
}
