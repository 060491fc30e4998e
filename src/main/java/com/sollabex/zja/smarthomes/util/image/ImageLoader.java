/*
 * Fetches an image over HTTP with HttpURLConnection and decodes it in one blocking static call.
 */
package com.sollabex.zja.smarthomes.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {

    /** Downloads and decodes the picture at url (blocking; call off the main thread), or null. */
    public static Bitmap loadBitmap(String url, BitmapFactory.Options options) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = conn.getInputStream();
                try {
                    // options go to BitmapFactory as given, so the caller chooses sampling and
                    // config; decodeStream gives null for data that is not an image.
                    return BitmapFactory.decodeStream(in, null, options);
                } finally {
                    // The stream and then the connection are each closed in their own finally, so
                    // both run even when decoding throws.
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            // A bad URL is a MalformedURLException, which is an IOException, so it also ends here
            // and gives null.
            e.printStackTrace();
            return null;
        }
    }
}
