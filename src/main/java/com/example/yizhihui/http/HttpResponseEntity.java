/*
 * Holds the top-level fields of each JSON response envelope, all as strings.
 */
package com.example.yizhihui.http;

public class HttpResponseEntity {
    public String resultCode;
    public String resultMsg;
    public String errorMsg;
    public String isMore;
}
