/*
 * A panorama view that builds its own Panorama360JniRS and exposes that object through the
 * inherited interface field. The same object then receives both the base class's calls and this
 * class's mount, display, rotation, shake and configuration calls. Constant rendering starts at
 * construction and on resume, and stops on pause and destroy. After onDestroy the wrapper field is
 * null, so none of the delegating methods may be called afterwards.
 */
package com.talririo.panorama;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

public class Panoramic360ViewRS extends CommonPanoramicView implements GLSurfaceView.Renderer, PGesture.OnGestureListener {
    private static final String TAG = "PANORAMA_RS";

    private Panorama360JniRS mPanoJni = null;
    private MountMode mMode = MountMode.TOP;

    public static final int SFM_Normal = 0;
    public static final int SFM_Cylinder = 1;
    public static final int SFM_Quad = 2;

    public enum MountMode {
        TOP, WALL
    }

    public Panoramic360ViewRS(Context context) {
        super(context);
        mPanoJni = new Panorama360JniRS();
        // Assigns the same wrapper to the inherited field, so code in the base class drives the
        // same native object.
        mCommonPanoJni = mPanoJni;
        mConstRender.start();
    }

    public void onDestroy() {
        Log.d(TAG, "PanoramicView onDestroy");
        // Rendering is stopped and every pending handler callback and message is removed before
        // disposing, so no queued work reaches the destroyed native object.
        mConstRender.stop();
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

    @Override
    public void onTextureUpdated() {
        mPanoJni.updateOfflineTexture();
    }

    public void setMountMode(MountMode mode) {
        // The mode is kept here and also sent to native code, where TOP becomes 0 and WALL becomes
        // 1.
        mMode = mode;
        mPanoJni.setMountMode(mode);
        Log.d("setMountMode", "setMountMode " + mode);
    }

    public void phoneShook() {
        mPanoJni.phoneShook();
    }

    public void configV360(CameraParam par) {
        GLUtils.Logi(String.format("configV360 param: %s", par));
        mPanoJni.configV360(par.cx, par.cy, par.r, par.w, par.h, par.fov);
    }

    public void enableAutoRotation(boolean enable) {
        mPanoJni.enableAutoRotation(enable);
    }

    public int getDisplayMode() {
        return mPanoJni.getDisplayMode();
    }

    public void setDisplayMode(int mode) {
        mPanoJni.setDisplayMode(mode);
    }
}
