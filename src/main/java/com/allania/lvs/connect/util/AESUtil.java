/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. Each string method picks a key and IV, turns them into UTF-8 bytes
 * with toUtf8Bytes and createIvParams, and passes them to encryptAes or decryptAes. The key and IV
 * come from one of four places: a fixed pair in the code, the pair stored in keyValues under "KEY"
 * and "IVY", the x and y fields of the bean from WearUtils.getXYBean, or strings the caller
 * supplies. Exceptions raised inside the string methods' try blocks are logged, and the method
 * returns null. decryptAuto and decryptWithKeys choose standard or URL-safe Base64 from the
 * characters in the text, while decryptDefault and decryptWithStoredKey always decode standard
 * Base64.
 */
package com.allania.lvs.connect.util;

import android.util.Base64;
import android.util.Log;

import com.allania.lvs.connect.bean.XYBean;

import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AESUtil {
    //加密用到的算法
    private static final String AES = "AES";
    //加密默认字符编码
    private static final String CHARACTER = "utf-8";
    public static String lastValue;
    // 以 "KEY" 和 "IVY" 为键保存的密钥与向量
    public static final Map<String, String> keyValues = new HashMap<>();

    /**
     * The seed bytes are wrapped as an AES key without hashing or padding, so they must be 16, 24
     * or 32 bytes long, or Cipher.init rejects the key.
     */
    public static Key buildKey(byte[] seed) throws Exception {
        SecretKeySpec key = new SecretKeySpec(seed, AES);
        return key;
    }

    /**
     * 使用给定的秘钥进行AES解密
     * @param data 需要解密的数据。
     * @param seed   秘钥。
     * @param iv   初始向量。
     * @return 返回解密后的数据。
     * @throws Exception
     */
    public static byte[] decryptAes(byte[] data, byte[] seed, AlgorithmParameters iv) throws Exception {
        //还原密钥
        Key key = buildKey(seed);
        // CBC decryption needs the same IV that was used to encrypt; with PKCS5 padding, a wrong
        // key or IV usually surfaces as a BadPaddingException from doFinal.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        //用密钥初始化Cipher对象，设置为解密模式
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        //执行解密操作
        return cipher.doFinal(data);
    }

    /**
     * Base64解码，不含 '/'、'='、'+' 时按URL安全格式解码
     * @param str 待解码内容
     * @return 解码结果，失败返回 null
     */
    public static byte[] decodeBase64(String str) {
        try {
            // Standard Base64 is chosen when any of '/', '=' or '+' appears, and anything else is
            // decoded as URL-safe. A null str throws inside the try and yields null after the
            // stack trace is printed.
            if(str.contains("/")||str.contains("=")||str.contains("+"))
            {
                byte[] value = Base64.decode(str, Base64.DEFAULT);
                return value;
            }else{
                byte[] value = Base64.decode(str, Base64.URL_SAFE);
                return value;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 解密
     * @param content 待解密内容
     * @return
     */
    public static String decryptDefault(String content) {
        // isBlank also treats whitespace-only text and the literal word "null" as blank, so these
        // return null before any decoding.
        if (isBlank(content)) {
            return null;
        }
        try {
            // Input must be standard Base64. The fixed key and IV are the same pair encryptDefault
            // uses, so that method's output round-trips here.
            byte[] result = decryptAes(Base64.decode(content, Base64.DEFAULT), toUtf8Bytes("PLACEHOLDER_KEY1"),createIvParams("PLACEHOLDER_IV_1"));
            return new String(result, "utf-8");
        } catch (Exception e) {
            Log.e("AESUtil", e.getMessage());
        }
        return null;
    }

    /**
     * 解密，自动判断Base64格式
     * @param content 待解密内容
     * @return
     */
    public static String decryptAuto(String content) {
        try {
            byte[] result ;
            // Standard decoding is used only when the text has '/', '=' or '+' and has neither '-'
            // nor '_'. For example, "ab+c==" is decoded as standard, while "ab-c" and "ab+c-" are
            // decoded as URL-safe.
            if((content.contains("/")||content.contains("=")||content.contains("+"))
                    && !content.contains("-") && !content.contains("_"))
            {
                 // Uses the second fixed key and IV pair, the same one encryptChecked and
                 // encryptLegacy encrypt with.
                 result = decryptAes(Base64.decode(content, Base64.DEFAULT), toUtf8Bytes("PLACEHOLDER_KEY2"),createIvParams("PLACEHOLDER_IV_2"));
            }else{
                result =  decryptAes(Base64.decode(content, Base64.URL_SAFE), toUtf8Bytes("PLACEHOLDER_KEY2"),createIvParams("PLACEHOLDER_IV_2"));
            }
            return new String(result, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AESUtil", e.getMessage());
        }
        return null;
    }

    /**
     * 解密
     * @param content 待解密内容
     * @return
     */
    public static String decryptWithStoredKey(String content) {
        if (isBlank(content)) {
            return null;
        }
        try {
            // Key and IV are read from keyValues on every call, so entries must be put there
            // first, and later changes to the map apply to the next call.
            byte[] result = decryptAes(Base64.decode(content, Base64.DEFAULT)
                    , toUtf8Bytes(keyValues.get("KEY"))
                    , createIvParams(keyValues.get("IVY"))
            );
            return new String(result, "utf-8");
        } catch (Exception e) {
            Log.e("AESUtil", e.getMessage());
        }
        return null;
    }

    /**
     * The key and IV are the bean's x and y fields, fetched fresh from WearUtils.getXYBean on each
     * call.
     */
    public static String decryptWithBean(String content) {
        XYBean bean = WearUtils.getXYBean();
        return decryptWithKeys(content, bean.x, bean.y);
    }

    /**
     * Uses the same Base64 choice as decryptAuto, but with key and IV strings from the caller,
     * each converted to UTF-8 bytes.
     */
    public static String decryptWithKeys(String content, String key,String iv) {
        try {
            byte[] result ;
            if((content.contains("/")||content.contains("=")||content.contains("+"))
                    && !content.contains("-") && !content.contains("_"))
            {
                result = decryptAes(Base64.decode(content, Base64.DEFAULT)
                        , toUtf8Bytes(key),createIvParams(iv));
            }else{
                result = decryptAes(Base64.decode(content, Base64.URL_SAFE)
                        , toUtf8Bytes(key)
                        , createIvParams(iv));
            }

            return new String(result, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AESUtil", e.getMessage());
        }
        return null;
    }

    /**
     * 使用给定的秘钥进行AES加密
     * @param file 需要加密的数据。
     * @param seed   秘钥。
     * @param iv   初始向量。
     * @return 返回加密后的数据。
     * @throws Exception
     */
    public static byte[] encryptAes(byte[] file, byte[] seed, AlgorithmParameters iv) throws Exception {
        Key key = buildKey(seed);
        // Registers the BouncyCastle provider before each encryption; Security.addProvider leaves
        // the provider list unchanged when a provider of that name is already installed.
        Security.addProvider(new BouncyCastleProvider());
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        //用密钥初始化Cipher对象，设置为加密模式
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        //执行加密操作
        return cipher.doFinal(file);
    }

    /**
     * 加密
     * @param content  待加密内容
     * @return
     */
    public static String encryptDefault(String content) {
        if (isBlank(content)) {
            return null;
        }
        try {
            // content.getBytes() uses the platform default charset, while the key and IV use
            // UTF-8. NO_WRAP keeps the Base64 output on one line.
            byte[] result = encryptAes(content.getBytes(), toUtf8Bytes("PLACEHOLDER_KEY1"),createIvParams("PLACEHOLDER_IV_1"));
            return new String(Base64.encode(result,Base64.NO_WRAP));
        } catch (Exception e) {
            Log.e("AESUtil", e.getMessage());
        }
        return null;
    }

    /**
     * 加密，结果为URL安全的Base64
     * @param content  待加密内容
     * @return
     */
    public static String encryptChecked(String content) {
        if (isBlank(content)) {
            return null;
        }
        try {
            byte[] result = encryptAes(content.getBytes(), toUtf8Bytes("PLACEHOLDER_KEY2"),createIvParams("PLACEHOLDER_IV_2"));
            // The Android URL_SAFE flag alone keeps '=' padding and line breaks and uses '-' and
            // '_'. decryptAuto still reads this output on either branch, because text without '-'
            // or '_' means the same in both alphabets.
            return new String(Base64.encode(result,Base64.URL_SAFE));
        } catch (Exception e) {
            Log.e("AESUtil", e.getMessage());
        }
        return null;
    }


    /**
     * 加密
     * @param content  待加密内容
     * @return
     */
    public static String encryptLegacy(String content) {
        try {
            // Same key and IV as encryptChecked, but with standard Base64 and DEFAULT flags, so
            // the result is line-wrapped. Unlike encryptChecked, there is no blank check here.
            byte[] result = encryptAes(content.getBytes(), toUtf8Bytes("PLACEHOLDER_KEY2"),createIvParams("PLACEHOLDER_IV_2"));
            return new String(Base64.encode(result,Base64.DEFAULT));
        } catch (Exception e) {
            Log.e("AESUtil", e.getMessage());
        }
        return null;
    }

    /**
     * 加密
     * @param content  待加密内容
     * @return
     */
    public static String encryptWithStoredKey(String content) {
        try {
            // Encrypts with the pair stored in keyValues, which decryptWithStoredKey also reads.
            byte[] result = encryptAes(content.getBytes()
                    , toUtf8Bytes(keyValues.get("KEY"))
                    , createIvParams(keyValues.get("IVY"))
            );
            return new String(Base64.encode(result,Base64.DEFAULT));
        } catch (Exception e) {
            Log.e("AESUtil", e.getMessage());
        }
        return null;
    }

    public static String encryptWithBean(String content)
    {
        // Encrypts with the bean's x as key and y as IV, matching what decryptWithBean uses.
        XYBean bean = WearUtils.getXYBean();
        return encryptWithKeys(content, bean.x, bean.y);
    }

    public static String encryptWithKeys(String content, String key,String iv) {
        try {
            byte[] result = encryptAes(content.getBytes(), toUtf8Bytes(key),createIvParams(iv));
            return new String(Base64.encode(result,Base64.DEFAULT));
        } catch (Exception e) {
            Log.e("AESUtil", e.getMessage());
        }
        return null;
    }

    public static String encryptWithKeysEncoded(String content, String key, String iv) {
        try {
            // A null iv is passed to encryptAes as null parameters, which leaves the IV choice to
            // Cipher.init.
            byte[] result = encryptAes(content.getBytes(), toUtf8Bytes(key),iv==null ? null : createIvParams(iv));
            return new String(Base64.encode(result,Base64.DEFAULT));
        } catch (Exception e) {
            Log.e("AESUtil", e.getMessage());
        }
        return null;
    }

    public static AlgorithmParameters createIvParams(String iv) throws Exception {
        // The IV is the UTF-8 bytes of the string, and Cipher.init requires 16 bytes for AES-CBC;
        // for example, a 16-character ASCII string gives exactly 16 bytes.
        AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv.getBytes(CHARACTER));
        AlgorithmParameters algorithmParameters = AlgorithmParameters.getInstance("AES");
        algorithmParameters.init(paramSpec);
        return algorithmParameters;
    }

    public static byte[] toUtf8Bytes(String str)throws Exception{
        return str.getBytes(CHARACTER);
    }

    public static boolean isBlank(String value) {
        // Trims before comparing, so null, "", "   " and " null " all count as blank.
        return value == null || value.trim().equals("") || value.trim().equals("null");
    }
}
