/*
 * Persists values in Android SharedPreferences, using each key both as the preferences file name
 * and as the entry name inside it, so every key lives in its own file. Strings are stored as they
 * are and other objects as JSON text through Util. The load methods read the same entry back,
 * either raw or parsed into a given class or list.
 */
package com.example.yizhihui.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public class MyCache {
    /**
     * Writes synchronously with commit, so the value is on disk when the method returns.
     */
    public static <T> void save(Context context, String key, T data){
        SharedPreferences pref = context.getSharedPreferences(key, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if (data instanceof String){
            editor.putString(key, String.valueOf(data));
        } else {
            editor.putString(key, Util.Json2String(data));
        }
        editor.commit();
    }

    /**
     * Clears the whole file named by key, which holds only that key's entry.
     */
    public static void clear(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(key, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    public static String load(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(key, context.MODE_PRIVATE);
        // A missing key yields an empty string rather than null.
        String ret = pref.getString(key, "");
        return ret;
    }

    public static <T> T load(Context context,String key, Class<T> tClass){
        SharedPreferences pref = context.getSharedPreferences(key, context.MODE_PRIVATE);
        String ret = pref.getString(key, "");
        // An absent key returns the default literal itself, so callers get null instead of a parse
        // attempt.
        if (ret == "") {
            return null;
        }
        return Util.String2JsonObject(ret, tClass);
    }

    public static <T>List<T> loadList(Context context, String key, Class<T> tClass){
        SharedPreferences pref = context.getSharedPreferences(key, context.MODE_PRIVATE);
        String ret = pref.getString(key, "");
        if (ret == "") {
            return null;
        }
        return Util.String2JsonArray(ret, tClass);
    }

    /**
     * Each name here serves as both the file name and the entry key for the methods above.
     */
    public class ConstantKey{
        public static final String ALIYUN_OSS_TEMP_KEY = "aliyun_oss_temp_key";
        public static final String USER_INFO = "user_info";
        public static final String APP_VERSION_CHECK_DATE = "app_version_check_date";
        public static final String APP_VERSION_CHECK_CODE = "app_version_check_code";
        public static final String ARTICLE_SESSION_LIST = "article_session_list";
        public static final String SECTION_PRIORITY = "section_priority";
    }
}
