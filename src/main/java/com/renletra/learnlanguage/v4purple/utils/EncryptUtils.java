/*
 * Encrypts and decrypts strings with AES, under a key derived by PBKDF2 from a caller's password
 * and a per-install salt. encrypt and decrypt derive the key through getBytesKey2, run
 * en_de_crypt, and convert between ciphertext bytes and uppercase hex; a cipher failure yields an
 * empty string. The salt is kept in SharedPreferences as comma-separated decimal bytes and in a
 * static cache shared by every instance. As a result, a given password keeps deriving the same key
 * until that preference is cleared.
 */
package com.renletra.learnlanguage.v4purple.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils
{
	/**
	 * Created on the first getInstance call; later calls ignore their Context argument.
	 */
	static EncryptUtils instance;
	Context mCtx;
	private static byte[] mSaltCache;

	public static EncryptUtils getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new EncryptUtils(context);
		}
		return instance;
	}

	public EncryptUtils(Context mCtx)
	{
		super();
		this.mCtx = mCtx;
	}

	public String encrypt(String code, String clear)
	{
		byte[] raw = getBytesKey2(code);
		byte[] encrypted = en_de_crypt(raw, clear.getBytes(), Cipher.ENCRYPT_MODE);
		if (encrypted == null) return "";
		String result = toHex(encrypted);
		return result;
	}

	/**
	 * Needs the same password and stored salt that encrypt used. Otherwise the cipher throws
	 * inside en_de_crypt, and an empty string comes back.
	 */
	public String decrypt(String code, String encrypted)
	{
		byte[] raw = getBytesKey2(code);
		byte[] enc = toBytes(encrypted);
		byte[] result = en_de_crypt(raw, enc, Cipher.DECRYPT_MODE);
		if (result == null) return "";
		return new String(result);
	}

	private byte[] getBytesKey2(String password)
	{
		if (mSaltCache == null || mSaltCache.length != 32)
		{
			SharedPreferences pref = mCtx.getSharedPreferences("crypto_info", 0);
			String stored = pref.getString("salt", "");
			if (!TextUtils.isEmpty(stored))
			{
				mSaltCache = toArr(stored);
			}

            /* now, make sure it's a valid salt */
			if (mSaltCache == null || mSaltCache.length != 32)
			{
				// Reached when nothing was stored or the stored text did not parse to exactly 32
				// entries. Replacing the salt means earlier ciphertext can no longer be decrypted.
				byte[] salt = new byte[32];
				SecureRandom random;
				random = new SecureRandom();
				random.nextBytes(salt);
				pref.edit().putString("salt", toStr(salt)).commit();
				mSaltCache = salt;
			}
		}

		// 1000 iterations with a 128-bit output give a 16-byte AES key.
		PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray(), mSaltCache, 1000, 128);

		try
		{
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			byte[] bytes = secretKeyFactory.generateSecret(pbeKeySpec).getEncoded();
			SecretKeySpec key = new SecretKeySpec(bytes, "AES");
			return key.getEncoded();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (InvalidKeySpecException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static String toStr(byte[] paramArrayOfByte)
	{
		return toStr(paramArrayOfByte, null);
	}

	/**
	 * Writes each signed byte in decimal, joined by the delimiter (a comma by default), so {-1,
	 * 16} becomes "-1,16". A null array gives null, and an empty array gives an empty string.
	 */
	public static String toStr(byte[] paramArrayOfByte, String delimiter)
	{
		if (paramArrayOfByte == null) return null;
		int size = paramArrayOfByte.length;
		if (size <= 0) return "";
		if (TextUtils.isEmpty(delimiter)) delimiter = ",";
		StringBuilder localStringBuilder = new StringBuilder();
		for (int i = 0; ; i++)
		{
			if (i >= size)
			{
				String str = localStringBuilder.toString();
				return str;
			}
			localStringBuilder.append(String.valueOf(paramArrayOfByte[i]));
			if (i != size - 1)
			{
				localStringBuilder.append(delimiter);
			}
		}
	}

	public static byte[] toArr(String str)
	{
		return toArr(str, null, (byte) 0);
	}

	/**
	 * Inverse of toStr. split treats the delimiter as a regex, any entry that cannot be parsed
	 * becomes defaultValue, and an empty string returns null.
	 */
	public static byte[] toArr(String str, String delimiter, byte defaultValue)
	{
		if (TextUtils.isEmpty(str)) return null;
		if (TextUtils.isEmpty(delimiter)) delimiter = ",";
		String[] array = str.split(delimiter);
		int size = array.length;
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++)
		{
			try
			{
				byte val = Byte.parseByte(array[i]);
				bytes[i] = val;
			}
			catch (Exception e)
			{
				bytes[i] = defaultValue;
			}
		}
		return bytes;
	}

	/**
	 * Seeds a SHA1PRNG from the "Crypto" provider with the code's bytes and uses it to generate a
	 * 128-bit AES key. A failure is printed and null is returned.
	 */
	private byte[] getBytesKey(String code)
	{
		byte[] raw = null;
		KeyGenerator kgen = null;
		try
		{
			kgen = KeyGenerator.getInstance("AES");

			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
			byte[] seed = code.getBytes();
			sr.setSeed(seed);

			kgen.init(128, sr);

			SecretKey skey = kgen.generateKey();
			raw = skey.getEncoded();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return raw;
	}

	private byte[] en_de_crypt(byte[] raw, byte[] input, int mode/*
																 * Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
																 */)
	{
		byte[] encrypted = null;
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = null;
		try
		{
			cipher = Cipher.getInstance("AES");
			cipher.init(mode, skeySpec);
			encrypted = cipher.doFinal(input);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return encrypted;
	}

	private byte[] toBytes(String encrypted)
	{
		// Reads two hex digits per byte and ignores a trailing odd digit. "0AFF" gives {10, -1},
		// because byteValue keeps only the low eight bits of 255.
		int len = encrypted.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
		{
			result[i] = Integer.valueOf(encrypted.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return result;
	}

	private String toHex(byte[] raw)
	{
		if (raw == null)
		{
			return "";
		}
		final StringBuffer hex = new StringBuffer(2 * raw.length);
		for (int i = 0; i < raw.length; i++)
		{
			appendHex(hex, raw[i]);
		}
		return hex.toString();
	}

	private void appendHex(StringBuffer hex, byte value)
	{
		final String HEX = "0123456789ABCDEF";

		// Masking with 0x0F drops the sign extension, so -1 gives "FF" and 26 gives "1A".
		hex.append(HEX.charAt((value >> 4) & 0x0F)).append(HEX.charAt(value & 0x0F));
	}

}
