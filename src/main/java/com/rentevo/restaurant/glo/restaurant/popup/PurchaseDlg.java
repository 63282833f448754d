/*
 * Shows a confirmation popup for buying coins or candy and carries the purchase through to an
 * in-app broadcast. The launching intent picks the path. For coins, the OK button parses the
 * amount and broadcasts a completed purchase with its price. For candy, the OK button is hidden
 * and a background BuyItemSender starts at once; when it finishes, it asks BillingService to buy
 * the product ID taken from the pids array. Market callbacks reach the inner observer, which
 * broadcasts success or failure, cancels the shared progress dialog and runs BuyItemSender again
 * to report the result over TCP before the activity closes.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.iap.BillingService;
import com.rentevo.restaurant.glo.iap.Consts;
import com.rentevo.restaurant.glo.iap.PurchaseDatabase;
import com.rentevo.restaurant.glo.iap.PurchaseObserver;
import com.rentevo.restaurant.glo.iap.ResponseHandler;
import com.rentevo.restaurant.glo.util.RenteVoPduRecorder;

import java.util.Locale;

public class PurchaseDlg extends Activity {
	/**
	 * Values of the coinOrCandy extra; they also travel as the "type" extra of every purchase
	 * broadcast sent from this class.
	 */
	public static final int CHARGE_COIN = 0;
	public static final int CHARGE_CANDY = 1;
	/**
	 * Arguments to BuyItemSender.execute: "0" runs the pre-purchase step that ends in
	 * requestPurchase, and "1" sends the purchase result and then closes the popup.
	 */
	public static final String TYPE_BUY_ITEM_REQUEST = "0";
	public static final String TYPE_BUY_ITEM_RESULT = "1";

	private static final String TAG="Nexus2Billing";
    private static final String DB_INITIALIZED = "db_initialized";
    
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final int DIALOG_BILLING_IN_PROGRESS = 3;
	private static final int DIALOG_BILLING_COMPLETE = 4;
	
	/**
	 * Static, so one progress dialog is shared by every instance: onCreateDialog creates it
	 * lazily, and the observer cancels it once a purchase response or state arrives.
	 */
	public static ProgressDialog dialog = null;
	    
	/**
	 * Values of the broadcast "state" extra: the coin path sends Purchase_Complete, a PURCHASED
	 * state sends Purchase_Query_Complete, and a CANCELED state sends Purchase_Fail.
	 */
	public static final int Purchase_Complete = 0x02;
	public static final int Purchase_Fail = 0x03;
	public static final int Purchase_Query_Complete = 0x01;
	
	private static final int HND_ERR_DLG_ERROR = -9999;    	
	private static final int HND_ERR_DLG_PURCHASE_CANCEL = HND_ERR_DLG_ERROR + 1;
	
	/* Local Param */
	// IAB
	private PurchaseDatabase mPurchaseDatabase;
	private Nexus2PurchaseObserver mNexus2PurchaseObserver;
	private Handler mBillingHandler;
	private BillingService mBillingService;

	/**
	 * Flag ORed into pIdIndex each time onPurchaseStateChange runs.
	 */
	private int HND_ERR_CHECK_QUERY_COMPLETE		= 0x20000000;
	private int HND_ERR_CHECK_PURCHASE_COMPLETE     = 0x40000000;
	
	private String AppID = "YOUR_APP_ID";
	private String pID = "";
	/**
	 * Reset to false whenever a purchase starts and on any state other than PURCHASED, which alone
	 * sets it true.
	 */
	private boolean isItemOpen = false;
	
	private int pIdIndex = -1;
	private int purchaseResult = 0;
	private int checkCode = 0;

	private int mErrorCode = 0;
	private int mSubErrorCode = 0;
	
	private ImageView iv_title = null;
	private ImageView iv_content = null;
	private TextView tv_content = null;
	private TextView tv_comment = null;
	private ImageButton ib_ok = null;
	private ImageButton ib_cancel = null;
	
	/**
	 * Filled from the launching intent: content is the amount text shown in the popup,
	 * purchaseItem a 1-based position in the pids array, and itemPrice the price as a string.
	 */
	private int coinOrCandy = 0;
	private String content = "";
	private int purchaseItem = 0;
	private String itemPrice = "";
	/**
	 * Amount parsed from content in requestPurchase and sent as the "data" extra, so a
	 * state-change broadcast carries whatever the last requestPurchase computed, or 0.
	 */
	private int int_content = 0;
	
	/**
	 * At most one BuyItemSender is kept: the cancel button and each state change cancel the
	 * previous task before replacing it.
	 */
	private BuyItemSender buyItemSender = null;
	
	private RenteVoPduRecorder renteVoPduRecorder = null;

	// 국가 별 팝업 문구를 표시하기 위한 부분	
	private String sysLanguage;
	/**
	 * Product IDs from R.array.pids, indexed by purchaseItem - 1.
	 */
	private String[] PIDs = null;

    private String mPayloadContents = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.purchase_confirm_popup);
		overridePendingTransition(R.anim.scale_popup_open, R.anim.scale_popup_close);
		
		// Create Handler to handle request purchase
		mBillingHandler = new Handler();
		mNexus2PurchaseObserver = new Nexus2PurchaseObserver(mBillingHandler);
		// Create BillingService for in-app-billing 
		mBillingService = new BillingService();
		mBillingService.setContext(this);
		// Create PurchaseDatabase for in-app-billing 
		mPurchaseDatabase = new PurchaseDatabase(this);
		
		// Register mNexus2PurchaseObserver
		ResponseHandler.register(mNexus2PurchaseObserver);
		
		// The observer is registered before this check so that market callbacks, including
		// onBillingSupported, reach it. A false return shows the cannot-connect dialog, but
		// onCreate still goes on to build the popup.
		if (!mBillingService.checkBillingSupported("inapp")) {
			showDialog(DIALOG_CANNOT_CONNECT_ID);
		}
		
		renteVoPduRecorder = new RenteVoPduRecorder(this, 1);
		// Missing int extras fall back to coin and item 0; content and itemPrice have no default
		// and are null if absent.
		coinOrCandy = getIntent().getIntExtra("coinOrCandy", CHARGE_COIN);
		content = getIntent().getStringExtra("content");
		purchaseItem = getIntent().getIntExtra("purchaseItem", 0);
		itemPrice = getIntent().getStringExtra("itemPrice");

		PIDs = getResources().getStringArray(R.array.pids);
		Locale sysLocale = getResources().getConfiguration().locale;
		// Only the language code is kept, and drawView compares it with "ko".
		sysLanguage = sysLocale.getLanguage();
		
		iv_title = (ImageView)findViewById(R.id.IV_PURCHASE_TITLE);
		iv_content = (ImageView)findViewById(R.id.IV_CONTENT);
		tv_content = (TextView)findViewById(R.id.TV_PURCHASE_COTENT);
		tv_comment = (TextView)findViewById(R.id.TV_PURCHASE_COMMENT);
		
		ib_ok = (ImageButton)findViewById(R.id.IB_PURCHASE_OK);
		ib_cancel = (ImageButton)findViewById(R.id.IB_PURCHASE_CANCEL);
		
		ib_ok.setVisibility(View.VISIBLE);
		ib_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each tap starts from a clean state; only the coin case acts, since the candy
				// layout hides this button.
				isItemOpen = false;
				pIdIndex = -1;
				switch (coinOrCandy){
				case CHARGE_COIN:
					requestPurchase();
					break;
				case CHARGE_CANDY:
					break;
				}
			}
		});
		ib_cancel.setVisibility(View.VISIBLE);
		ib_cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Cancelling the running task keeps its onPostExecute from starting a purchase or
				// calling close a second time after this close.
				if(buyItemSender!=null){
					buyItemSender.cancel(true);
					buyItemSender = null;
				}
				close();
			}
		});
		drawView(coinOrCandy, content);	
		
		// Candy needs no confirmation tap: the request task starts right away, and its
		// onPostExecute calls requestPurchase.
		if(coinOrCandy == CHARGE_CANDY){
			isItemOpen = false;
			pIdIndex = -1;
			buyItemSender = new BuyItemSender();
			buyItemSender.execute(TYPE_BUY_ITEM_REQUEST);
		}
	}
	
	/**
	 * Fills the popup for the chosen currency. coin_candy_count is shown as given; for candy it
	 * also prefixes the comment except in Korean, so a count of "10" produces "10 " followed by
	 * the comment.
	 */
	public void drawView(int coin_candy,String coin_candy_count){
		tv_content.setText(coin_candy_count);
		if(coin_candy == CHARGE_COIN){
			iv_title.setVisibility(View.VISIBLE);
			ib_ok.setVisibility(View.VISIBLE);
			tv_comment.setTextSize(20);
			tv_comment.setText(R.string.purchase_text_comment);
			iv_content.setBackgroundResource(R.drawable.mission_i_coin);
			
		}else if(coin_candy == CHARGE_CANDY){
			iv_title.setVisibility(View.INVISIBLE);
			// GONE rather than INVISIBLE removes the OK button from the layout, so candy purchases
			// go forward only through BuyItemSender.
			ib_ok.setVisibility(View.GONE);
			// Change the requesting Candy comment
            String comment = getResources().getString(R.string.purchase_request_comment);

            tv_comment.setTextSize(16);
            if(sysLanguage.equals("ko")) {
            	tv_comment.setText(comment);
            } else {
            	tv_comment.setText(coin_candy_count +" " + comment);
            }
			iv_content.setBackgroundResource(R.drawable.mission_i_candy);
		}
	}
	
	/**
	 * Releases the purchase database and the billing service binding before finishing; the cancel
	 * button and the end of the candy result step both come through here.
	 */
	private void close(){
		mPurchaseDatabase.close();
		mBillingService.unbind();
		finish();
		overridePendingTransition(R.anim.scale_popup_open, R.anim.scale_popup_close);
	}
	
	/**
	 * Called by the OK button for coins and by BuyItemSender's request step for candy.
	 */
	private void requestPurchase() {
		try {
			if (coinOrCandy == CHARGE_COIN) {
				// Thousands separators are stripped first, so "1,000" becomes 1000; any parse
				// failure, including null content, leaves int_content at 0.
				int_content = Integer.parseInt(content.replace(",", ""));
			} else if (coinOrCandy == CHARGE_CANDY) {
				int_content = Integer.parseInt(content);
			}
		} catch (Exception e) {
			e.printStackTrace();
			int_content = 0;
		}
		switch (coinOrCandy) {
		case CHARGE_COIN:
			// An itemPrice of "-1" skips the broadcast and leaves the popup open. A non-integer
			// such as "2.5" fails Integer.parseInt and sends price 0, whereas BuyItemSender rounds
			// it.
			if (!itemPrice.equals("-1")) {
				int price = 0;
				try {
					price = Integer.parseInt(itemPrice);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent("com.sogen.goldenmenu.Action_Purchase");
				// setPackage limits delivery of the broadcast to receivers inside this
				// application's package.
				intent.setPackage(getPackageName());
				intent.putExtra("where", 1);
				intent.putExtra("type", coinOrCandy);
				intent.putExtra("data", int_content);
				intent.putExtra("price", price);
				intent.putExtra("state", Purchase_Complete);
				sendBroadcast(intent);
				finish();
			}
			break;
		case CHARGE_CANDY:
			// purchaseItem is 1-based, so item 1 picks PIDs[0]; when it exceeds the array length,
			// no purchase is requested.
			if (PIDs.length >= purchaseItem) {
				pID = PIDs[purchaseItem - 1];
				requestPurchaceIAP();
			}
			break;
		}
	}
	
	/**
	 * Asks the billing service to restore transactions until onRestoreTransactionsResponse has
	 * stored the DB_INITIALIZED flag after a RESULT_OK.
	 */
	private void restoreDatabase() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        if (!initialized) {
            mBillingService.restoreTransactions();
        }
    }
	
	//----------------------------------------------------------------------------------------------------
	// In-App-Billing
    public void requestPurchaceIAP() {
        // A false return means the request could not be sent, and the not-supported dialog is
        // shown instead.
        if (!mBillingService.requestPurchase(pID, mPayloadContents,null)) {
            showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
        }
    }

	/**
	 * Builds the warning alert used by both billing error dialogs. OK only dismisses it; the
	 * second button opens the help URL after replaceLanguageAndRegion fills its placeholders.
	 */
	private Dialog createDialog(int titleId, int messageId) {
        String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
        final Uri helpUri = Uri.parse(helpUrl);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId)
            .setIcon(android.R.drawable.stat_sys_warning)
            .setMessage(messageId)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                    startActivity(intent);
                }
            });
        return builder.create();
    }

    /**
     * Replaces the language and/or country of the device into the given string.
     * The pattern "%lang%" will be replaced by the device's language code and
     * the pattern "%region%" will be replaced with the device's country code.
     *
     * @param str the string to replace the language/country within
     * @return a string containing the local language and region codes
     */
    private String replaceLanguageAndRegion(String str) {
        // Substitute language and or region if present in string
        if (str.contains("%lang%") || str.contains("%region%")) {
            // For a default locale of English in the United States, "%lang%" becomes "en" and
            // "%region%" becomes "us".
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
            str = str.replace("%region%", locale.getCountry().toLowerCase());
        }
        return str;
    }
    
	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
        // Maps showDialog ids to dialogs. The progress case returns the shared static dialog,
        // showing it at once and creating it only when no earlier instance left one.
        switch (id) {
        case DIALOG_CANNOT_CONNECT_ID:
        	dialog = createDialog(R.string.cannot_connect_title,
                    R.string.cannot_connect_message);
            break;
        case DIALOG_BILLING_NOT_SUPPORTED_ID:
        	dialog = createDialog(R.string.billing_not_supported_title,
                    R.string.billing_not_supported_message);
            break;
        case DIALOG_BILLING_IN_PROGRESS:
        	if (PurchaseDlg.dialog == null) {
        		PurchaseDlg.dialog = new ProgressDialog(this);
        		PurchaseDlg.dialog.setMessage("Please wait while loading...");
        		PurchaseDlg.dialog.setIndeterminate(true);
        		PurchaseDlg.dialog.setCancelable(false);
        	}
        	PurchaseDlg.dialog.show();
        	dialog = PurchaseDlg.dialog;
            break;
        case DIALOG_BILLING_COMPLETE:
        {
        	// Completion alert with a single OK button that does nothing beyond dismissing it.
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.perchase_complete_title)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(R.string.perchase_complete)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null);
            dialog = builder.create();
        }
            break;
        }
		return dialog;
    }
	
	/**
     * A {@link PurchaseObserver} is used to get callbacks when Android Market sends
     * messages to this application.
     */
    private class Nexus2PurchaseObserver extends PurchaseObserver {
        public Nexus2PurchaseObserver(Handler handler) {
            super(PurchaseDlg.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported, String type) {
            
            // A null type is treated like "inapp", so only in-app support results can raise the
            // not-supported dialog.
            if (type == null || type.equals("inapp")) {
                if (!supported) {
                    showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
                }
            }
        }

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, 
								String itemId, int quantity, 
								long purchaseTime, String developerPayload) {
			
			// PURCHASED and CANCELED broadcast the same extras as the coin path, except that there
			// is no price and the state differs; any other state only clears isItemOpen.
			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				Intent intent = new Intent("com.sogen.goldenmenu.Action_Purchase");
				intent.setPackage(getPackageName());
				intent.putExtra("where", 1);
				intent.putExtra("type", coinOrCandy);
				intent.putExtra("data", int_content);
				intent.putExtra("state", Purchase_Query_Complete);
				sendBroadcast(intent);

				isItemOpen = true;
			} else if (purchaseState == Consts.PurchaseState.CANCELED) {
				Intent intent = new Intent("com.sogen.goldenmenu.Action_Purchase");
				intent.setPackage(getPackageName());
				intent.putExtra("where", 1);
				intent.putExtra("type", coinOrCandy);
				intent.putExtra("data", int_content);
				intent.putExtra("state", Purchase_Fail);
				sendBroadcast(intent);

				isItemOpen = false;
			} else {
				isItemOpen = false;
			}
			
			// Whatever the state, the progress dialog is dismissed and the result task replaces
			// any running task; that task's onPostExecute then closes the activity.
			if (PurchaseDlg.dialog != null) {
				PurchaseDlg.dialog.cancel();
			}
			
			pIdIndex |= HND_ERR_CHECK_QUERY_COMPLETE;
			if(buyItemSender!=null){
				buyItemSender.cancel(true);
				buyItemSender = null;
			}
			buyItemSender = new BuyItemSender();
			buyItemSender.execute(PurchaseDlg.TYPE_BUY_ITEM_RESULT);
		}
		
		@Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            // Only failures dismiss the progress dialog here; on RESULT_OK it stays up until
            // onPurchaseStateChange.
            if (responseCode != Consts.ResponseCode.RESULT_OK) {
            	if (PurchaseDlg.dialog != null) {
    				PurchaseDlg.dialog.cancel();
    			}
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) 
        {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
            	// The flag lives in this activity's private preferences and is what
            	// restoreDatabase checks.
            	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();            
            	edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            }
        }
    }
	
	/**
	 * Runs the server-side steps for candy. doInBackground records the item and, for a result,
	 * sends it over TCP; onPostExecute on the UI thread then either starts the purchase or closes
	 * the popup.
	 */
	private class BuyItemSender extends AsyncTask<String, String, String> {
		boolean reqResult = false;
		/**
		 * Set in doInBackground and read in onPostExecute; it stays empty for an unknown type, so
		 * onPostExecute only hides the loading dialog.
		 */
		String mType = "";
		@Override
		protected String doInBackground(String... type) {
			System.out.println("=========================");
			System.out.println("|Start doInBackground() ");
			System.out.println("|item Price : "+ itemPrice);
			System.out.println("=========================");
			
			renteVoPduRecorder.showLoadingDialog();
			// The item name is "Candy" followed by the content text; the pay code stays empty when
			// purchaseItem is past the end of PIDs.
			String itemName = "Candy" + content;
			String itemPayCode = "";
			int price = 0;
			if (PIDs.length >= purchaseItem) {
				itemPayCode = PIDs[purchaseItem - 1];
			}
			try {
				System.out.println("|item Price : "+ itemPrice);
				// Parsing as a float and then rounding turns "2.6" into 3; a parse failure leaves
				// price at 0.
				float temp = Float.parseFloat(itemPrice);
				price = Math.round(temp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			renteVoPduRecorder.setPurchaseItemInfo(itemName, itemPayCode, price);
			
			int netType = renteVoPduRecorder.isNetAvailable();
			System.out.println("=========================");
			System.out.println("|isNetAvailable ");
			System.out.println("|netType = "+ netType);
			System.out.println("=========================");
			if(type[0].equals(TYPE_BUY_ITEM_REQUEST)){
				System.out.println("=========================");
				System.out.println("|Buy Item Request ");
				System.out.println("=========================");
				mType = TYPE_BUY_ITEM_REQUEST;
			}else if(type[0].equals(TYPE_BUY_ITEM_RESULT)){
				System.out.println("=========================");
				System.out.println("|Buy Item Result ");
				System.out.println("=========================");
				mType = TYPE_BUY_ITEM_RESULT;
				// A negative netType is treated as no network and skips the connection; once
				// tried, the connection is closed whether or not it opened.
				if(netType >= 0){
					if(renteVoPduRecorder.openTCPConnection()){
						reqResult = renteVoPduRecorder.sendBuyItemResultForGooglePlay();
					}
					renteVoPduRecorder.closeTCPConnection();	
				}else{
					// no network available
					renteVoPduRecorder.setErrorCode(-99);
				}
			}else{
				mType = "";
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground, so the loading dialog is hidden before
			// the next step begins.
			renteVoPduRecorder.hideLoadingDialog();
			if(mType.equals(TYPE_BUY_ITEM_REQUEST)){
				requestPurchase();	
			}else if(mType.equals(TYPE_BUY_ITEM_RESULT)){
				close();		
			}	
		}
	}
	
	/**
	 * Shows the text for Toast.LENGTH_LONG using the given context rather than this activity.
	 */
	public void ShowToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
	}
	
	private enum Managed { MANAGED, UNMANAGED, SUBSCRIPTION }
}
