package com.fenrevex.open.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密与签名
 *
 */
public class EncryptUtil {

	/**
	 * AES加密（AES/ECB/PKCS5Padding）
	 * @param data
	 * @param pwd 32位MD5十六进制串，其UTF-8字节为密钥
	 * @return cipher bytes
	 */
	public static byte[] encrypt(byte[] data, String pwd) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(pwd.getBytes("UTF-8"), "AES"));
		return cipher.doFinal(data);
	}

	/**
	 * RSA加密（RSA/ECB/PKCS1Padding）
	 * @param key
	 * @param data
	 * @return cipher bytes
	 */
	public static byte[] encrypt(Key key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	/**
	 * SHA256withRSA签名
	 * @param data
	 * @param privateKey Base64格式PKCS#8私钥
	 * @return signature bytes
	 */
	public static byte[] sign(byte[] data, String privateKey) throws Exception {
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(loadPrivateKey(privateKey));
		signature.update(data);
		return signature.sign();
	}

	/**
	 * @param data
	 * @return Base64 text
	 */
	public static String encode(byte[] data) {
		return Base64.encode(data);
	}

	/**
	 * 读取PEM文件内容，去掉"-----"开头的行
	 * @param in
	 * @return the Base64 key text
	 */
	public static String loadKeyString(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			if (!line.startsWith("-----")) {
				sb.append(line.trim());
			}
		}
		return sb.toString();
	}

	/**
	 * @param key Base64格式X.509公钥
	 * @return PublicKey
	 */
	public static PublicKey loadPublicKey(String key) throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(key.getBytes("UTF-8"))));
	}

	/**
	 * @param key Base64格式PKCS#8私钥
	 * @return PrivateKey
	 */
	public static PrivateKey loadPrivateKey(String key) throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(key.getBytes("UTF-8"))));
	}
}
