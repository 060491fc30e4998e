/*
 * Wraps a native panorama renderer that is reached through a long handle, created in the
 * constructor. Nearly every method passes that handle and its own arguments straight to a matching
 * native method: the surface, draw and gesture callbacks, plus the mount, display, rotation and
 * configuration settings. dispose destroys the native object and zeroes the handle, and finalize
 * destroys it only while the handle is still nonzero. Bitmaps are the exception: they go to a
 * Java-side TextureLoader rather than to native code.
 */
package com.talririo.panorama;

import android.graphics.Bitmap;
import android.util.Log;

public class Panorama360JniRS implements CommonPanoJniInterface {
    private static final String TAG = "PANORAMA_RS";
    /**
     * Handle returned by native_create. Zero means the native object has already been disposed.
     */
    private long _nativeObj = 0;
    private TextureLoader mTextureLoader = new TextureLoader();

    public Panorama360JniRS() {
        _nativeObj = native_create();
    }

    @Override
    public void dispose() {
        // The handle is cleared right after destroying, so a later finalize sees zero and does not
        // destroy the same native object a second time.
        native_destroy(_nativeObj);
        _nativeObj = 0;
    }

    @Override
    public void finalize() throws Throwable {
        Log.i(TAG,"Panorama360JniRS finalize ");
        super.finalize();
        // Disposes only if dispose was not already called, so a view that disposed explicitly is
        // not destroyed again during garbage collection.
        if (_nativeObj != 0) {
            dispose();
        }
    }

    @Override
    public void onSurfaceCreated() {
        native_onSurfaceCreated(_nativeObj);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        native_onSurfaceChanged(_nativeObj, width, height);
    }

    @Override
    public void onDraw_gl() {
        native_onDraw_gl(_nativeObj);
    }

    @Override
    public void loadImage(Bitmap bitmap) {
        // A null bitmap is ignored. A non-null one is loaded by the Java TextureLoader, not passed
        // to native code.
        if (bitmap != null) {
            GLUtils.Logi("loadtexture from image");
            mTextureLoader.loadImage(bitmap);
        }
    }

    /**
     * Motion values are accepted to satisfy the interface but are discarded, so this renderer
     * receives no device-motion input here.
     */
    @Override
    public void onDeviceMotionChanged(float x, float y, float z, float w) {

    }

    @Override
    public void onTouchBegin() {
        native_onTouchBegin(_nativeObj);
    }

    @Override
    public void onTouchEnd() {
        native_onTouchEnd(_nativeObj);
    }

    @Override
    public void onDoubleTap(float x, float y) {
        native_onDoubleTap(_nativeObj, x, y);
    }

    @Override
    public void onPan(float oldx, float oldy, float x, float y, float vx, float vy) {
        native_onPan(_nativeObj, oldx, oldy, x, y, vx, vy);
    }

    @Override
    public void onPinch(float x, float y, float delta) {
        native_onPinch(_nativeObj, x, y, delta);
    }

    @Override
    public void onFling(float vx, float vy) {
        native_onFling(_nativeObj, vx, vy);
    }

    @Override
    public void onFirstFrameEvent() {
        native_onFirstFrameEvent(_nativeObj);
    }

    @Override
    public void setOrientation(int orientation) {
        native_setOrientation(_nativeObj,orientation);
    }

    public void setMountMode(Panoramic360ViewRS.MountMode mountMode) {
        // TOP maps to 0 and any other mode maps to 1. For example, setMountMode(WALL) calls
        // native_setMountMode(handle, 1).
        int mode = mountMode != Panoramic360ViewRS.MountMode.TOP ? 1 : 0;
        native_setMountMode(_nativeObj, mode);
    }

    public void updateOfflineTexture() {
        native_updateOfflineTexture(_nativeObj);
    }

    private native long native_create();

    private native void native_destroy(long nativeObj);

    private native void native_onSurfaceCreated(long nativeObj);

    private native void native_onSurfaceChanged(long nativeObj, int width, int height);

    private native void native_onDraw_gl(long nativeObj);

    private native void native_onTouchBegin(long nativeObj);

    private native void native_onTouchEnd(long nativeObj);

    private native void native_onDoubleTap(long nativeObj, float x, float y);

    private native void native_onPan(long nativeObj, float oldx, float oldy, float x, float y, float vx, float vy);

    private native void native_onPinch(long nativeObj, float x, float y, float delta);

    private native void native_onFling(long nativeObj, float vx, float vy);

    private native void native_onFirstFrameEvent(long nativeObj);

    private native void native_setOrientation(long nativeObj,int orientation);

    private native void native_setMountMode(long nativeObj, int mode);

    private native void native_updateOfflineTexture(long nativeObj);

    private native void native_setDisplayMode(long nativeObj, int mode);

    private native int native_getDisplayMode(long nativeObj);

    private native void native_enableAutoRotation(long nativeObj, boolean enable);

    private native void native_configV360(long nativeObj, int cx, int cy, int r, int w, int h, int fov);

    private native void native_phoneShook(long nativeObj);

    public void phoneShook() {
        native_phoneShook(_nativeObj);
    }

    public void configV360(int cx, int cy, int r, int w, int h, int fov) {
        native_configV360(_nativeObj, cx, cy, r, w, h, fov);
    }

    public void enableAutoRotation(boolean enable) {
        native_enableAutoRotation(_nativeObj, enable);
    }

    /**
     * Nothing is cached on the Java side, so each call asks the native object for the current
     * mode.
     */
    public int getDisplayMode() {
        return native_getDisplayMode(_nativeObj);
    }

    public void setDisplayMode(int mode) {
        native_setDisplayMode(_nativeObj, mode);
    }
}
