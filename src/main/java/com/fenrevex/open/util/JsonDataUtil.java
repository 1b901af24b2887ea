/*
 * Packs a JSON payload for sending. The text is encrypted with a fresh random password, that
 * password is encrypted with the configured public key, and the pieces are Base64-encoded into a
 * parameter map. encodeJsonData also signs the plain JSON with the configured private key and
 * returns the fields jsonData and signature. encodeJsonDataNew returns ver, alg and enc_data
 * without a signature. Key files are found through ConfigUtil per channel and bank, so
 * configuration must be loaded first.
 */
package com.fenrevex.open.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class JsonDataUtil {

	/**
	 * Encrypts jsonData with a random key, encrypts that key with the public key
	 * and signs jsonData with the private key.
	 * @param jsonData 
	 * @param bankId 
	 * @param channel 
	 * @return map with "jsonData" and "signature"
	 */
	public static Map<String, Object> encodeJsonData(String jsonData,
			String bankId, String channel) throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();
		// Line breaks are removed before both encryption and signing, so the signed bytes match
		// the encrypted text.
		jsonData = removeSpaceAndEnter(jsonData);
		// The password is the MD5 string of a random UUID, new on each call.
		String pwd = MD5Util.getMD5String(UUID.randomUUID().toString());
		byte[] cipherBytes = EncryptUtil.encrypt(getBytes(jsonData), pwd);
		String jsonDataBase64 = EncryptUtil.encode(cipherBytes);

		InputStream publicKeyStream = null;
		InputStream privateKeyStream = null;
		try {
			publicKeyStream = getFileInputStream(ConfigUtil
					.getPublicKeyPath(channel, bankId));
			privateKeyStream = getFileInputStream(ConfigUtil
					.getPrivateKeyPath(channel, bankId));

			Key pubKey = EncryptUtil.loadPublicKey(EncryptUtil
					.loadKeyString(publicKeyStream));
			byte[] passwordBytes = EncryptUtil.encrypt(pubKey, getBytes(pwd));
			String passwordBase64 = EncryptUtil.encode(passwordBytes);

			String keyRandomLength = null;
			// Length prefix example: a 344-character encrypted password becomes "0344"; every
			// length below 1000 gets one leading zero.
			int passwordBase64Length = removeSpaceAndEnter(passwordBase64).length();

			if (passwordBase64Length < 1000) {
				keyRandomLength = "0" + passwordBase64Length;
			} else if (passwordBase64Length < 100) {
				keyRandomLength = "00" + passwordBase64Length;
			} else if (passwordBase64Length < 10) {
				keyRandomLength = "000" + passwordBase64Length;
			} else {
				keyRandomLength = Integer.toString(passwordBase64Length);
			}

			Key priKey = EncryptUtil.loadPrivateKey(EncryptUtil
					.loadKeyString(privateKeyStream));
			// The private key is passed to sign as Base64 of its encoded form, and what is signed
			// is the plain JSON bytes, not the ciphertext.
			byte[] signature = EncryptUtil
					.sign(getBytes(jsonData), EncryptUtil.encode(priKey.getEncoded()));
			String signatureBase64 = EncryptUtil.encode(signature);

			// Layout: "0", the length prefix, the encrypted password, then the encrypted data, for
			// example "0" + "0344" + 344 characters + data.
			String jsondataString = "0" + keyRandomLength + passwordBase64
					+ jsonDataBase64;

			LoggerUtil.log(LoggerUtil.DEBUG, "==encode jsonData==" + jsondataString
					+ "\n" + "==encode signature==" + signatureBase64);
			
			params.put("jsonData", removeSpaceAndEnter(jsondataString));
			params.put("signature", removeSpaceAndEnter(signatureBase64));
		} catch (Exception e) {
			LoggerUtil.log(LoggerUtil.ERROR,"==encode jsonData error==" + e.getMessage(), e);
			// Errors are logged and rethrown; the finally block still closes both key streams.
			throw e;
		} finally {
			if (privateKeyStream != null) {
				privateKeyStream.close();
			}
			if (publicKeyStream != null) {
				publicKeyStream.close();
			}
		}
		return params;
	}
	
	/**
	 * Encrypts jsonData with a random key and returns the data with the
	 * public-key-encrypted key, without a signature.
	 */
	public static Map<String, Object> encodeJsonDataNew(String jsonData,
			String bankId, String channel) throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();
		jsonData = removeSpaceAndEnter(jsonData);
		String pwd = MD5Util.getMD5String(UUID.randomUUID().toString());
		
		byte[] cipherBytes = EncryptUtil.encrypt(getBytes(jsonData), pwd);
		String jsonDataBase64 = EncryptUtil.encode(cipherBytes);

		InputStream publicKeyStream = null;
		try {
			publicKeyStream = getFileInputStream(ConfigUtil
					.getPublicKeyPath(channel, bankId));

			Key pubKey = EncryptUtil.loadPublicKey(EncryptUtil
					.loadKeyString(publicKeyStream));
			byte[] passwordBytes = EncryptUtil.encrypt(pubKey, getBytes(pwd));
			String passwordBase64 = EncryptUtil.encode(passwordBytes);

			String keyRandomLength = null;
			int passwordBase64Length = removeSpaceAndEnter(passwordBase64).length();

			if (passwordBase64Length < 1000) {
				keyRandomLength = "0" + passwordBase64Length;
			} else if (passwordBase64Length < 100) {
				keyRandomLength = "00" + passwordBase64Length;
			} else if (passwordBase64Length < 10) {
				keyRandomLength = "000" + passwordBase64Length;
			} else {
				keyRandomLength = Integer.toString(passwordBase64Length);
			}

			// Built only for the debug log; the map carries the parts as separate fields.
			String jsondataString = "0" + keyRandomLength + passwordBase64
					+ jsonDataBase64;

			LoggerUtil.log(LoggerUtil.DEBUG, "==encode jsonData==" + jsondataString);
			
			params.put("ver", "1.0.0.1");
			// alg is "0" followed by the encrypted password, with no length prefix.
			params.put("alg", "0" + passwordBase64);
			System.out.println("passwordBase64 = "+passwordBase64);
			params.put("enc_data", removeSpaceAndEnter(jsonDataBase64));
		} catch (Exception e) {
			LoggerUtil.log(LoggerUtil.ERROR,"==encode jsonData error==" + e.getMessage(), e);
			throw e;
		} finally {
			if (publicKeyStream != null) {
				publicKeyStream.close();
			}
		}
		return params;
	}

	/**
	 * Only leading and trailing whitespace is trimmed; inner spaces stay, while every CR and LF is
	 * dropped.
	 */
	private static String removeSpaceAndEnter(String s) {
		s = s.trim();
		s = s.replaceAll("\n", "");
		s = s.replaceAll("\r", "");
		return s;
	}

	private static byte[] getBytes(String str)
			throws UnsupportedEncodingException {
		return str.getBytes("UTF-8");
	}

	@SuppressWarnings("resource")
	private static InputStream getFileInputStream(String path)
			throws FileNotFoundException {
		// Looks in the class-path cert folder first, then treats path as a file path; throws
		// FileNotFoundException when neither exists.
		InputStream ins = JsonDataUtil.class.getResourceAsStream("/com/fenrevex/open/resource/cert/"+path);
		if (ins == null) {
			ins = new FileInputStream(path);
		}

		return ins;
	}
}
