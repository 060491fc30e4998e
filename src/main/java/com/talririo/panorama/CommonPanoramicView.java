/*
 * Presents a panorama on a GLSurfaceView that is its own renderer, and forwards GL surface
 * callbacks, gestures and rotation updates to the CommonPanoJniInterface delegate held in
 * mCommonPanoJni. A subclass must assign that delegate before any callback arrives. Frames are
 * drawn only on request, and ConstantRender supplies those requests on the shared handler. Bitmaps
 * are uploaded on the GL thread and retried until the surface exists. A separately registered
 * native object is drawn under a lock, and only after ReDraw has flagged an update.
 */
package com.talririo.panorama;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class CommonPanoramicView extends GLSurfaceView implements GLSurfaceView.Renderer, PDeviceMotionSensor.DeviceMotionListener, PGesture.OnGestureListener {
    private static final String TAG = "CommonPanoramicView";

    protected final PGesture mGesture;
    protected PanoramaEventListener mEventListener = null;

    /**
     * Created with no looper argument, so it binds to the constructing thread's looper; load
     * retries, the first-frame event, snapshot delivery and ConstantRender ticks all post here.
     */
    Handler mHandler = null;
    /**
     * Set by onSurfaceChanged and used as the snapshot size; both stay 0 until the first
     * onSurfaceChanged.
     */
    protected int mWidth = 0;
    protected int mHeight = 0;
    protected ConstantRender mConstRender = null;
    public interface PanoramaEventListener {
        void onSnapshot(Bitmap bitmap, boolean flip);
        void onSingleTap(float screenX, float screenY);
    }

    boolean mEnableFirstFrameEvent = false;
    boolean mSurfaceCreated = false;
    /**
     * Null until a subclass sets it; nearly every callback below dereferences it.
     */
    protected CommonPanoJniInterface mCommonPanoJni = null;
    private int count_surfaceCreated = 0;
    private int count_surfaceChanged = 0;

    protected Context mContext;
    protected PDeviceMotionSensor mGyroSensor;
    /**
     * Guards nativeFunctionsRegisted, nativeObject and nativeUpdated across register, deregister,
     * ReDraw and the GL-thread draw.
     */
    private ReentrantLock nativeFunctionLock = new ReentrantLock();
    private boolean nativeFunctionsRegisted = false;
    private long nativeObject = 0;
    /**
     * Set by ReDraw and cleared after a draw, so any number of ReDraw calls between frames yield
     * one DrawNative.
     */
    private boolean nativeUpdated = false;
    /**
     * Makes the first-frame event post once, until resetFirstFrameFlag clears it.
     */
    private boolean mFirstFrameRendered = false;

    public CommonPanoramicView(Context context) {
        super(context);
        // Must come before setRenderer, which GLSurfaceView requires for the client version to
        // apply.
        setEGLContextClientVersion(2);
        // The check only logs; construction continues either way.
        if (GLUtils.IsSupportedGLES20(context)) {
            GLUtils.Logi("check_GLES20_support yes");
        } else {
            GLUtils.Loge("check_GLES20_support failed");
        }
        mContext = context;
        mHandler = new Handler();
        mGesture = new PGesture(context, this);
        mGyroSensor = new PDeviceMotionSensor(context, this);
        setRenderer(this);
        // Frames are drawn only when requestRender is called, here by the ConstantRender ticks.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        setPreserveEGLContextOnPause(true);
        mConstRender = new ConstantRender(mHandler,this);
    }

    /**
     * True only for an instance of this class or a subclass; null gives false.
     */
    public static boolean UseFisheye(Object window) {
        boolean isPano = CommonPanoramicView.class.isInstance(window);

        GLUtils.Logi(String.format("UseFisheye: window %s, isPano %b", window, isPano));

        return isPano;
    }

    /**
     * Runs on the GL thread. If the surface is not created yet, it posts itself again to the main
     * handler after 500 ms, repeating until upload succeeds. autoRecycle frees the bitmap right
     * after upload.
     */
    private void loadImage_gl(final Bitmap bitmap, final boolean autoRecycle) {
        if(bitmap == null) {
            Log.e(TAG, " loadImage_gl bitmap empty!!!!!!! ");
            return;
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if(mSurfaceCreated){
                    mCommonPanoJni.loadImage(bitmap);
                    if (autoRecycle) bitmap.recycle();
                }else{
                    // Retry until the GL surface exists
                    Log.d(TAG, " loadImage_gl wait for surface create ");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadImage_gl(bitmap,autoRecycle);
                        }
                    }, 500);
                }
            }
        });
    }
    public void DeRegisterNativeObject() {
        nativeFunctionLock.lock();
        nativeFunctionsRegisted = false;
        nativeObject = 0;
        nativeFunctionLock.unlock();
    }

    public void FirstFrameRendered() {

    }

    private native int CreateOpenGLNative(long nativeObject, int width, int height);

    private native void DrawNative(long nativeObject, int action);

    /**
     * Draws only when an object is registered and ReDraw has flagged an update, then clears the
     * flag under the same lock.
     */
    private void DrawNativeGL(int action) {
        nativeFunctionLock.lock();
        if(nativeFunctionsRegisted == true && nativeUpdated == true) {
            DrawNative(nativeObject, action);
            nativeUpdated = false;
        }
        nativeFunctionLock.unlock();
    }

    /**
     * The first call after construction or resetFirstFrameFlag posts the first-frame event.
     * mEnableFirstFrameEvent is read when the post runs, not when it is queued.
     */
    public void ReDraw() {
        nativeFunctionLock.lock();
        nativeUpdated = true;
        nativeFunctionLock.unlock();
        if (!mFirstFrameRendered) {
            mFirstFrameRendered = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    GLUtils.Logi(String.format("FirstFrameRendered, enableFirstFrameEvent %b", mEnableFirstFrameEvent));
                    if (mEnableFirstFrameEvent) {
                        mCommonPanoJni.onFirstFrameEvent();
                    }
                }
            });
        }
    }

    public void RegisterNativeObject(long object) {
        nativeFunctionLock.lock();
        nativeObject = object;
        nativeFunctionsRegisted = true;
        nativeFunctionLock.unlock();
    }

    public void detectOrientationChange(){
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();
        // getRotation yields one of the Surface.ROTATION_* values, 0 to 3 for 0 to 270 degrees.
        mCommonPanoJni.setOrientation(rotation);
    }

    public void enableFirstFrameEvent(boolean enable){
        mEnableFirstFrameEvent = enable;
    }

    public void loadImage(int resId) {
        // The decoded bitmap belongs to this view, so it is recycled after upload.
        loadImage_gl(GLUtils.getImageFromResource(mContext, resId), true);
    }

    public void loadImage(Bitmap bitmap) {
        // The caller keeps ownership; this bitmap is not recycled.
        loadImage_gl(bitmap, false);
    }

    public void loadImage(String filepath){
        loadImage_gl(GLUtils.getImageFromPath(filepath), true);
    }

    @Override
    public void onDeviceMotionChanged(float x, float y, float z, float w) {
        mCommonPanoJni.onDeviceMotionChanged(x, y, z, w);
    }

    @Override
    public void onDoubleTap(float x, float y) {
        mCommonPanoJni.onDoubleTap(x, y);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Each frame draws the delegate first, then the registered native object if one is
        // flagged.
        mCommonPanoJni.onDraw_gl();
        DrawNativeGL(1);
    }

    @Override
    public void onFling(float vX, float vY) {
        mCommonPanoJni.onFling(vX, vY);
    }

    @Override
    public void onPan(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mCommonPanoJni.onPan(e1.getX(), e1.getY(), e2.getX(), e2.getY(), distanceX, distanceY);
    }

    @Override
    public void onPinch(float focalX, float focalY, float scale) {
        mCommonPanoJni.onPinch(focalX, focalY, scale);
    }

    @Override
    public void onSingleTap(float x, float y) {
        // Single taps go only to the event listener, never to the delegate.
        if(mEventListener != null) mEventListener.onSingleTap(x, y);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        count_surfaceChanged++;
        GLUtils.Logi(String.format("onSurfaceChanged(%d, %d), thread(%d), count %d",
                width, height, Thread.currentThread().getId(), count_surfaceChanged));
        mWidth = width;
        mHeight = height;
        mCommonPanoJni.onSurfaceChanged(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        count_surfaceCreated++;
        GLUtils.Logi("onSurfaceCreated, count " + count_surfaceCreated);
        // Set before the delegate is told, so a queued load retry uploads on its next attempt.
        mSurfaceCreated = true;
        mCommonPanoJni.onSurfaceCreated();
    }

    @Override
    public void onTouchBegin() {
        mCommonPanoJni.onTouchBegin();
    }

    @Override
    public void onTouchEnd() {
        mCommonPanoJni.onTouchEnd();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGesture.onTouchEvent(event);
    }

    public void resetFirstFrameFlag() {
        mFirstFrameRendered = false;
    }

    public void setEventListener(PanoramaEventListener eventListener){
        mEventListener = eventListener;
    }

    /**
     * Reads mWidth x mHeight pixels from the origin with the GL thread's current context, then
     * hands the bitmap to the listener on the main thread. flip is passed through unchanged. With
     * no listener, the bitmap is dropped.
     */
    public void takeSnapshot(final boolean flip) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                EGL10 egl = (EGL10) EGLContext.getEGL();
                final GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();

                final Bitmap snapshotBitmap = GLUtils.createBitmapFromGLSurface(0, 0, mWidth, mHeight, gl);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mEventListener != null) mEventListener.onSnapshot(snapshotBitmap, flip);
                    }
                });
            }
        });
    }
}
