/*
 * Thin wrappers over fastjson's JSON class that convert objects to JSON text and back, returning
 * null instead of throwing when serialization or parsing fails; parse failures are also logged
 * under the JsonUtil tag.
 */
package com.allania.lvs.connect.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    public static String toJsonString(Object obj) {
        String txt = null;
        try {
            txt = JSON.toJSONString(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return txt;
    }

    public static <T> T toObject(String jsonString, Class<T> clazz) {
        T json = null;
        try {
            json = JSON.parseObject(jsonString, clazz);
        } catch (Exception e) {
            Log.e("JsonUtil", "parseObject-something Exception with:" + e.toString());
            e.printStackTrace();
        }
        return json;
    }
}
