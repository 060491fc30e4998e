/*
 * Keeps bitmaps in one static LruCache shared by every instance, so all holders see the same
 * entries; getBitmap and putBitmap forward to get and put.
 */
package com.sollabex.zja.smarthomes.util.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Bitmaps by URL in memory, up to an eighth of the heap. */
public class MemoryImageCache {

    private static final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Entries are counted in bytes to match the byte limit; for example, a 100x100
                    // ARGB_8888 bitmap counts 40000.
                    return value.getByteCount();
                }
            };

    public Bitmap get(String url) {
        return cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }

    public Bitmap getBitmap(String url) {
        return get(url);
    }

    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
