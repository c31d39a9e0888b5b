/*
 * Wraps Volley string requests so that GET and POST results reach an HttpResponse callback through
 * one shared Handler rather than in the Volley listeners themselves. Each call first checks
 * network state, then builds a Message that carries the context in obj and a Bundle holding the
 * callback. The listener then sets the what code, adds the response body and sends the Message to
 * the Handler. On POST success the Handler also unwraps the result code and clears cached user
 * info when the server reports the user is not logged in. The shorter Post overloads fill in the
 * API entry URL, a 15 s timeout and 2 retries.
 */
package com.example.yizhihui.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.yizhihui.R;
import com.example.yizhihui.utils.MyCache;
import com.example.yizhihui.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

	public static final String HttpServerApiEntry = "http://192.168.0.146/mobile.ashx";

	public static final String HttpServer = HttpServerApiEntry;

	/**
	 * Timeout in milliseconds for each attempt, passed to DefaultRetryPolicy.
	 */
	public static final int TIMEOUT = 15000;

	public static final int RETRIES = 2;

	public static boolean isRequesting = false;
	public static boolean isCancelled = false;

	/**
	 * The what codes tell method and outcome apart; the Handler treats both error codes the same
	 * way.
	 */
	public static final int WHAT_GET_SUCCESS = 0x01;
	public static final int WHAT_GET_ERROR = 0x02;
	public static final int WHAT_POST_SUCCESS = 0x03;
	public static final int WHAT_POST_ERROR = 0x04;

	private static Handler responseHandler;

	/**
	 * Created on first use. A Handler built with no Looper argument binds to the Looper of the
	 * thread that calls this method first, and every later callback runs on that thread.
	 */
	private static Handler getResponseHandler() {
		if (responseHandler != null) {
			return responseHandler;
		}
		responseHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int workCode = msg.what;
				// Get and Post set obj to the caller's context, which is needed for the string
				// resource and for clearing the cache.
				Context context = (Context) msg.obj;
				Bundle b = msg.getData();
				// The callback is absent when the caller passed null, so every branch checks hr
				// before using it.
				HttpResponse hr = (HttpResponse) b
						.getSerializable("httpResponse");
				String response = null;
				switch (workCode) {
				case WHAT_GET_SUCCESS:
					response = b.getString("response");
					if (hr != null)
						hr.onSuccess(response);
					break;
				case WHAT_POST_SUCCESS:
					response = b.getString("response");
					// unWrap may return null for a body it cannot parse, so the result code is
					// read only after a null check.
					HttpResponseEntity entity = HttpResponse.unWrap(response);
					if(entity != null && HttpResponse.RESULT_USER_NOT_LOGIN.equals(entity.resultCode)){
						// 用户未登录时清除本地缓存的用户信息
						MyCache.clear(context,"user_info");
					}
					if (hr != null)
						hr.onSuccess(response);
					break;

				case WHAT_GET_ERROR:
				case WHAT_POST_ERROR:
					if (hr != null) {
						// The caller always gets the fixed bad-network text; the Volley error
						// detail is only logged.
						hr.onError(context.getString(R.string.bad_network_state));
					}
					break;

				default:
					break;
				}
			}

		};
		return responseHandler;
	}

	/**
	 * String.valueOf turns a null value into the text "null". For example, "a b&c" encodes to
	 * "a+b%26c". If UTF-8 is unsupported, the raw value is returned.
	 */
	private static String encodeParm(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	public static void Get(final Context context, String url,
			HashMap<String, String> parm, HttpResponse response) {
		// A state of 1 counts as no network: the callback gets the error at once on the calling
		// thread and no request is queued.
		if (Util.GetNetworkState(context) == 1) {
			if (response != null) {
				response.onError(context
						.getString(R.string.bad_network_state));
			}
			return;
		}

		// Builds the query string. The first key gets "?" and each later key gets "&", so {id=5,
		// q=a b} becomes "?id=5&q=a+b" in HashMap order. Keys are not encoded, and url is expected
		// to have no query of its own.
		String parmStr = "";
		if (parm != null) {
			int count = 0;
			for (String key : parm.keySet()) {
				if (count == 0) {
					parmStr += "?";
				} else {
					parmStr += "&";
				}
				parmStr += key;
				parmStr += "=";
				parmStr += encodeParm(parm.get(key));
				count++;
			}
		}

		final Message msg = Message.obtain();
		final Bundle bundle = new Bundle();
		if (response != null) {
			bundle.putSerializable("httpResponse", response);
		}
		msg.obj = context;
		msg.setData(bundle);
		StringRequest re = new StringRequest(url + parmStr,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String str) {
						msg.what = WHAT_GET_SUCCESS;
						bundle.putString("response", str);
						getResponseHandler().sendMessage(msg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Util.Log("error", error.getMessage());
						msg.what = WHAT_GET_ERROR;
						getResponseHandler().sendMessage(msg);
					}
				});

		// Allows up to RETRIES extra attempts. A backoff multiplier of 1 keeps each attempt at the
		// same 15000 ms timeout.
		re.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, RETRIES, 1f));
		Util.GetVollyRequestQueue(context).add(re);
	}

	public static void Post(final Context context, String url,
			final HashMap<String, String> parm, HttpResponse response,
			int timeout, int retries) {
		if (Util.GetNetworkState(context) == 1) {
			if (response != null) {
				response.onError(context
						.getString(R.string.bad_network_state));
			}
			return;
		}

		final Message msg = Message.obtain();
		final Bundle bundle = new Bundle();
		if (response != null) {
			bundle.putSerializable("httpResponse", response);
		}
		msg.obj = context;
		msg.setData(bundle);
		StringRequest re = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String str) {

						msg.what = WHAT_POST_SUCCESS;
						bundle.putString("response", str);
						getResponseHandler().sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						msg.what = WHAT_POST_ERROR;
						getResponseHandler().sendMessage(msg);
					}
				}) {
			// Volley sends this map as the form body of the POST. A null parm gives an empty body.
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				if (parm != null) {
					for (String key : parm.keySet()) {
						map.put(key, parm.get(key));
					}
				}
				return map;
			}
		};
		re.setRetryPolicy(new DefaultRetryPolicy(timeout, retries, 1f));
		Util.GetVollyRequestQueue(context).add(re);
	}

	public static void Post(Context context, String url,
			HashMap<String, String> parm, HttpResponse response) {
		Post(context, url, parm, response, TIMEOUT, RETRIES);
	}

	/**
	 * Overloads without a url post to HttpServerApiEntry.
	 */
	public static void Post(Context context, HashMap<String, String> parm,
			HttpResponse response, int timeout, int retries) {
		Post(context, HttpServerApiEntry, parm, response, timeout, retries);
	}

	public static void Post(Context context, HashMap<String, String> parm,
			HttpResponse response) {
		Post(context, HttpServerApiEntry, parm, response, TIMEOUT, RETRIES);
	}

}
