/*
 * Turns a response body into the requested result object with fastjson; the request hooks do
 * nothing.
 */
package com.dorraria.mudu.http;

import com.alibaba.fastjson.JSON;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

import java.lang.reflect.Type;

/**
 * xUtils 的返回结果解析器：用 fastjson 把返回的 JSON 转成结果类
 */
public class JsonParser implements ResponseParser<String> {

    @Override
    public void beforeRequest(UriRequest request) throws Throwable {
    }

    @Override
    public void afterRequest(UriRequest request) throws Throwable {
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        // The full Type is passed rather than resultClass, so generic result types keep their type
        // arguments.
        return JSON.parseObject(result, resultType);
    }
}
