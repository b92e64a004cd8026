/*
 * Loads and saves values by key through Helper_SharedPreferences' encrypted serializable storage;
 * saveData rethrows any failure as a RuntimeException.
 */
package com.allania.lvs.connect.util;

public class DataTool {
    /**
     * 读取存储的数据
     *
     * @param <T>
     *
     * @return
     */
    public static <T> T loadData(String key) {
        return Helper_SharedPreferences.readEncryptedSerializable(key);
    }

    /**
     * 保存当前的数据源对象
     */
    public static void saveData(String key, Object data) {
        try {
            Helper_SharedPreferences.saveEncryptedSerializable(key, data);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

}
