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
        // This clears every message on the handler. The view shares this handler, so pending
        // image-load retries and the first-frame event are cleared too.
        mHandler.removeCallbacksAndMessages(null);
        mStop = true;
    }
}
