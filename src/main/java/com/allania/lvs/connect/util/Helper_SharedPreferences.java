/*
 * Stores and reads values in the default SharedPreferences of MyApplication.getInstance(). Native
 * types go in as native entries, while other Serializable objects are Java-serialized,
 * Base64-encoded and stored as strings, optionally wrapped by AESUtil's stored-key encryption.
 * Each string reader expects one writer's format: readSerializable pairs with saveValue's
 * Serializable branch, readEncryptedSerializable with saveEncryptedSerializable, and
 * readBase64String with saveBase64String. Writes use commit(), so they finish before the save
 * method returns.
 */
package com.allania.lvs.connect.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.commons.codec.binary.Base64;

public class Helper_SharedPreferences {

    /**
     * Returns 0 both for an absent key and for a stored 0, so callers cannot tell the two apart.
     */
    public static int readInt(String key) {
        SharedPreferences sReadPreferences = PreferenceManager
                .getDefaultSharedPreferences(MyApplication.getInstance());
        return sReadPreferences.getInt(key, 0);
    }

    /**
     * Base64-decodes the stored string and deserializes it. The cast to T is unchecked, so a wrong
     * T fails where the caller uses the result. Returns null for a missing or empty entry and for
     * any decoding or stream failure.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Object> T readSerializable(String key) {
        SharedPreferences sReadPreferences = PreferenceManager
                .getDefaultSharedPreferences(MyApplication.getInstance());
        String base64 = sReadPreferences.getString(key, "");
        if ("".equals(base64)) {
            return null;
        }

        try {

            byte[] base64Bytes = Base64.decodeBase64(base64.getBytes());
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            return (T) ois.readObject();

        } catch (ClassNotFoundException e) {

            // A class that no longer resolves makes the entry unreadable, so it is removed
            // together with the "guserid" entry, and later reads return null without deserializing
            // again.
            SharedPreferences.Editor editor = sReadPreferences.edit();
            String[] removeKeys = new String[]{key, "guserid"};
            for (String removeKey : removeKeys) {
                if (removeKey != null && removeKey.trim().length() > 0) {
                    editor.remove(removeKey);
                }
            }
            editor.commit();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same flow as readSerializable, but the stored string first goes through
     * AESUtil.decryptWithStoredKey. A null or empty decryption result returns null before any
     * decoding.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Object> T readEncryptedSerializable(String key) {
        SharedPreferences sReadPreferences = PreferenceManager
                .getDefaultSharedPreferences(MyApplication.getInstance());
        String encryptedBase64 = sReadPreferences.getString(key, "");
        String base64 = AESUtil.decryptWithStoredKey(encryptedBase64);
        if (TextUtils.isEmpty(base64)) {
            return null;
        }

        try {

            byte[] base64Bytes = Base64.decodeBase64(base64.getBytes());
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            return (T) ois.readObject();

        } catch (ClassNotFoundException e) {

            SharedPreferences.Editor editor = sReadPreferences.edit();
            String[] removeKeys = new String[]{key, "guserid"};
            for (String removeKey : removeKeys) {
                if (removeKey != null && removeKey.trim().length() > 0) {
                    editor.remove(removeKey);
                }
            }
            editor.commit();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null only for an absent key; otherwise it reverses saveBase64String's encoding,
     * using the platform default charset. Synchronized on the class, as is saveBase64String.
     */
    public static synchronized String readBase64String(String key) {
        SharedPreferences sReadPreferences = PreferenceManager
                .getDefaultSharedPreferences(MyApplication.getInstance());

        if (sReadPreferences.getString(key, null) != null) {
            return new String(Base64.decodeBase64(sReadPreferences.getString(
                    key, null).getBytes()));
        } else {
            return null;
        }
    }

    /**
     * The Integer is unboxed for putInt, so a null value throws before anything is written.
     */
    public static void saveInt(String key, Integer value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(MyApplication.getInstance()).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Chooses the storage type from the runtime class: an Integer 5 goes through putInt, while a
     * Double is not a native type here and takes the Serializable path, stored as a Base64 string.
     * A null key or value returns before any write. A value that matches no branch leaves the
     * stored data unchanged.
     */
    public static void saveValue(String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(MyApplication.getInstance()).edit();

        if (key == null || value == null) {
            return;
        }

        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Serializable) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(value);
                editor.putString(
                        key,
                        new String(Base64.encodeBase64(baos.toByteArray())));
            } catch (IOException e) {
                // A serialization failure is only printed, and the commit below writes nothing for
                // this key.
                e.printStackTrace();
            }
        }
        editor.commit();
    }

    /**
     * Unlike saveValue, a serialization failure is rethrown as a RuntimeException, so nothing is
     * committed.
     */
    public static void saveEncryptedSerializable(String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(MyApplication.getInstance()).edit();

        if (key == null || value == null) {
            return;
        }

        if (value instanceof Serializable) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(value);
                editor.putString(
                        key,
                        AESUtil.encryptWithStoredKey(new String(Base64
                                .encodeBase64(baos.toByteArray()))));
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        editor.commit();
    }

    /**
     * The value must be non-null, since its bytes are taken with the platform default charset
     * before encoding.
     */
    public static synchronized void saveBase64String(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(MyApplication.getInstance()).edit();
        editor.putString(key, new String(Base64.encodeBase64(value.getBytes())));
        editor.commit();
    }

}
