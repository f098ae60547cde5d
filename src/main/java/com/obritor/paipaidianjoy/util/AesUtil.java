package com.obritor.paipaidianjoy.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密工具类
 */
public final class AesUtil {

    /**
     * AES 密钥, 该密钥长度必须符合AES密钥长度(128, 192, 256位).
     */
    private static byte[] secretKey = {};

    /**
     * 16位密钥: 全为0
     */
    public static final byte[] zeroIv = new byte[16];

    /**
     * 加密解密使用的 Provider
     */
    private static Provider cipherProvider = Security.getProviders("Cipher.AES")[0];

    /**
     * 加密
     *
     * @param content 需要加密的内容
     * @param isUsingDefaultKey    <tt>true</tt>: 使用该工具类中定义的secretKey进行加密解密;
     *                       <br><tt>false</tt>: 使用全0进行加密解密;
     * @return 加密后结果(十六进制字符串)
     */
    public static String encrypt(String content, boolean isUsingDefaultKey)
    throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] b = isUsingDefaultKey ? AesUtil.encryptBytes(secretKey, content.getBytes("utf-8"))
                : AesUtil.encryptBytes(zeroIv, content.getBytes("utf-8"));
        if (null != b) {
            StringBuffer sb = new StringBuffer(b.length * 2);
            int v = 0;
            for (int n = 0; n < b.length; n++) {
                v = b[n];
                sb.append("0123456789ABCDEF".charAt(v >> 4 & 0xF)).append(
                        "0123456789ABCDEF".charAt(v & 0xF));
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Encrypt the content by the target key
     *
     * @param key        The key - 16位密钥
     * @param cleartext  The content need to be encrypted
     * @return ciphertext
     */
    private static byte[] encryptBytes(byte[] key, byte[] cleartext)
    		throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Generate the AES_KEY
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding", cipherProvider);
        // Encrypt the cleartext
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] ciphertext = cipher.doFinal(cleartext);

        return ciphertext;
    }

    /**
     * 解密
     *
     * @param content 待解密内容(十六进制字符串)
     * @param isUsingDefaultKey    <tt>true</tt>: 使用 该工具类中定义的secretKey进行加密解密;
     *                       <br><tt>false</tt>: 使用全0进行加密解密;
     * @return 解密后结果, 解密失败时为 null
     */
    public static String decrypt(String content, boolean isUsingDefaultKey) {
        int len = content.length() / 2;
        byte[] s = new byte[len];
        for (int i = 0; i < len; i++) {
            s[i] = Integer.valueOf(content.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        String ret = null;
        try {
            byte[] result = isUsingDefaultKey ? AesUtil.decryptBytes(secretKey, s)
                    : AesUtil.decryptBytes(zeroIv, s);
            ret = new String(result);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Decrypt the content by the target key
     *
     * @param keybytes    The key - 16位密钥
     * @param encrypted  The content need to be decrypted
     * @return clearbyte
     */
    private static byte[] decryptBytes(byte[] keybytes, byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(keybytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding", cipherProvider);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }
}
