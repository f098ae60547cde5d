/*
 * Signs and verifies UTF-8 text with SHA1withRSA, taking keys and signatures as Base64 strings
 * that go through Base64Codec. Failures are printed and turned into a null signature or a false
 * result instead of being thrown.
 */
package com.obritor.paipaidianjoy;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public final class RsaSigner {
	
	public static String sign(String content, String privateKey){
		String result = null;
		try{
			
			// Once Base64-decoded, the private key must be a PKCS#8 encoding.
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64Codec.decode(privateKey));

			KeyFactory keyf = KeyFactory.getInstance("RSA");
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			java.security.Signature signature = java.security.Signature.getInstance("SHA1WithRSA");

			signature.initSign(priKey);
			signature.update(content.getBytes("utf-8"));

			byte[] signed = signature.sign();
			result = Base64Codec.encode(signed);
		} catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean verify(String content, String sign, String publicKey){
		boolean result = false;
		try{
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			byte[] encodedKey = Base64Codec.decode(publicKey);
			// Once Base64-decoded, the public key must be an X.509 SubjectPublicKeyInfo encoding.
			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

			java.security.Signature signature = java.security.Signature.getInstance("SHA1WithRSA");

			signature.initVerify(pubKey);
			signature.update(content.getBytes("utf-8"));

			// A malformed signature string or key ends in the catch below and yields false, the
			// same result as a mismatch.
			result = signature.verify(Base64Codec.decode(sign));
		} catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
}
