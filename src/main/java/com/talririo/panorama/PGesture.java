/*
 * Turns raw touch events into pinch, pan, fling, tap, double-tap and touch begin/end callbacks.
 * Each event goes first to the scale detector. It goes to the gesture detector only while no pinch
 * is in progress, and then to onTouch, which reports begin and end. mGestureDetecting records
 * whether a pan or pinch is underway, for isGestureRunning. mFlingCalled keeps a fling from also
 * producing a touch end on the same event.
 */
package com.talririo.panorama;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class PGesture {
    public static int Left = 1;
    public static int Right = 2;
    public static int Top = 3;
    public static int Bottom = 4;
    public interface OnGestureListener {
        public void onDoubleTap(float x, float y);
        public void onPan(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
        public void onFling(float vX, float vY);
        public void onPinch(float focalX, float focalY, float scale);
        public void onSingleTap(float x, float y);
        public void onTouchBegin();
        public void onTouchEnd();
    }

    private String TAG = "PANORAMA";
    private final ScaleGestureDetector mSystemScaleGesture;
    private final GestureDetector      mSystemGesture;
    private final OnGestureListener    mListener;
    /**
     * Reset at the start of each onTouchEvent. A fling fires inside the ACTION_UP event, so
     * onTouch sees it during that same call.
     */
    private boolean                    mFlingCalled = false;
    private boolean mGestureDetecting = false;

    public PGesture(Context context, OnGestureListener listener) {
        mListener = listener;
        mSystemScaleGesture = new ScaleGestureDetector(context, new ScaleListener());
        mSystemGesture = new GestureDetector(context, new DoubleTapListener());
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            mListener.onPinch(detector.getFocusX(), detector.getFocusY(), scaleFactor);
            mGestureDetecting = true;
            // Returning true makes the detector measure the next scale factor from this span, so
            // each onPinch scale is relative to the previous callback.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            mListener.onDoubleTap(x, y);
            mGestureDetecting = false;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            Log.d(TAG, String.format("onFling e1(%f, %f), e2(%f, %f) vx %f, vy%f",
                    e1.getX(), e1.getY(), e2.getX(), e2.getY(), velocityX, velocityY));

            mListener.onFling(velocityX, velocityY);
            mFlingCalled = true;

            mGestureDetecting = false;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            mListener.onPan(e1, e2, distanceX, distanceY);
            mGestureDetecting = true;
            // Returning false leaves a scroll unreported as handled, so the result of onTouchEvent
            // for a pan depends on the other detectors.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            mListener.onSingleTap(x, y);
            return true;
        }
    }

    private boolean onTouch(MotionEvent event) {
        // ACTION_MASK strips the pointer index bits, so the comparisons also work on multi-touch
        // events.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mListener.onTouchBegin();
            break;
        case MotionEvent.ACTION_UP:
            // A fling already reported the end of the gesture
            if (!mFlingCalled)
                mListener.onTouchEnd();
            mGestureDetecting = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            Log.d(TAG, "[Touch] ACTION_CANCEL");
            // A cancel always ends the touch, whether or not a fling occurred.
            mListener.onTouchEnd();
            mGestureDetecting = false;
            break;
        default:
            break;
        }

        return false;
    }

    public boolean isGestureRunning() {
        return mGestureDetecting;
    }

    public boolean onTouchEvent(MotionEvent event) {
        mFlingCalled = false;
        boolean systemEventHandled = mSystemScaleGesture.onTouchEvent(event);
        // During a pinch the gesture detector does not see the event, so two-finger movement is
        // not also reported as a pan or fling.
        if(!mSystemScaleGesture.isInProgress()){
            systemEventHandled =  (mSystemGesture.onTouchEvent(event) || systemEventHandled);
        }
        boolean touchEventHandled = onTouch(event);
        return (touchEventHandled || systemEventHandled);
    }
}
