/*
 * Failure callback; e is null when the server answered with a status other than 200.
 */
package com.lorletec.jfk.http;

/**
 *
 * Http 请求失败回调
 *
 */
public interface HttpCoreErrorListener {

    public void onErrorResponse(Exception e);
}
