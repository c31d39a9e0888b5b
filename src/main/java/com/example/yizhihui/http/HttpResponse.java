/*
 * Base callback for HttpRequest: subclasses override onSuccess and onError and call super so the
 * shared loading dialog is hidden, while static helpers parse the JSON envelope and its nested
 * resultMsg.
 */
package com.example.yizhihui.http;

import android.content.Context;
import android.widget.Toast;

import com.example.yizhihui.utils.Alert;
import com.example.yizhihui.utils.Util;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

public class HttpResponse implements Serializable {
    private Context context;

    public HttpResponse(Context context) {
        this.context = context;
    }

    /**
     * Codes are strings, so compare them with equals against the parsed resultCode, as HttpRequest
     * and AliyunOss do.
     */
    public static final String RESULT_SUCCESS = "1";
    public static final String RESULT_SERVER_ERROR = "-1";
    public static final String RESULT_NO_API = "-2";
    public static final String RESULT_ILLEGAL_CHAR = "-4";
    public static final String RESULT_ILLEGAL_SECURE = "-5";
    public static final String RESULT_PARA_ERROR = "-6";
    public static final String RESULT_SESSION_EXPIRED = "-7";
    public static final String RESULT_USER_NOT_LOGIN = "-8";
    public static final String RESULT_CLIENT_ERROR = "-9";
    public static final String RESULT_READ_CACHE = "-10";
    public static final String RESULT_REPEAT_REQUEST = "-11";

    protected void onSuccess(String response) {
        Alert.hideLoading();
    }

    protected void onError(String error) {
        Alert.hideLoading();
        // A null error hides the loading dialog without logging or a toast, which lets subclasses
        // stay silent by calling super.onError(null).
        if(error == null) return;
        Util.Log("error", error);
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
    }

    public static HttpResponseEntity unWrap(String response) {
        HttpResponseEntity entity = Util.String2JsonObject(response, HttpResponseEntity.class);
        return entity;
    }

    public static String getResultCode(Hashtable<String, String> response) {
        return response.get("resultCode");
    }

    public static String getResultMsg(Hashtable<String, String> response) {
        return response.get("resultMsg");
    }

    /**
     * resultMsg holds JSON text of its own, so it is parsed a second time into cls: as an object
     * by getResultMsgObj or as an array by getResultMsgList.
     */
    public static <T> T getResultMsgObj(HttpResponseEntity entity, Class<T> cls) {
        return Util.String2JsonObject(entity.resultMsg, cls);
    }

    public static <T> List<T> getResultMsgList(HttpResponseEntity entity, Class<T> cls) {
        return Util.String2JsonArray(entity.resultMsg, cls);
    }

    public static String getErrorMsg(Hashtable<String, String> response) {
        return response.get("errorMsg");
    }

}
