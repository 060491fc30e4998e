/*
 * Concrete panorama view that installs a Panorama360Jni as the delegate and starts constant
 * rendering when built. It stops the render ticks on pause and restarts them on resume. onDestroy
 * stops rendering, clears the shared handler and releases the native peer.
 */
package com.talririo.panorama;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

public class Panoramic360View extends CommonPanoramicView implements GLSurfaceView.Renderer, PGesture.OnGestureListener {
    private static final String TAG = "PANORAMA";

    private Panorama360Jni mPanoJni = null;
    private MountMode mMode = MountMode.TOP;

    public void configV360(CameraParam cp){
        GLUtils.Logi(String.format("configV360 param: %s", cp));
        mPanoJni.configV360(cp.cx, cp.cy, cp.r, cp.w, cp.h, cp.fov);
    }

    public enum MountMode{
        TOP, WALL
    }

    public Panoramic360View(Context context) {
        super(context);
        mPanoJni = new Panorama360Jni();
        // Must be set before the GL surface callbacks run, since the base class dereferences
        // mCommonPanoJni in each of them.
        mCommonPanoJni = mPanoJni;
        // Ticks begin right away, one requestRender about every 33 ms.
        mConstRender.start();
    }

    /**
     * This must be the last call. Afterwards mPanoJni is null, so configV360 and setMountMode
     * would throw. Every pending message on the shared handler is cleared first.
     */
    public void onDestroy() {
        Log.d(TAG, "PanoramicView onDestroy");
        mConstRender.stop();
        // A null token removes every callback and message, including image-load retries and the
        // first-frame event.
        mHandler.removeCallbacksAndMessages(null);
        mPanoJni.dispose();
        mPanoJni = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "PanoramicView onPause");
        mConstRender.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "PanoramicView onResume");
        mConstRender.start();
    }

    public void setMountMode(MountMode mode) {
        mMode = mode;
        mPanoJni.setMountMode(mode);
        Log.d("setMountMode", "setMountMode "+mode);
    }
}
