/*
 * Talks to a purchase-and-gift server over one TCP socket using a small binary protocol, and shows
 * the outcome in the host Activity's views. The constructor fills device and profile fields; the
 * caller then opens the socket and calls one or more send methods, then closes it. Each send
 * method builds a packet in a GVOutputPacket, frames and writes it through flush(), then parses
 * the reply with readPacket() into shared fields such as ack_value, buy_seq and the gift lists. A
 * buy request must come before its result report, because the reply's buy_seq is sent back in the
 * result. Errors are kept in errorCode, and UI updates are posted to a Handler.
 */
package com.rentevo.restaurant.glo.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.Base64Nexus2;
import com.rentevo.lib.utils.GvUtils;
import com.rentevo.restaurant.glo.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * Holds one connection's state: socket, lazily created streams, the last parsed reply and the
 * profile fields sent in every request.
 */
public class RenteVoPduRecorder {
	    
	/**
	 * Only this port is ever assigned to ServerPort, whichever encryption setting the profile
	 * reports.
	 */
	public static final int SERVER_IAP_GV_AN_PORT = 17081;
	public static final int SERVER_IAP_KT_PORT 	  = 17082;
	public static final int SERVER_IAP_LGT_PORT   = 17083;
	public static final int SERVER_IAP_SKT_PORT   = 17084;
	
	/**
	 * Constructor selector: 1 loads the full profile including company code; 2 loads the gift
	 * subset; any other value loads nothing.
	 */
	public static final int REQUEST_TYPE_PURCHASE_ITEM	= 1;
	public static final int REQUEST_TYPE_GET_GIFT		= 2;
	
	/**
	 * Gift entry type codes in a PG_SC_GET_GIFT_REQUEST reply; entries with any other type are
	 * dropped.
	 */
	private static final int GIFT_COIN_INDEX	= 1;
	private static final int GIFT_CANDY_INDEX	= 2;
	
	/**
	 * Static, so every instance shares it; flush() fills it with the unframed packet and clears it
	 * once the write succeeds.
	 */
	private static byte[] buffer;
	
	private static final String TAG = "RenteVoPduRecorder";
		
	/**
	 * Server ack codes read from byte 2 of a reply body; showNetError1() maps some of them to
	 * messages, and a value below ACK_EXCEED_DATA_PAY makes the send methods fetch a server
	 * message instead.
	 */
	public static final int ACK_ERROR				= -1;
	public static final int ACK_DB_ERROR			= -2;
	public static final int ACK_NO_DATA				= -3;
	public static final int ACK_INVALID_DATA		= -4;
	public static final int ACK_EXCEED_DATA			= -5;
	public static final int ACK_EXCEED_BUY_LIMIT_MONTH	= -6;
	public static final int ACK_EXCEED_BUY_LIMIT_DAY	= -7;
	public static final int ACK_DENY_CHARGE_USER		= -8;
	public static final int ACK_DENY_CHARGE_IP			= -9;
	public static final int ACK_EXCEED_DATA_PAY			= -10;
	public static final int ACK_OK				= 1;
	
	/**
	 * Local error codes, far below the ack range so they never collide with a server ack.
	 */
	public static final int ERROR_NET			= -9999;
	public static final int ERROR_NET_TIMEOUT		= -999;
	public static final int ERROR_NET_NOT_AVAILABLE		= -99;
	
	/**
	 * Fixed field widths in bytes; writeString(str, len) pads or truncates each string to exactly
	 * this many bytes.
	 */
	private static final int SIZE_OF_DEVICE_ID		= 64;
	private static final int SIZE_OF_UUID			= 64;
	private static final int SIZE_OF_PHONE_NUMBER	= 64;
	private static final int SIZE_OF_PHONE_MODEL	= 20;
	private static final int SIZE_OF_APP_VERSION	= 10;
	private static final int SIZE_OF_ITEM_NAME		= 40;
	private static final int SIZE_OF_ITEM_PAYCODE	= 12;
	
	/**
	 * Command codes pair up: each client-to-server (CS) code is answered by the server-to-client
	 * (SC) code one higher, which readPacket() dispatches on.
	 */
	public static final int PG_CS_GET_EXCEPTION_MESSAGE		= 0x0104;
	public static final int PG_SC_GET_EXCEPTION_MESSAGE		= 0x0105;
	
    public static final int PG_CS_BUY_ITEM_ANDROID_REQUEST_V3 	= 0x0214;
    public static final int PG_SC_BUY_ITEM_ANDROID_REQUEST_V3 	= 0x0215;
    public static final int PG_CS_BUY_ITEM_ANDROID_RESULT_V3 	= 0x0216;
    public static final int PG_SC_BUY_ITEM_ANDROID_RESULT_V3 	= 0x0217;
    public static final int PG_CS_GET_GIFT_REQUEST				= 0x0303;
    public static final int PG_SC_GET_GIFT_REQUEST				= 0x0304;
    
    public static final int PG_CS_BUY_ITEM_REG_V3				= 0x0212;
    public static final int PG_SC_BUY_ITEM_REG_V3				= 0x0213;
        
	/**
	 * Byte offsets inside a reply body, after the 2-byte length header has been stripped: command
	 * is a 2-byte little-endian value at 0, ack a signed byte at 2.
	 */
	private static final int POS_COMMAND	= 0;
	private static final int POS_ACK		= 2;
		
	private DataInputStream dataInputStream;
	private DataOutputStream dataOutputStream;

	/**
	 * Host comes from the publisher.host system property, with a fixed fallback address when it is
	 * unset.
	 */
	private String ServerIP = System.getProperty("publisher.host", "203.0.113.10");
	private int ServerPort;
	private Socket socketConnection = null;
	
	/**
	 * Last reply parsed by readPacket(); it is replaced on every read.
	 */
	private GVInputPacket inputPacket;
	private GVOutputPacket outputPacket;
	
	private String phone_number;
	private String uuid;
	private String device_id;
	private String phone_model;
	private String app_id = "";
	private String app_ver;
	private byte sale_cd;
	private byte company_code;
	private int gid;
	private String item_name;
	private String item_paycode;
	private int item_price;
	private String level;
	private int cur_slot;
	private int buy_seq;
	private int last_buy_seq;
	
	private String exceptoinMessage;
	
	/**
	 * Signed ack byte from the latest reply; sendPutExceptinMessage() sends it back to the server,
	 * so it must still hold the failing ack when that is called.
	 */
	private int ack_value;
	
	private ArrayList<Integer> giftCoinList;
	private ArrayList<Integer> giftCandyList;
	
	private Context mContext = null;
	/**
	 * Created on the constructing thread, so the UI runnables run on that thread's looper;
	 * construct this object on the main thread.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Set by the network methods and read by showNetError1() when its posted runnable runs, so it
	 * shows the value current at that moment.
	 */
	int errorCode;
	
	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public ArrayList<Integer> getGiftCoinList() {
		return giftCoinList;
	}

	public void setGiftCoinList(ArrayList<Integer> giftCoinList) {
		this.giftCoinList = giftCoinList;
	}

	public ArrayList<Integer> getGiftCandyList() {
		return giftCandyList;
	}

	public void setGiftCandyList(ArrayList<Integer> giftCandyList) {
		this.giftCandyList = giftCandyList;
	}

	/**
	 * The context must be an Activity, since the UI helpers cast it to one to find views.
	 */
	public RenteVoPduRecorder(Context context, int requestType) {		
		mContext = context;
		if(requestType == REQUEST_TYPE_PURCHASE_ITEM)setProfileData(context);
		else if(requestType == REQUEST_TYPE_GET_GIFT)setProfileDataForGetGift(context);
	}
	
	/**
	 * Reads phone identifiers through GvUtils and profile values through GvProfileData; must run
	 * before any send, because every request packet writes these fields.
	 */
	public void setProfileData(Context _context){
		phone_number	= GvUtils.getPhoneNumber(_context);
		uuid			= GvUtils.getAndroidID(_context);
		device_id		= GvUtils.getDeviceID(_context);
		phone_model		= GvUtils.getPhoneModel();
		gid				= GvProfileData.getGid();
		sale_cd			= GvProfileData.getSale_cd();
		app_ver			= GvProfileData.getApp_ver();
		company_code	= GvProfileData.getCompany();
		app_ver			= GvProfileData.getApp_ver();
		if( GvProfileData.isUsingNetworkEncryption() )
			ServerPort = SERVER_IAP_GV_AN_PORT;
		else
			ServerPort = SERVER_IAP_GV_AN_PORT;
	}
	
	/**
	 * Same as setProfileData but leaves company_code unset, since only the Google Play
	 * registration packet writes it.
	 */
	public void setProfileDataForGetGift(Context _context){
		phone_number	= GvUtils.getPhoneNumber(_context);
		uuid			= GvUtils.getAndroidID(_context);
		device_id		= GvUtils.getDeviceID(_context);
		phone_model		= GvUtils.getPhoneModel();
		gid				= GvProfileData.getGid();
		sale_cd			= GvProfileData.getSale_cd();
		app_ver			= GvProfileData.getApp_ver();
		if( GvProfileData.isUsingNetworkEncryption() )
			ServerPort = SERVER_IAP_GV_AN_PORT;
		else
			ServerPort = SERVER_IAP_GV_AN_PORT;
	}
	
	/**
	 * Level, slot and last sequence are always reset to zero values, so every purchase packet
	 * sends "0", 0 and 0 for them.
	 */
	public void setPurchaseItemInfo(String itemName, String itemPayCode, int itemPrice){
		item_name 		= itemName;
		item_paycode 	= itemPayCode;
		item_price 		= itemPrice;
		level			= "0";
		cur_slot		= 0;
		last_buy_seq	= 0;
	}
		
	/**
	 * Does nothing and returns true when a socket is already open, so repeated calls reuse one
	 * connection.
	 */
	public boolean openTCPConnection(){
		boolean result = true;
		if( socketConnection == null ){
			try {
				InetAddress serverAddr = InetAddress.getByName(ServerIP);
				socketConnection = new Socket(serverAddr, ServerPort);
				// A 50-second read timeout, so a silent server makes readPacket() fail after 50 s
				// instead of blocking forever.
				socketConnection.setSoTimeout(50*1000);
				if( socketConnection == null ){
					result = false;
				}
			} catch (SocketTimeoutException e){
				e.printStackTrace();
				closeTCPConnection();
				errorCode = ERROR_NET_TIMEOUT;
				return false;
			} catch (Exception e){
				e.printStackTrace();
				closeTCPConnection();
				errorCode = ERROR_NET;
				return false;
			} 
		}
		
		return result;
	}
	
	/**
	 * Closes in order output, input, socket and nulls each one, so a later openTCPConnection()
	 * builds a new connection.
	 */
	public boolean closeTCPConnection(){
		boolean result = true;
		try{
			if( dataOutputStream != null ){
				dataOutputStream.close();
				dataOutputStream = null;
			}
			if( dataInputStream != null ){
				dataInputStream.close();
				dataInputStream = null;
			}
			if( socketConnection != null ){
				socketConnection.close();
				socketConnection = null;
			}
		}catch(Exception e){
			e.printStackTrace();
			dataOutputStream = null;
			dataInputStream  = null;
			socketConnection = null;
			errorCode        = ERROR_NET;
			result 			 = false;
		}
		return result;
	}
	
	/**
	 * Returns true only when the server acks with a positive value; buy_seq is then set from the
	 * reply for sendBuyItemResult().
	 */
	public boolean sendBuyItemRequest(){
		try {
			boolean result = false;
			outputPacket = new GVOutputPacket();
			// Streams are made on first use and reused by later sends on the same socket;
			// openTCPConnection() must have succeeded first.
			if( dataOutputStream == null )
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());
			
			// Body size is 313 bytes: command 2, uuid 64, phone 64, device 64, model 20, version
			// 10, sale code 1, gid 4, name 40, paycode 12, price 4, level 20, slot 4, last
			// sequence 4.
			outputPacket.initCommand(PG_CS_BUY_ITEM_ANDROID_REQUEST_V3);
			outputPacket.writeString(uuid, SIZE_OF_UUID);
			outputPacket.writeString(phone_number, SIZE_OF_PHONE_NUMBER);
			outputPacket.writeString(device_id,	SIZE_OF_DEVICE_ID);
			outputPacket.writeString(phone_model, SIZE_OF_PHONE_MODEL);
			outputPacket.writeString(app_ver, SIZE_OF_APP_VERSION);
			outputPacket.writeByte(sale_cd);
			outputPacket.writeInt(gid);
			outputPacket.writeString(item_name, SIZE_OF_ITEM_NAME);
			outputPacket.writeString(item_paycode, SIZE_OF_ITEM_PAYCODE);
			outputPacket.writeInt(item_price);
			outputPacket.writeString(level, SIZE_OF_LEVEL_STAGE);
			outputPacket.writeInt(cur_slot);
			outputPacket.writeInt(last_buy_seq);
			
			buffer = null;
			// flush() frames the packet; without encryption 313 bytes go out as 315, with header
			// bytes 0x3B, 0x01 (315 = 0x013B little-endian).
			flush();
			if( dataInputStream == null )
				dataInputStream = new DataInputStream(socketConnection.getInputStream());
			
			if(readPacket()){
				result = true;
			}else{
				// An ack below -10 (for example -11) means the server has a message to deliver, so
				// it is fetched instead of the generic error panel being shown.
				if(ack_value < ACK_EXCEED_DATA_PAY){
					sendPutExceptinMessage();
				}else{
					errorCode = ack_value;
					showNetError1();
				}
			}
			return result;	
		} catch(Exception e){
			e.printStackTrace();
			errorCode = ERROR_NET;
			showNetError1();
			return false;
		}
	}
	
	private static final int SIZE_OF_APP_ID			= 20;
	private static final int SIZE_OF_LEVEL_STAGE 	= 20;
	
	/**
	 * Reports the client-side outcome of the purchase started by sendBuyItemRequest(); only ACK_OK
	 * in the reply counts as success.
	 */
	public boolean sendBuyItemResult(byte error_code, int log_err_code, int log_err_sub_code) {
		try {
			boolean result = false;
			outputPacket = new GVOutputPacket();
			if( dataOutputStream == null )
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());
			
			outputPacket.initCommand(PG_CS_BUY_ITEM_ANDROID_RESULT_V3);
			outputPacket.writeString(uuid, SIZE_OF_UUID);
			outputPacket.writeString(phone_number, SIZE_OF_PHONE_NUMBER);
			outputPacket.writeString(device_id,	SIZE_OF_DEVICE_ID);
			outputPacket.writeInt(gid);
			// Echoes the sequence the server returned for the purchase request, tying this result
			// to that request.
			outputPacket.writeInt(buy_seq);
			outputPacket.writeByte(error_code);
			outputPacket.writeInt(log_err_code);
			outputPacket.writeInt(log_err_sub_code);
			
			buffer = null;
			flush();
			
			if( dataInputStream == null )
				dataInputStream = new DataInputStream(socketConnection.getInputStream());

			if(readPacket()){
				result = true;
			}else{
				if(ack_value < ACK_EXCEED_DATA_PAY){
					sendPutExceptinMessage();
				}else{
					errorCode = ack_value;
					showNetError1();
				}
			}
			return result;
		} catch(Exception e){
			e.printStackTrace();
			errorCode = ERROR_NET;
			showNetError1();
			return false;
		}
	}

	/**
	 * Registers a purchase with the company code and app id added; unlike the other buy methods it
	 * never shows the error panel and only sets errorCode.
	 */
	public boolean sendBuyItemResultForGooglePlay() {
		try {
			boolean result = false;
			outputPacket = new GVOutputPacket();
			if( dataOutputStream == null )
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());

			// Field order here differs from the request packet (price before paycode, sale code
			// after paycode), so the two layouts must not be merged.
			outputPacket.initCommand(PG_CS_BUY_ITEM_REG_V3);
			outputPacket.writeString(uuid, SIZE_OF_UUID);
			outputPacket.writeString(phone_number, SIZE_OF_PHONE_NUMBER);
			outputPacket.writeString(device_id,	SIZE_OF_DEVICE_ID);
			outputPacket.writeString(phone_model, SIZE_OF_PHONE_MODEL);
			outputPacket.writeInt(gid);
			outputPacket.writeString(item_name, SIZE_OF_ITEM_NAME);
			outputPacket.writeInt(item_price);
			outputPacket.writeString(item_paycode, SIZE_OF_ITEM_PAYCODE);
			outputPacket.writeByte(sale_cd);
			outputPacket.writeString(app_id, SIZE_OF_APP_ID);
			outputPacket.writeString(app_ver, SIZE_OF_APP_VERSION);
			outputPacket.writeString(level, SIZE_OF_LEVEL_STAGE);
			outputPacket.writeInt(cur_slot);
			outputPacket.writeByte(company_code);
			
			buffer = null;
			flush();

			if( dataInputStream == null )
				dataInputStream = new DataInputStream(socketConnection.getInputStream());

			if( readPacket() ) {
				result = true;
				System.out.println("[ProfileData][DEBUG] sendBuyItemRequest success ##########");
			} else {
				if(ack_value < ACK_EXCEED_DATA_PAY){
					System.out.println("=========================");
					System.out.println("| PG_CS_GET_EXCEPTION_MESSAGE" + " " + ACK_EXCEED_DATA_PAY);
					System.out.println("=========================");

					sendPutExceptinMessage();
				} else {
					errorCode = ack_value;
				}
			}
			return result;
		} catch( Exception e ) {
			e.printStackTrace();
			errorCode = ERROR_NET;
			return false;
		}
	}

	/**
	 * Asks for pending gifts; on success getGiftCoinList() and getGiftCandyList() hold the amounts
	 * from the reply.
	 */
	public boolean sendGetGiftRequest(){
		try {
			boolean result = false;
			outputPacket = new GVOutputPacket();
			if( dataOutputStream == null )
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());
			
			outputPacket.initCommand(PG_CS_GET_GIFT_REQUEST);
			outputPacket.writeString(uuid, SIZE_OF_UUID);
			outputPacket.writeInt(gid);
			outputPacket.writeByte(sale_cd);
			
			buffer = null;
			flush();
			if( dataInputStream == null )
				dataInputStream = new DataInputStream(socketConnection.getInputStream());
			
			if(readPacket()){
				result = true;
			}else{
				// The error panel is posted here without errorCode being updated, so it shows
				// whatever code was stored before.
				if(ack_value < ACK_EXCEED_DATA_PAY){
					sendPutExceptinMessage();
				}else{
					showNetError1();
				}
			}
			return result;
		} catch(Exception e){
			e.printStackTrace();
			showNetError1();
			return false;
		}
	}
	
	/**
	 * Returns false only when an exception is thrown; a reply that is not a positive ack sets
	 * ACK_ERROR but still returns true.
	 */
	public boolean sendPutExceptinMessage(){
		boolean result = true;
		try{
			outputPacket = new GVOutputPacket();
			if( dataOutputStream == null )
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());
			
			outputPacket.initCommand(PG_CS_GET_EXCEPTION_MESSAGE);
			outputPacket.writeInt(gid);
			// Sends back the failing ack so the server can choose the message, which readPacket()
			// stores from a 205-byte field.
			outputPacket.writeInt(ack_value);
			buffer = null;
			
			flush();
			
			if( dataInputStream == null )
				dataInputStream = new DataInputStream(socketConnection.getInputStream());
			
			if(readPacket()){
			}else{
				errorCode = ACK_ERROR;
			}
		}catch(Exception e){
			e.printStackTrace();
			errorCode = ERROR_NET;
			result = false;
		}
		return result;
	}
	
	/**
	 * Reads one framed reply, dispatches on its command code and returns whether the ack means
	 * success; any exception sets ERROR_NET and returns false.
	 */
	private boolean readPacket(){
		boolean result = false;
		
		try {
			// Waits in 200 ms steps until an input stream exists; every caller creates it just
			// before calling, so the loop normally exits at once.
			while( dataInputStream == null ){
				Thread.sleep(200);
			}
		
			byte readTemp[] = new byte[1024];
			int len = 0;
			int HEADER_LENGTH = 2;
			len += HEADER_LENGTH;
			dataInputStream.read(readTemp, 0, HEADER_LENGTH);
			int len1 = readTemp[0];
			int len2 = readTemp[1];
			// Length is little-endian and includes its own 2 bytes; header bytes 0x09, 0x00 give
			// 9, leaving a 7-byte body (command 2, ack 1, buy_seq 4).
			int length = (((len1 & 0xff) << 0) | ((len2 & 0xff) << 8));
			
			// A length below 2 makes this size negative and throws, which the catch turns into
			// ERROR_NET.
			byte[] inputData = new byte[length - HEADER_LENGTH];
			for( int i=0; i<inputData.length; i++ )
				inputData[i] = 0;
			
			dataInputStream.read(inputData, 0, length - HEADER_LENGTH);
			inputPacket = new GVInputPacket(inputData);
			int command = inputPacket.readShort(POS_COMMAND);
			if(command == PG_SC_BUY_ITEM_ANDROID_REQUEST_V3){
				// The ack is a signed byte, so server codes such as -2 arrive as negative ints.
				ack_value = inputPacket.readByte(POS_ACK);
				if(ack_value > 0){
					// Read only for a positive ack; the int starts right after the ack byte, at
					// offset 3.
					buy_seq = inputPacket.readInt(POS_ACK + 1);
		    		result = true;
				}else{
					result = false;
				}
			}else if(command == PG_SC_BUY_ITEM_ANDROID_RESULT_V3){
				ack_value = inputPacket.readByte(POS_ACK);
				result = (ack_value == ACK_OK);
			} else if(command == PG_SC_BUY_ITEM_REG_V3) {
				ack_value = inputPacket.readByte(POS_ACK);
				System.out.println("=========================");
				System.out.println("| PG_SC_BUY_ITEM_REG_V3");
				System.out.println("| ack_value = " + ack_value);
		    	
				if (ack_value == ACK_OK) {
					result = true;
				} else {
					result = false;
				}
				System.out.println("=========================");
			} else if(command == PG_SC_GET_EXCEPTION_MESSAGE){
				ack_value = inputPacket.readByte(POS_ACK);
	    		if(ack_value == 1){
	    			// Server text is a fixed 205-byte field after the ack; readString() trims
	    			// trailing zero padding.
	    			exceptoinMessage = inputPacket.readString(POS_ACK + 1, 205);
	    			result = true;
	    		}else{
	    			result = false;
	    		}
			}else if(command == PG_SC_GET_GIFT_REQUEST){
				ack_value = inputPacket.readByte(POS_ACK);
				if(ack_value > 0){
					giftCoinList   = new ArrayList<Integer>();
					giftCandyList  = new ArrayList<Integer>();
					// Entry count is one byte at offset 3; each 8-byte entry is a type int then an
					// amount int, starting at offset 4.
					int giftSize   = inputPacket.readByte(POS_ACK + 1);
					for(int i=0; i<giftSize; i++){
						// For entries (1, 100) and (2, 5) type ints sit at offsets 4 and 12,
						// amounts at 8 and 16, giving a coin list [100] and a candy list [5].
						int giftIndex = inputPacket.readInt(POS_ACK + 2 + ( 8 * i ));
						int giftAmount = inputPacket.readInt(POS_ACK + 6 + ( 8 * i ));
						if(giftIndex == GIFT_COIN_INDEX){
							giftCoinList.add(Integer.valueOf(giftAmount));
						}else if(giftIndex == GIFT_CANDY_INDEX){
							giftCandyList.add(Integer.valueOf(giftAmount));
						}
					}
		    		result = true;
				}else{
					result = false;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			errorCode = ERROR_NET;
		}
		return result;
	}
	
	/**
	 * XORs every char with one fixed constant; XOR is its own inverse, so calling it twice returns
	 * the input string.
	 */
	public static String stringXor(String s1)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s1.length(); i++) 
		{ 
			sb.append((char) (s1.charAt(i)^0x81)); 
		}
		return sb.toString();
	}	
	
	
	/**
	 * Frames the packet built in outputPacket and writes it; any exception is swallowed, so a
	 * failed write shows up only as a failing readPacket() afterwards.
	 */
	public void flush(){
		try{
			// The builder is emptied after copying, so it can be reused for the next command.
			buffer = outputPacket.toByteArray();
			outputPacket.reset();
			int totalLength = 0;
			byte[] outputData;
			
			// Encrypted form keeps the 2-byte command in clear and sends the rest as Base64 text,
			// with the length header counting the Base64 text plus 4.
			if( GvProfileData.isUsingNetworkEncryption() ){
				int testLength = buffer.length;
				byte[] bodyData = new byte[testLength+2];
				
				System.arraycopy(buffer, 2, bodyData, 0, buffer.length-2);
				String enStr = Base64Nexus2.encode(bodyData);
				byte[] enStrBodyData = enStr.getBytes();
				int enBodyLength = enStrBodyData.length;
				
				totalLength = enBodyLength + 4;
				outputData = new byte[totalLength];
				
				// Total length is written little-endian in two bytes, so packets of 65536 bytes or
				// more would lose their high bits.
				outputData[0] = (byte) ((totalLength >>> 0) & 0xFF);
				outputData[1] = (byte) ((totalLength >>> 8) & 0xFF);
				outputData[2] = (byte)buffer[0];
				outputData[3] = (byte)buffer[1];
				System.arraycopy(enStrBodyData, 0, outputData, 4, enBodyLength);
			}else{
				// Plain form is just a 2-byte length (body plus 2) in front of the unchanged
				// packet.
				totalLength = (buffer.length + 2);
				outputData = new byte[totalLength];
				outputData[0] = (byte) ((totalLength >>> 0) & 0xFF);
				outputData[1] = (byte) ((totalLength >>> 8) & 0xFF);
				System.arraycopy(buffer, 0, outputData, 2, buffer.length);
			}
			
			
			dataOutputStream.write(outputData, 0, totalLength );
			dataOutputStream.flush(); // 보냄
			buffer = null;
		}catch(Exception e){
		}
	}	
	
	/**
	 * Shows the confirm panel with a message chosen by errorCode; codes not handled by the switch
	 * leave the previous text in place.
	 */
	public void showNetError1(){
		// Posted to mHandler because callers run on a network thread and views must only be
		// touched from their own thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				LinearLayout layout = (LinearLayout)((Activity)mContext).findViewById(R.id.certifiConfirmLayout);
				if(layout != null){
					layout.setVisibility(View.VISIBLE);
				}
				TextView message = (TextView)((Activity)mContext).findViewById(R.id.certifiConfirmText);
				if(message != null){
					switch(errorCode){
					case ACK_ERROR:
						message.setText(R.string.send_buy_item_request_ack_error);
						break;
					case ACK_DB_ERROR:
						message.setText(R.string.send_buy_item_request_ack_db_error);
						break;
					case ACK_NO_DATA:
						message.setText(R.string.send_buy_item_request_ack_no_data);
						break;
					case ACK_EXCEED_BUY_LIMIT_MONTH:
						message.setText(R.string.send_buy_item_request_ack_exceed_buy_limit_month);
						break;
					case ACK_EXCEED_BUY_LIMIT_DAY:
						message.setText(R.string.send_buy_item_request_ack_exceed_buy_limit_day);
						break;
					case ERROR_NET_TIMEOUT:
						message.setText(R.string.send_buy_item_request_error_net_timeout);
						break;
					case ERROR_NET_NOT_AVAILABLE:
						message.setText(R.string.send_buy_item_request_error_net_not_available);
						break;
					case ERROR_NET:
						message.setText(R.string.send_buy_item_request_error_net);
						break;
					default:
						break;
					}
					// The OK button only hides the panel again; each call installs a new listener,
					// replacing the old one.
					Button confirmOkBtn = (Button)((Activity)mContext).findViewById(R.id.ConfirmOk);
					confirmOkBtn.setOnClickListener(
							new Button.OnClickListener(){
								@Override
								public void onClick(View v) {
									if(layout != null){
										layout.setVisibility(View.INVISIBLE);
									}
								}
							});
				}
			}
		});
	}
	
	/**
	 * Posts a visibility change so it can be called from the network thread; the progress bar is
	 * optional in the layout.
	 */
	public void showLoadingDialog(){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ProgressBar progressBar = (ProgressBar)((Activity)mContext).findViewById(R.id.buy_item_progressBar);
				if(progressBar != null){
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	public void hideLoadingDialog(){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ProgressBar progressBar = (ProgressBar)((Activity)mContext).findViewById(R.id.buy_item_progressBar);
				if(progressBar != null){
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * Returns the active network's type constant when connected, or -1 when there is no connected
	 * network.
	 */
	public int isNetAvailable(){
		boolean _reachable = false;
		ConnectivityManager conn_manager;
		conn_manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network_info = conn_manager.getActiveNetworkInfo();        
		if (network_info != null && network_info.isConnected())
			_reachable = true;
		      
		// getType() is reached only when network_info was checked non-null and connected.
		return ((_reachable) ? network_info.getType() : -1);
	}	
	
	/**
	 * Reads a reply body either sequentially through curPosition (next*) or at absolute offsets
	 * (read*); both use little-endian order except readBigInt.
	 */
	class GVInputPacket {
		public byte[] data;
		public int curPosition = 0;

		public GVInputPacket(byte[] data) {
			this.data = data;
		}

		/**
		 * Only the byte value 1 counts as true; any other value is false.
		 */
		public boolean nextBoolean() {
			return data[curPosition++] == (byte) 1;
		}
		
		public byte nextByte(){
			return data[curPosition++];
		}
		
		/**
		 * Decoding bytes 0x34, 0x12 gives 0x1234: the first byte is the low half.
		 */
		public short nextShort(){
			int  b1 = data[curPosition++];
            int  b2 = data[curPosition++];
            return (short) (((b1 & 0xff) << 0) | ((b2 & 0xff) << 8));
		}

		public int nextInt() {
			int b1 = data[curPosition++];
			int b2 = data[curPosition++];
			int b3 = data[curPosition++];
			int b4 = data[curPosition++];

			return ((b1 & 0xff) << 0) | ((b2 & 0xff) << 8)
					| ((b3 & 0xff) << 16) | ((b4 & 0xff) << 24);
		}

		/**
		 * The first int read is the low 32 bits and the second the high, each masked so its sign
		 * does not spread.
		 */
		public long nextLong() {
			long ch1 = nextInt();
			long ch2 = nextInt();

			return (ch2 & 0xFFFFFFFFL) << 32 | ch1 & 0xFFFFFFFFL;
		}

		/**
		 * Expects a 4-byte length prefix; the cursor moves by that length even when the String
		 * cannot be built and null is returned.
		 */
		public String nextString() {
			String str = null;
			int len = nextInt();
			try {
				str = new String(data, curPosition, len);
			} catch (Exception e) {}
			curPosition += len;
			return str;
		}
		
		/**
		 * Reads a fixed-width field; trim() strips the zero padding written by
		 * GVOutputPacket.writeString(str, len).
		 */
		public String nextString(int len) {
			String str = null;
			try {
				str = new String(data, curPosition, len);
			} catch (Exception e) {}
			curPosition += len;
			return str.trim();
		}
		
		public byte[] nextData(int size){
			byte ret[] = new byte[size];
			System.arraycopy(data, curPosition, ret, 0, size);
			curPosition += size;
			return ret; 
		}
		
		/**
		 * Absolute reads leave curPosition unchanged, so they can be mixed with next* calls.
		 */
		public boolean readBoolean(int pos) {
			return data[pos] == (byte) 1;
		}

		public byte readByte(int pos) {
			return data[pos];
		}
		
		public short readShort(int pos) {
			 int  b1 = data[pos];
             int  b2 = data[pos + 1];
             return (short) (((b1 & 0xff) << 0) | ((b2 & 0xff) << 8));
		}

		public int readInt(int pos) {
			int ch1 = data[pos];
			int ch2 = data[pos + 1];
			int ch3 = data[pos + 2];
			int ch4 = data[pos + 3];

			return ((ch1 & 0xff) << 0) | ((ch2 & 0xff) << 8)
					| ((ch3 & 0xff) << 16 | ((ch4 & 0xff) << 24));

		}

		/**
		 * Big-endian counterpart of readInt: bytes 0x00, 0x00, 0x01, 0x02 give 258 here, while
		 * readInt gives 0x02010000.
		 */
		public int readBigInt(int pos) {
			int ch4 = data[pos];
			int ch3 = data[pos + 1];
			int ch2 = data[pos + 2];
			int ch1 = data[pos + 3];

			return ((ch1 & 0xff) << 0) | ((ch2 & 0xff) << 8)
					| ((ch3 & 0xff) << 16 | ((ch4 & 0xff) << 24));

		}

		/**
		 * Low int at pos, high int at pos + 4, matching GVOutputPacket.writeLong.
		 */
		public long readLong(int pos) {
			long ch1 = readInt(pos);
			long ch2 = readInt(pos + 4);
			long l = (ch1 & 0xFFFFFFFFL) | (ch2 & 0xFFFFFFFFL) << 32;
			return l;
		}

		/**
		 * Decodes with the platform default charset and trims, so trailing zero bytes and spaces
		 * are dropped.
		 */
		public String readString(int pos, int len) {
			String str = null;
			try {
				str = new String(data, pos, len);
			} catch (Exception e) {}
			return str.trim();
		}
		
		public void printPacket(){
			for(int i=0; i<data.length; i++){
			}
		}		
	}
	
	/**
	 * Builds one outgoing packet in memory, with every multi-byte value written little-endian;
	 * flush() adds the length header.
	 */
	class GVOutputPacket {
		private ByteArrayOutputStream baos;

		public GVOutputPacket() {
			baos = new ByteArrayOutputStream();
		}

		/**
		 * Called by flush() after copying the bytes, so one instance can build several packets.
		 */
		public void reset() {
			baos.reset();
		}

		public byte[] toByteArray() {
			byte[] data = baos.toByteArray();
			return data;
		}
		
		/**
		 * Clears any earlier content, so each packet starts with exactly one 2-byte command; call
		 * it before writing fields.
		 */
		public void initCommand(int command){
			baos.reset();
			baos.write((byte) ((command >>> 0) & 0xFF));
			baos.write((byte) ((command >>> 8) & 0xFF));
		}

		public void writeBoolean(boolean v) {
			baos.write((byte) (v ? 1 : 0));
		}
		
		public void writeByte(byte v){
			baos.write(v);
		}
		
		public void writeShort(short v){
			baos.write((byte) ((v >>> 0) & 0xFF));
	        baos.write((byte) ((v >>> 8) & 0xFF));
		}

		/**
		 * Writes 0x01020304 as 04, 03, 02, 01, which readInt decodes back.
		 */
		public void writeInt(int v) {
			baos.write((byte) ((v >>> 0) & 0xFF));
			baos.write((byte) ((v >>> 8) & 0xFF));
			baos.write((byte) ((v >>> 16) & 0xFF));
			baos.write((byte) ((v >>> 24) & 0xFF));
		}

		public void writeLong(long v) {
			baos.write((byte) ((v >>> 0) & 0xFF));
			baos.write((byte) ((v >>> 8) & 0xFF));
			baos.write((byte) ((v >>> 16) & 0xFF));
			baos.write((byte) ((v >>> 24) & 0xFF));
			baos.write((byte) ((v >>> 32) & 0xFF));
			baos.write((byte) ((v >>> 40) & 0xFF));
			baos.write((byte) ((v >>> 48) & 0xFF));
			baos.write((byte) ((v >>> 56) & 0xFF));
		}

		public void writeString(String str) {
			byte[] temp = str.getBytes();
			writeInt(temp.length);
			for (int i = 0; i < temp.length; i++)
				baos.write(temp[i]);
		}
		
		/**
		 * Writes exactly len bytes: "abc" with len 5 becomes a, b, c, 0, 0, and longer strings are
		 * cut at len bytes.
		 */
		public void writeString(String str, int len) {
			byte[] temp = str.getBytes();
			for (int i = 0; i < len; i++){
				if(i < temp.length){
					baos.write(temp[i]);
				}else{
					baos.write(0);
				}
			}
		}
		
		/**
		 * The 2-byte prefix is the len argument, not the byte count, and the string bytes follow
		 * without padding or truncation.
		 */
		public void writeString2(String str, int len) {
			byte[] temp = str.getBytes();
			writeShort((short)len);
			for (int i = 0; i < temp.length; i++)
				baos.write(temp[i]);
		}
		
		/**
		 * Appends the raw bytes with no length prefix, so the reader must already know the size.
		 */
		public void writeData(byte[] src) {
			int length = src.length;
			baos.write(src, 0, src.length);
		}

		public void writeData(byte[] src, int off, int len) {
			baos.write(src, off, len);
		}

		public void printPacket(){
			byte []data = baos.toByteArray();
			for(int i=0; i<data.length; i++){
			}
		}
	}
}
