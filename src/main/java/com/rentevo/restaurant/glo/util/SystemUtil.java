package com.rentevo.restaurant.glo.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class SystemUtil {

	/**
	 * Android ID 값이 없는 디바이스의 경우 IMEI를 반환
	 */
	public static String getAndroidID(Context _context) 
	{

		String _androidID = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);

		if(_androidID == null || _androidID.length() < 5)
			_androidID = getDeviceID(_context);

		// Fall back to the device ID for this fixed ANDROID_ID value.
		if(_androidID.equals("9774d56d682e549c"))
			_androidID = getDeviceID(_context);
		
		return _androidID;
	}

	/**
	 * DeviceID 값을 획득(IMEI로 사용).
	 */
	public static String getDeviceID(Context _context) 
	{
		TelephonyManager _mgr = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String _imei = _mgr.getDeviceId();

		if(_imei == null || _imei.length() < 5)
			_imei = "0";

		return _imei;
	}

	/**
	 * SIM SERIAL 값 획득.
	 */
	public static String getSimSerialNumber(Context _context) 
	{
		TelephonyManager _mgr = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String simSerial = _mgr.getSimSerialNumber();
		if (simSerial == null || simSerial.length() < 5)
			simSerial = "0";

		return simSerial;
	}

}
