/*
 * Encrypts strings with the SEED block cipher in CBC mode through the SEEDCBC class and carries
 * the result as Base64 text, and decryption reverses both steps. Both directions use the same
 * class-wide key and IV. The constructor loads the native library before creating the cipher
 * object, and each call overwrites the shared buffer fields.
 */
package com.rentevo.restaurant.glo.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.kisa.SEEDCBC;

/**
 * Java Class for SEED library
 */
public class SEED
{
	private static final String TAG = "SEED"; 
	
	public static final byte[] key = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	public static final byte[] iv = {0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01};	
	private SEEDCBC seed;
	private byte[] plainText;
	private byte[] cipherText;
	private byte[] decryptedText;
	private int    outputTextLen;
	
	public SEED()
	{
		loadLib();
		seed = new SEEDCBC();  
		outputTextLen = 0;
	}
	
	private static void loadLib()
	{		 
		System.loadLibrary("KISACrypto");
	}
	
	public String encryption(String pEncString)
	{
		 
		// Mode 1 is passed here for encrypting and 0 in decryption, so init runs on every call and
		// one instance can switch direction.
		seed.init(1, key, iv); 
		/* Data to Encrypt */		
		plainText = new byte[pEncString.getBytes().length];
		plainText = pEncString.getBytes();
		/* Encrypted data */ 
		cipherText = new byte[seed.getOutputSize(1, plainText.length)];
		// A zero result length leaves an empty string. Otherwise the whole buffer is
		// Base64-encoded with flag 0, the DEFAULT mode.
		outputTextLen = seed.CBC_ENCRYPT(key, iv, plainText, 0, plainText.length, cipherText, 0);
		String strEnc = "";
		if (outputTextLen != 0) 
		{
			strEnc = Base64.encodeToString(cipherText, 0); // base64 encoding
		}
		
		return strEnc; 
	}
	
	public String decryption(String pEnc)
	{ 
		seed.init(0, key, iv);
		/* Data to Decrypt */
		cipherText = new byte[Base64.decode(pEnc, 0).length];
		cipherText = Base64.decode(pEnc, 0); // base64 decoding
		decryptedText = new byte[cipherText.length];

		outputTextLen = seed.CBC_DECRYPT(key, iv, cipherText, 0, cipherText.length, decryptedText, 0);
		String strDec = ""; 
		if (outputTextLen != 0)
		{
			try 
			{
				// Only the reported number of bytes is decoded as UTF-8, because the buffer is
				// sized to the full ciphertext.
				strDec = new String(decryptedText, 0, outputTextLen, "UTF-8");
			} 
			catch (UnsupportedEncodingException e1) 
			{
				e1.printStackTrace();
			}
		}
		
		return strDec; 
	} 
}
