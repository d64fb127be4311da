/*
 * Success callback that receives the response body as a string.
 */
package com.lorletec.jfk.http;

/**
 * Http 请求成功回调
 *
 */
public interface HttpCoreListener {
    public void onResponse(String response);
}
