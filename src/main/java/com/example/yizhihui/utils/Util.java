package com.example.yizhihui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 通用工具: 屏幕尺寸、dp换算、主线程执行、JSON转换、网络状态、日志、设备ID
 */
public class Util {
    public static final int NETWORK_NONE = 1;
    public static final int NETWORK_CONNECTED = 0;

    public static Point GetWindowSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    public static int Dp2Px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void RunOnUiThread(Context context, Runnable runnable) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static String Json2String(Object data) {
        return new Gson().toJson(data);
    }

    public static <T> T String2JsonObject(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }

    public static <T> List<T> String2JsonArray(String json, Class<T> cls) {
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }

    // 1 表示没有网络
    public static int GetNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? NETWORK_NONE : NETWORK_CONNECTED;
    }

    public static void Log(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static String GetDeviceUUID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
