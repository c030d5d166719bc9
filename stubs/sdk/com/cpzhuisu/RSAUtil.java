/*
 * Stand-in for the bundled RSAUtil: signs the current time with an RSA key pair that it makes once
 * (per process) with java.security and keeps; no key is taken from anywhere.
 */
package com.cpzhuisu;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

public class RSAUtil {
	private static KeyPair keyPair;

	/** 当前时间 (毫秒) 的 SHA256withRSA 签名, Base64 编码 */
	public static synchronized String sign() {
		try {
			if (keyPair == null) {
				KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
				gen.initialize(2048);
				keyPair = gen.generateKeyPair();
			}
			Signature s = Signature.getInstance("SHA256withRSA");
			s.initSign(keyPair.getPrivate());
			s.update(String.valueOf(System.currentTimeMillis()).getBytes());
			return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}
}
