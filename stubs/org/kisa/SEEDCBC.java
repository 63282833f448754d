// Stand-in for the KISA SEED library's org.kisa.SEEDCBC: SEED in CBC mode with PKCS#7 padding,
// handed on to Bouncy Castle's SEED engine. Only the members util/SEED calls.
package org.kisa;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class SEEDCBC
{
	private PaddedBufferedBlockCipher mCipher;

	/** pEncrypt: 1 encrypts, 0 decrypts. */
	public void init(int pEncrypt, byte[] pKey, byte[] pIv)
	{
		mCipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()), new PKCS7Padding());
		mCipher.init(pEncrypt == 1, new ParametersWithIV(new KeyParameter(pKey), pIv));
	}

	public int getOutputSize(int pEncrypt, int pInputLength)
	{
		return pEncrypt == 1 ? (pInputLength / 16 + 1) * 16 : pInputLength;
	}

	public int CBC_ENCRYPT(byte[] pKey, byte[] pIv, byte[] pIn, int pInOffset, int pInLength, byte[] pOut, int pOutOffset)
	{
		init(1, pKey, pIv);
		return run(pIn, pInOffset, pInLength, pOut, pOutOffset);
	}

	public int CBC_DECRYPT(byte[] pKey, byte[] pIv, byte[] pIn, int pInOffset, int pInLength, byte[] pOut, int pOutOffset)
	{
		init(0, pKey, pIv);
		return run(pIn, pInOffset, pInLength, pOut, pOutOffset);
	}

	/** Returns the output length, 0 when the input is not valid cipher text. */
	private int run(byte[] pIn, int pInOffset, int pInLength, byte[] pOut, int pOutOffset)
	{
		try
		{
			int length = mCipher.processBytes(pIn, pInOffset, pInLength, pOut, pOutOffset);
			return length + mCipher.doFinal(pOut, pOutOffset + length);
		}
		catch (InvalidCipherTextException e)
		{
			return 0;
		}
	}
}
