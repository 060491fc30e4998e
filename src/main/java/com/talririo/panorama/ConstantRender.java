package com.talririo.panorama;

import android.opengl.GLSurfaceView;
import android.os.Handler;

/**
 * While not stopped, calls requestRender every mInternal ms on the handler's thread.
 */
class ConstantRender {
    private boolean mStop = false;
    private Handler mHandler = null;
    private GLSurfaceView mView;
    private long mInternal = 33;//millisecond -> 30fps
    private Runnable mRunnable;
    public ConstantRender(Handler handler, GLSurfaceView view) {
        mHandler = handler;
        mView = view;
        mRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if(!mStop) {
                        mView.requestRender();
                        mHandler.postDelayed(this, mInternal);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void start(){
        mStop = false;
        // Calling start twice without stop posts two chains and doubles the render rate.
        mHandler.postDelayed(mRunnable, mInternal);
    }

    public void stop(){
        // Only the render tick is removed. The view shares this handler, so its pending
        // image-load retries and first-frame event stay queued.
        mHandler.removeCallbacks(mRunnable);
        mStop = true;
    }
}
