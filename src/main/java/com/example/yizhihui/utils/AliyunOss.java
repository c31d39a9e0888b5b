/*
 * Uploads files to OSS object storage using short-lived STS credentials that come from the app's
 * own server and are cached under "aliyun_oss_temp_key". uploadImage asks getTempToken for
 * credentials. getTempToken returns the cached token unless checkNeedUpdate finds it missing,
 * unreadable or within 30 minutes of expiry. In that case updateTempToken posts a
 * Sys/RequestStsTokenFromOss request, caches the returned token and passes it on. Results travel
 * through IYesOrNoCallback, where onYes carries the token or upload result and onNo carries an
 * error message.
 */
package com.example.yizhihui.utils;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.example.yizhihui.http.HttpRequest;
import com.example.yizhihui.http.HttpRequestEntity;
import com.example.yizhihui.http.HttpResponse;
import com.example.yizhihui.http.HttpResponseEntity;
import com.example.yizhihui.interfaces.IYesOrNoCallback;

import java.util.Date;
import java.util.HashMap;

public class AliyunOss {

    public static final String END_POINT = "http://oss-cn-hangzhou.aliyuncs.com";
    public static final String REGION_ID = "cn-hangzhou";
    public static final String BUCKET_NAME = "youpic";
    public static final String BUCKET_VIDEO_OUTPUT_NAME = "youpic-video-out";
    /**
     * Public base URLs built from the bucket names; appending an object key gives that object's
     * address.
     */
    public static final String OSS_URL = "http://" + BUCKET_NAME + ".oss-cn-hangzhou.aliyuncs.com/";
    public static final String OSS_VIDEO_OUTPUT_URL = "http://" + BUCKET_VIDEO_OUTPUT_NAME + ".oss-cn-hangzhou.aliyuncs.com/";
    public static final String IMAGE_SERVICE_URL = "http://youpic.img-cn-hangzhou.aliyuncs.com/";

    public static final String CLIENT_VIDEO_OUTPUT_PATH = "video/output/";
    public static final String CLIENT_VIDEO_TEMP_PATH = "video/temp/";
    public static final String CLIENT_IMAGE_TEMP_PATH = "image/temp/";
    public static final String CLIENT_IMAGE_ARTICLE_PATH = "image/article/";
    public static final String IMAGE_CDN_DOMAIN = "http://image.cdn.example/";
    public static final String VIDEO_CDN_DOMAIN = "http://video.cdn.example/";

    /**
     * Gets credentials first, then uploads. Any failure at either stage reaches the caller's onNo.
     */
    public static void uploadImage(final Context context, final String filePath, final IYesOrNoCallback callback) {
        AliyunOss.getTempToken(context, new IYesOrNoCallback() {
            @Override
            public <T> void onYes(T obj) {
                try {
                    // Relies on getTempToken delivering an AliyunOssTempKeyEntity. A failed cast
                    // is caught below and reported through onNo.
                    AliyunOssTempKeyEntity tempToken = (AliyunOssTempKeyEntity) obj;
                    OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                            tempToken.accessKeyId, tempToken.accessKeySecret, tempToken.securityToken);
                    OSSClient client = new OSSClient(context, AliyunOss.END_POINT, credentialProvider);
                    // putObject is the blocking SDK call, so the upload runs on whichever thread
                    // delivered the token. That is the caller's thread when the token is cached,
                    // or the HttpRequest handler thread after a refresh.
                    client.putObject(new PutObjectRequest(AliyunOss.BUCKET_NAME, "", filePath));
                    // Success carries an empty string rather than any upload result.
                    callback.onYes("");
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onNo(e.getMessage());
                }
            }

            @Override
            public <T> void onNo(T t) {
                // Token failures are passed through unchanged.
                callback.onNo(t);
            }
        });
    }

    /**
     * 获取临时授信，缓存中的临时授信即将过期时先更新
     */
    public static void getTempToken(final Context context, final IYesOrNoCallback callback) {
        if (checkNeedUpdate(context)) {
            updateTempToken(context, callback);
        } else {
            AliyunOssTempKeyEntity tempToken = MyCache.load(context, "aliyun_oss_temp_key", AliyunOssTempKeyEntity.class);
            if (null != callback) {
                callback.onYes(tempToken);
            }
        }
    }

    private static boolean checkNeedUpdate(final Context context) {
        // Reads the same cache key that updateTempToken writes.
        AliyunOssTempKeyEntity tempToken = MyCache.load(context, "aliyun_oss_temp_key", AliyunOssTempKeyEntity.class);
        if (null == tempToken) {
            return true;
        }
        try {
            Date now = new Date();
            Date expirationDate = tempToken.expiration;
            // For example, an expiration 20 minutes ahead leaves 1,200,000 ms, which is below the
            // 1,800,000 ms threshold, so the token is refreshed. At 45 minutes the cached token is
            // reused. An already expired token gives a negative value and is always refreshed. A
            // null expiration throws, and the catch also forces a refresh.
            long expireTime = expirationDate.getTime() - now.getTime();
            return (expireTime < 30 * 60 * 1000); // 距离过期时间小于半小时
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * 即时操作更新临时授信
     */
    public static void updateTempToken(final Context context, final IYesOrNoCallback callback) {
        // Module "Sys" and action "RequestStsTokenFromOss" are wrapped into form parameters and
        // posted to the default API entry with the default timeout and retries.
        HashMap<String, String> parm = new HttpRequestEntity(context, "Sys",
                "RequestStsTokenFromOss").wrap();
        HttpRequest.Post(context, parm, new HttpResponse(context) {
            @Override
            protected void onSuccess(String response) {
                // The base HttpResponse handling runs before the token is parsed.
                super.onSuccess(response);
                HttpResponseEntity entity = HttpResponse.unWrap(response);
                if (entity != null && HttpResponse.RESULT_SUCCESS.equals(entity.resultCode)) {
                    // The parsed token is cached before the callback runs, so later getTempToken
                    // calls can reuse it.
                    AliyunOssTempKeyEntity tempToken = HttpResponse.getResultMsgObj(entity, AliyunOssTempKeyEntity.class);
                    MyCache.save(context, "aliyun_oss_temp_key", tempToken);
                    if (null != callback) {
                        callback.onYes(tempToken);
                    }
                } else {
                    if (null != callback) {
                        // If the body could not be unwrapped, onNo receives null instead of a
                        // server message.
                        callback.onNo(entity == null ? null : entity.errorMsg);
                    }
                }
            }

            @Override
            protected void onError(String error) {
                super.onError(null);
            }
        });
    }

}
