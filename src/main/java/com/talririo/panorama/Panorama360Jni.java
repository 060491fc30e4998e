/*
 * Java peer for a native 360 renderer whose handle is created in the constructor. Each interface
 * method forwards its arguments with that handle. dispose releases the handle and zeroes it, and
 * finalize releases it only if that has not already happened. Bitmaps go to a TextureLoader
 * instead of the native side, and device motion is ignored.
 */
package com.talririo.panorama;

import android.graphics.Bitmap;
import android.util.Log;

public class Panorama360Jni implements CommonPanoJniInterface {
    private static final String TAG = "PANORAMA";

    public Panorama360Jni() {
        _nativeObj = native_create();
    }

    @Override
    public void finalize() throws Throwable {
        Log.i(TAG, "Panorama360Jni finalize ");
        super.finalize();
        // A zero handle means dispose already ran, so the native object is not destroyed twice.
        if (_nativeObj != 0) {
            dispose();
        }
    }

    @Override
    public void dispose() {
        native_destroy(_nativeObj);
        _nativeObj = 0;
    }

    public void configV360(int cx, int cy, int r, int w, int h, int fov){
        native_configV360(_nativeObj, cx, cy, r, w, h, fov);
    }

    @Override
    public void loadImage(Bitmap bmp) {
        // A null bitmap is ignored.
        if (bmp != null){
            GLUtils.Logi("loadtexture from image");
            mTextureLoader.loadImage(bmp);
        }
    }

    @Override
    public void onDeviceMotionChanged(float x, float y, float z, float w) {
    }

    @Override
    public void onDoubleTap(float x, float y) {
        native_onDoubleTap(_nativeObj, x, y);
    }

    @Override
    public void onDraw_gl() {
        native_onDraw_gl(_nativeObj);
    }

    @Override
    public void onFirstFrameEvent() {
        native_onFirstFrameEvent(_nativeObj);
    }

    @Override
    public void onFling(float vx, float vy) {
        native_onFling(_nativeObj, vx, vy);
    }

    @Override
    public void onPan(float x, float y, float x2, float y2, float dx, float dy) {
        native_onPan(_nativeObj, x, y, x2, y2, dx, dy);
    }

    @Override
    public void onPinch(float x, float y, float scale) {
        native_onPinch(_nativeObj, x, y, scale);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        native_onSurfaceChanged(_nativeObj, width, height);
    }

    @Override
    public void onSurfaceCreated() {
        native_onSurfaceCreated(_nativeObj);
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
    public void setOrientation(int orientation) {
        native_setOrientation(_nativeObj, orientation);
    }

    /**
     * TOP maps to 0. WALL, and also null, map to 1.
     */
    public void setMountMode(Panoramic360View.MountMode mode){
        int _mode = 1;
        if(mode == Panoramic360View.MountMode.TOP){
            _mode = 0;
        }
        native_setMountMode(_nativeObj, _mode);
    }


    private long _nativeObj = 0;
    /**
     * Receives every bitmap passed to loadImage.
     */
    private TextureLoader mTextureLoader = new TextureLoader();

    private native long native_create();
    private native void native_destroy(long nativeObj);
    private native void native_configV360(long nativeObj, int cx, int cy, int r, int w, int h, int fov);
    private native void native_setOrientation(long nativeObj, int orientation);
    private native void native_setMountMode(long nativeObj, int mode);
    private native void native_onDoubleTap(long nativeObj, float x, float y);
    private native void native_onDraw_gl(long nativeObj);
    private native void native_onFirstFrameEvent(long nativeObj);
    private native void native_onFling(long nativeObj, float vx, float vy);
    private native void native_onPan(long nativeObj, float x, float y, float x2, float y2, float dx, float dy);
    private native void native_onPinch(long nativeObj, float x, float y, float scale);
    private native void native_onSurfaceChanged(long nativeObj, int width, int height);
    private native void native_onSurfaceCreated(long nativeObj);
    private native void native_onTouchBegin(long nativeObj);
    private native void native_onTouchEnd(long nativeObj);
}
