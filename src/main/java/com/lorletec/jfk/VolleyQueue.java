/*
 * Holds one process-wide Volley request queue and an image loader built on it. Both are created by
 * init and read through static getters, which throw IllegalStateException until init has run.
 */
package com.lorletec.jfk;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lorletec.jfk.utils.JBitmapLruCache;

public class VolleyQueue {
    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;

    private VolleyQueue() {
    }

    /**
     * Calling init again replaces both objects with a new queue and a new cache.
     */
    static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // getMemoryClass is in megabytes, so this is one eighth of the memory class in bytes; a
        // memory class of 64 gives 1024*1024*64/8 = 8388608.
        int cacheSize = 1024 * 1024 * memClass / 8;
        mImageLoader = new ImageLoader(mRequestQueue, new JBitmapLruCache(cacheSize));
    }

    /**
     * 获取请求队列对象
     *
     * @return
     */
    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /**
     * 获取图片加载器对象
     *
     * @return
     */
    public static ImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }
}
