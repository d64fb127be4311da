/*
 * Lets Volley's ImageLoader keep decoded bitmaps in memory in an LruCache keyed by the url string
 * it passes.
 */
package com.lorletec.jfk.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley 图片内存缓存，容量按字节计算
 */
public class JBitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    /**
     * @param maxSize 缓存容量（字节）
     */
    public JBitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Counting bytes makes maxSize a byte budget. The least recently used bitmaps are evicted
        // once the total passes it.
        return value.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
