/*
 * Builds the parameter map for an API call: module and api name, the device UUID and, when a user
 * is cached, its token and user id. Callers add more with addParam and send the map from wrap().
 */
package com.example.yizhihui.http;

import android.content.Context;

import com.example.yizhihui.entity.UserLoginEntity;
import com.example.yizhihui.utils.Util;

import java.util.HashMap;

public class HttpRequestEntity {

    private String deviceId;

    private HashMap<String, String> map;

    public HttpRequestEntity(Context context, String module, String api) {
        deviceId = Util.GetDeviceUUID(context);
        map = new HashMap<String, String>();
        map.put("module", module);
        map.put("api", api);
        map.put("deviceId", deviceId);
        UserLoginEntity user = UserLoginEntity.getFromCache(context);
        if (user != null) {
            try {
                map.put("token", user.token);
                // If user.user is null the token is already stored, but the exception is caught
                // and curUserId is left out.
                map.put("curUserId", String.valueOf(user.user.id));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public HashMap<String, String> wrap() {
        return map;
    }

    public <T> void addParam(String key, T value) {
        map.put(key, String.valueOf(value));
    }

}
