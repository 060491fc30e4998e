/*
 * Stores bitmaps as PNG files in an images folder under the cache folder, each named by the hex
 * hashCode of its URL; for example, a hash of 255 gives ff.png and a negative hash gives eight hex
 * digits. get decodes the file only if it exists, and put writes at full quality and only logs
 * write errors. getBitmap and putBitmap just forward to get and put.
 */
package com.sollabex.zja.smarthomes.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sollabex.zja.smarthomes.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Bitmaps by URL as PNG files in the app's cache folder. */
public class DiskImageCache {

    /**
     * The folder is resolved when the object is built, so MyApplication.getInstance() must already
     * return the application by then.
     */
    private final File dir = new File(MyApplication.getInstance().getCacheDir(), "images");

    private File file(String url) {
        return new File(dir, Integer.toHexString(url.hashCode()) + ".png");
    }

    public Bitmap get(String url) {
        File file = file(url);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void put(String url, Bitmap bitmap) {
        dir.mkdirs();
        try {
            OutputStream out = new FileOutputStream(file(url));
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap getBitmap(String url) {
        return get(url);
    }

    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
