/*
 * Each loadBitmap call starts its own thread, which reads a frame with MediaMetadataRetriever and
 * posts it to a main-looper Handler, so only the handler touches the ImageView. No cache is kept,
 * so the same path is decoded again on every call.
 */
package com.sollabex.zja.smarthomes.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.HashMap;

/**
 * Shows a video's first frame in an ImageView, for a local path or an http(s) URL. The frame is
 * read off the main thread and set only if the view's tag still equals the path (the callers tag
 * the view first; list rows are reused).
 */
public class VideoThumbLoader {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void loadBitmap(final String path, final ImageView imageView) {
        new Thread() {
            @Override
            public void run() {
                // Runs on the worker thread; a null frame ends the thread and leaves the view
                // unchanged.
                final Bitmap bitmap = getFrame(path);
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // path is the receiver so that a null tag gives false instead of an
                        // exception.
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }.start();
    }

    private static Bitmap getFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http")) {
                // Any path starting with "http" (https too) uses the overload that takes request
                // headers, here an empty map.
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // release runs whether or not reading worked, and its own failure is only logged
                // so it cannot replace the returned frame.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
