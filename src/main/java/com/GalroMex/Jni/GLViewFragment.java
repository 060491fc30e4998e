/*
 * Drives a scene held by qyJniApi through seven display modes and animates the moves between them.
 * requestMode checks a request, stores it in pendingMode and sets busy, then either calls
 * applyMode at once or first runs an exit animation on a daemon Timer that calls applyMode when it
 * finishes. applyMode configures the scene for the new mode, sometimes starts an entry animation,
 * and clears busy in every mode but 7 once the set-up or entry animation is done. A second Timer
 * started in onCreateView ticks every 100 ms and, while running is true and busy is false, slowly
 * turns, sways or zooms the camera in modes 1, 2, 4, 5 and 6. The caller's thread and the timer
 * threads share mode, busy, animating and the camera fields, and leaving mode 6, the mode-6 idle
 * turn and startMovie all lock on the fragment.
 */
package com.GalroMex.Jni;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class GLViewFragment extends Fragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener, GLRenderView.ModeProvider
{
    private Context context;
    /**
     * Returned by onCreateView as the fragment's view, so it must be assigned before the view is
     * created; the mode code also reads its size fields and flags.
     */
    public GLRenderView config;

    public static int defaultPitch = 70, defaultYaw = 180;
    private static float unitSize = 1.0f;
    /**
     * Corners of a square of half-width unitSize in the z = 0 plane, in the order top-left,
     * bottom-left, bottom-right, top-right.
     */
    private static float[] quadVertices = {-unitSize, unitSize, 0.f, -unitSize, -unitSize, 0.f, unitSize, -unitSize, 0.f, unitSize, unitSize, 0.f};
    /**
     * Two triangles, 0-1-2 and 0-2-3, that together cover the quad above.
     */
    private static short[] quadIndices = {0, 1, 2, 0, 2, 3};
    /**
     * Volatile because timer threads read mode while other threads write it; pendingMode holds the
     * target of a switch until applyMode copies it into mode.
     */
    private volatile int mode, pendingMode;
    /**
     * busy stops the idle timer from moving the camera, and animating makes requestMode reject new
     * requests while an exit or entry animation runs.
     */
    public volatile boolean running, busy, animating;
    /**
     * Bound to the main looper, so the message queued by applyMode is delivered on the UI thread
     * whichever thread called applyMode.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Idle timer created in onCreateView and cancelled in onDestroy; each animation uses its own
     * local Timer instead.
     */
    private Timer timer;

    public boolean flagH;
    public Bitmap frame;

    /**
     * Last video size reported through onVideoSizeChanged.
     */
    private int videoWidth, videoHeight;
    private boolean movieStarted;

    /**
     * Supplies the ModeProvider value; it changes only when applyMode copies pendingMode into
     * mode.
     */
    @Override
    public int getMode(){
        return mode;
    }
    /**
     * Rejects a mode outside 1..7, any request while an animation runs, and the mode already
     * shown. Otherwise it sets busy, which pauses the idle timer, and config.modeRequested, then
     * leaves the current mode in the way that mode needs. For example, a request for 5 while in 4
     * runs the mode-4 exit animation and applies 5 only when it ends, while from 1, 2, 5, 7 or
     * before any mode is set the new mode is applied at once.
     */
    public void requestMode(int mode){
        if (mode < 1 || mode > 7 || animating || mode == this.mode)
        {
            return;
        }

        pendingMode = mode;

        busy = true;
        config.modeRequested = true;

        if (1 == this.mode){
            applyMode();
            return;
        }

        // Leaving mode 3 forces Step to 1 and then winds it back by 0.01 every 10 ms after a 100
        // ms delay, about 100 ticks or one second, and applies the new mode from the timer thread.
        if (3 == this.mode){
            qyJniApi.SetStep(1.f);
            animating = true;

            final Timer timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    boolean flag = false;
                    float step = qyJniApi.GetStep() - 0.01f;
                    // Snaps to exactly 0 once below 0.01, so rounding in the repeated 0.01
                    // subtractions still ends the animation at exactly 0.
                    if (step < 0.01f){
                        step = 0.f;
                        flag = true;
                    }
                    qyJniApi.SetStep(step);
                    if (flag){
                        timer.cancel();
                        animating = false;
                        applyMode();
                    }
                }
            }, 100, 10);

        }else if (4 == this.mode){
            animating = true;
            // Leaving mode 4 first puts the scene in the end pose of the mode-4 entry animation,
            // then reads that pose back as the start of the reverse animation.
            qyJniApi.SetOutXY(1.0f);
            qyJniApi.SetSpanAg(0.0f);
            qyJniApi.MoveTarget(.0f, .28f * config.sceneHeight, .0f);
            qyJniApi.ScaleTarget(.85f, 1.2f, .85f);
            qyJniApi.MoveCameraEx(18.f, 90.f, 0.f);
            qyJniApi.ScaleEx(1.0f);
            final Timer timer = new Timer(true);
            cameraPitch = qyJniApi.GetCameraPitch();
            cameraYaw = qyJniApi.GetCameraYaw();
            outScale = qyJniApi.GetOutXY();
            targetScale = qyJniApi.GetTargetScale();
            targetPos = qyJniApi.GetTargetPos();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Each tick moves five values toward their limits: pitch up 6 to 90, yaw down
                    // 8 to 0, OutXY down 0.1 to 0, target height down 24 to 0, and vertical target
                    // scale divided by 1.05 down to 1. A value stays clamped once it reaches its
                    // limit, so clamped first exceeds 4 on the tick the slowest value arrives. If
                    // the reads return the pose just set, pitch needs 12 ticks to go from 18 to
                    // 90.
                    int clamped = 0;
                    cameraPitch += 6.0f;
                    cameraYaw -= 8.0f;
                    targetPos[1] -= 24.0f;
                    outScale -= 0.1f;
                    targetScale[1] /= 1.05;
                    if (cameraPitch > 90.0f){
                        cameraPitch = 90.0f;
                        ++ clamped;
                    }
                    if (cameraYaw < 0.0f){
                        cameraYaw = 0.0f;
                        ++ clamped;
                    }
                    if (outScale < 0.0f){
                        outScale = 0.0f;
                        ++ clamped;
                    }
                    if (targetPos[1] < 0.0f){
                        targetPos[1] = 0.0f;
                        ++ clamped;
                    }
                    if (targetScale[1] < 1.0f){
                        targetScale[1] = 1.0f;
                        ++ clamped;
                    }
                    qyJniApi.SetOutXY(outScale);
                    qyJniApi.MoveTarget(targetPos[0], targetPos[1], targetPos[2]);
                    qyJniApi.ScaleTarget(1.0f, targetScale[1], 1.0f);
                    qyJniApi.MoveCameraEx(cameraPitch, cameraYaw, 0.0f);
                    if (clamped > 4){
                        timer.cancel();
                        animating = false;
                        applyMode();
                    }
                }
            }, 1000, 100); // 0~1000 do nothing

        }else if (6 == this.mode){
            // Returns from four views to the single view 0 before the new mode is applied. The
            // lock keeps the idle timer from making another view current in between.
            synchronized (this){
                qyJniApi.MakeVisible(0, 1);
                qyJniApi.MakeCurrent(0);

                applyMode();
            }

        }else{
            applyMode();
        }
    }

    /**
     * Style 1 also calls SetInv(true) and tilts the camera to pitch 90; any other style resets
     * pitch, yaw and roll to 0.
     */
    private void applyShowType(int style){
        qyJniApi.SetShowType(style);
        if (1 == style){
            qyJniApi.SetInv(true);
            qyJniApi.MoveCameraEx(90.f, 0.f, 0.f);
        }else{
            qyJniApi.MoveCameraEx(0.f, 0.f, 0.f);
        }
    }
    /**
     * Makes pendingMode current and configures qyJniApi for it, on the caller's thread or, after
     * an exit animation, on a timer thread. Most branches first reset OutXY, Step and SpanAg to 0
     * and open the pitch limits to -90..90 before applyShowType moves the camera, then set the
     * mode's own limits, target and scale.
     */
    public void applyMode(){

        mode = pendingMode;
        pendingMode = mode;

        // Mode 1 narrows pitch to -90..-30 only after applyShowType has moved the camera to pitch
        // 90.
        if (1 == mode){
            qyJniApi.SetOutXY(0.0f);
            qyJniApi.SetStep(0.0f);
            qyJniApi.SetSpanAg(0.0f);
            qyJniApi.SetCameraPitchMinMax(-90.0f, 90.0f);
            qyJniApi.SetCameraRollMinMax(-.0f, 0.0f);
            applyShowType(1);
            qyJniApi.SetCameraPitchMinMax(-90.0f, -30.0f);
            qyJniApi.SetCameraRollMinMax(-.0f, 0.0f);
            qyJniApi.MoveTarget(.0f, 0.0f, 0.0f);
            qyJniApi.ScaleTarget(1.0f, 1.0f, 1.0f);
            qyJniApi.ScaleEx(1.0f);
            busy = false;

        }else if (2 == mode){
            qyJniApi.SetOutXY(0.0f);
            qyJniApi.SetStep(0.0f);
            qyJniApi.SetSpanAg(0.0f);
            qyJniApi.SetCameraPitchMinMax(-90.0f, 90.0f);
            qyJniApi.SetCameraRollMinMax(-.0f, 0.0f);
            applyShowType(1);
            // Mode 2 allows pitch -110..-70 and roll -30..30, a roll range that holds the idle
            // sway of about -20..20.
            qyJniApi.SetCameraPitchMinMax(-110.0f, -70.0f);
            qyJniApi.SetCameraRollMinMax(-30.0f, 30.0f);
            qyJniApi.MoveTarget(.0f, 0.0f, 0.0f);
            qyJniApi.ScaleTarget(1.0f, 1.0f, 1.0f);
            qyJniApi.ScaleEx(1.0f);
            busy = false;

        } else if (3 == mode){
            qyJniApi.SetOutXY(0.0f);
            qyJniApi.SetStep(0.0f);
            qyJniApi.SetSpanAg(0.0f);
            qyJniApi.SetCameraPitchMinMax(-90.0f, 90.0f);
            qyJniApi.SetCameraRollMinMax(-.0f, 0.0f);
            applyShowType(0);
            qyJniApi.MoveTarget(.0f, 0.0f, 0.0f);
            qyJniApi.ScaleTarget(1.0f, 1.0f, 1.0f);
            qyJniApi.ScaleEx(1.0f);

            // Width over height, capped at 2: 1920 by 1080 gives about 1.78, while 2400 by 1080
            // gives 2.0. A zero height gives Infinity, which the cap also turns into 2.0.
            float scale = config.viewWidth * 1.0f / config.viewHeight;
            qyJniApi.ScaleTarget((scale > 2) ? 2.0f : scale, 1.0f, 1.0f);

            // The entry animation raises Step from 0 to 1 by 0.01 every 10 ms and clears busy when
            // it ends, so the idle timer stays off until then.
            animating = true;
            final Timer timer = new Timer(true);
            targetScale = qyJniApi.GetTargetScale();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    boolean flag = false;
                    targetScale[1] *= 1.01;
                    float step = qyJniApi.GetStep() + 0.01f;
                    if (step > 1.0f){
                        step = 1.0f;
                        flag = true;
                    }
                    qyJniApi.SetStep(step);
                    if (flag){
                        timer.cancel();
                        animating = false;
                        busy = false;
                    }
                }
            }, 100, 10);

        } else if (4 == mode){
            qyJniApi.SetOutXY(0.0f);
            qyJniApi.SetStep(0.0f);
            qyJniApi.SetSpanAg(0.0f);
            qyJniApi.SetCameraPitchMinMax(-90.0f, 90.0f);
            qyJniApi.SetCameraRollMinMax(-.0f, 0.0f);
            applyShowType(1);
            qyJniApi.MoveTarget(.0f, 0.0f, 0.0f);
            qyJniApi.ScaleTarget(1.0f, 1.0f, 1.0f);
            qyJniApi.ScaleEx(1.0f);
            animating = true;
            final Timer timer = new Timer(true);
            cameraPitch = qyJniApi.GetCameraPitch();
            cameraYaw = qyJniApi.GetCameraYaw();
            outScale = qyJniApi.GetOutXY();
            targetScale = qyJniApi.GetTargetScale();
            targetPos = qyJniApi.GetTargetPos();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The reverse of the mode-4 exit, run every 100 ms: pitch down 6 to 18, yaw up
                    // 8 to 90, OutXY up 0.1 to 1, target height up 24 to 0.28 of sceneHeight, and
                    // vertical target scale times 1.05 up to 1.2. Scale, for example, goes 1.0 to
                    // 1.2155 and clamps on the fourth tick. busy clears only on the tick all five
                    // sit at their limits.
                    int clamped = 0;
                    cameraPitch -= 6.0f;
                    cameraYaw += 8.0f;
                    targetPos[1] += 24.0f;
                    outScale += 0.1f;
                    targetScale[1] *= 1.05;
                    if (cameraPitch < 18.0f){
                        cameraPitch = 18.0f;
                        ++ clamped;
                    }
                    if (cameraYaw > 90.0f){
                        cameraYaw = 90.0f;
                        ++ clamped;
                    }
                    if (outScale > 1.0f){
                        outScale = 1.0f;
                        ++ clamped;
                    }

                    // Read on every tick, so a change of sceneHeight during the animation moves
                    // this limit.
                    float vert = .28f * config.sceneHeight;
                    if (targetPos[1] > vert){
                        targetPos[1] = vert;
                        ++ clamped;
                    }
                    if (targetScale[1] > 1.2f){
                        targetScale[1] = 1.2f;
                        ++ clamped;
                    }
                    qyJniApi.SetOutXY(outScale);
                    qyJniApi.MoveTarget(targetPos[0], targetPos[1], targetPos[2]);
                    qyJniApi.ScaleTarget(.85f, targetScale[1], .85f);
                    qyJniApi.MoveCameraEx(cameraPitch, cameraYaw, 0.0f);
                    if (clamped > 4){
                        timer.cancel();
                        animating = false;
                        busy = false;
                    }
                }
            }, 100, 100);

        }else if (5 == mode){
            // Mode 5 sets SpanAg to 360 and OutXY to 1, raises the target by half of sceneHeight,
            // and caps the target width at the same aspect limit of 2 as mode 3.
            qyJniApi.SetOutXY(1.0f);
            qyJniApi.SetStep(0.0f);
            qyJniApi.SetSpanAg(360.0f);
            qyJniApi.SetCameraPitchMinMax(-90.0f, 90.0f);
            qyJniApi.SetCameraRollMinMax(-.0f, 0.0f);
            applyShowType(1);
            busy = false;
            qyJniApi.MoveTarget(.0f, 0.5f * config.sceneHeight, 0.0f);
            float scale = config.viewWidth * 1.0f / config.viewHeight;
            qyJniApi.ScaleTarget((scale > 2) ? 2.0f : scale, 2.0f, 1.0f);
            qyJniApi.MoveCameraEx(0.0f, 0.0f, 0.f);
            qyJniApi.ScaleEx(1.0f);
            busy = false;

        } else if (6 == mode){
            // Configures views 0 to 3 in turn with the same scene and pose but a yaw of 90 times
            // the index, so they face 0, 90, 180 and 270 degrees, each zoomed by 4.
            for (int i = 0; i < 4; ++ i){
                qyJniApi.MakeCurrent(i);

                qyJniApi.SetAg(180.f);
                qyJniApi.SetSr(0.469339f);
                qyJniApi.SetDx(0.5118f);
                qyJniApi.SetDy(0.48038697f);
                qyJniApi.ChangeCurFScene("TXTID::" + sceneId);

                qyJniApi.SetOutXY(0.0f);
                qyJniApi.SetStep(0.0f);
                qyJniApi.SetSpanAg(0.0f);
                qyJniApi.SetCameraPitchMinMax(-90.0f, 90.0f);
                qyJniApi.SetCameraRollMinMax(-.0f, 0.0f);
                applyShowType(1);
                qyJniApi.SetCameraPitchMinMax(-90.0f, -30.0f);
                qyJniApi.SetCameraRollMinMax(-.0f, 0.0f);
                qyJniApi.MoveCameraEx(30.f, 90.f * i, 0.f);
                qyJniApi.MoveTarget(.0f, 0.0f, 0.0f);
                qyJniApi.ScaleTarget(1.0f, 1.0f, 1.0f);
                qyJniApi.ScaleEx(4.0f);
            }
            qyJniApi.MakeVisible(1000, 1);
            busy = false;

        } else if (7 == mode){
            qyJniApi.SetOutXY(0.0f);
            qyJniApi.SetStep(0.0f);
            qyJniApi.SetSpanAg(0.0f);
            qyJniApi.SetCameraPitchMinMax(-90.0f, 90.0f);
            qyJniApi.SetCameraRollMinMax(-.0f, 0.0f);
            applyShowType(3);
            qyJniApi.MoveTarget(.0f, 0.0f, 0.0f);
            qyJniApi.ScaleTarget(1.0f, 1.0f, 1.0f);
            qyJniApi.ScaleEx(1.0f);
            // Mode 7 leaves busy set, so the idle timer does nothing while this mode is shown.
            busy = true;
        }

        // send signal to track the new mode
        Message msg = new Message();
        // Queued for 100 ms later, with the new mode in arg1 and 1 or 0 for running in arg2.
        msg.what = 1;
        msg.arg1 = mode;
        msg.arg2 = (running ? 1 : 0);
        handler.sendMessageDelayed(msg, 100);

        config.modeSwitching = false;
    }
    /**
     * Logs the error and returns false, which under MediaPlayer's contract means the error is not
     * handled here and the completion listener, if one is set, is called.
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.e("PanoView", "MediaPlayer.OnErrorListener - what : " + what + ", extra : " + extra);
        return false;
    }
    @Override
    public void onPrepared(MediaPlayer media) {
    }
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.v("PanoView", String.format("onVideoSizeChanged: %dx%d", width, height));
        videoWidth = width;
        videoHeight = height;
    }
    /**
     * Switches the current view to the scene named from sceneId while holding the fragment's lock,
     * so it cannot interleave with the mode-6 code that changes the current view.
     */
    public void startMovie(String movie){
        Log.v("PanoView", "startMovie " + movie);

        synchronized (this){
            qyJniApi.ChangeCurFScene("TXTID::" + sceneId);
            movieStarted = true;
        }
    }
    /**
     * Runs startMovie on a new thread for each call, so the caller does not wait for the lock.
     */
    public void startMovieAsync(final String movie){
        new Thread(new Runnable(){
            @Override
            public void run() {
                startMovie(movie);
            }
        }).start();
    }
    /**
     * Parses scene as a decimal int and throws NumberFormatException if it is not one. sceneId is
     * stored before the thread starts, so startMovie on that thread sees it. face becomes the
     * SetAg value, the same call mode 6 makes with 180 for each view.
     */
    public void setupScene(String scene, float face, String movie){
        sceneId = Integer.parseInt(scene);
        startMovieAsync(movie);

        qyJniApi.SetAg(face);
        qyJniApi.SetSr(0.469339f);
        qyJniApi.SetDx(0.5118f);
        qyJniApi.SetDy(0.48038697f);

        qyJniApi.SetPow(true);
    }
    /**
     * Only logs the four known focus codes; any other code has no effect.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d("PanoView", "onAudioFocusChangedListener: AUDIOFOCUS_GAIN");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d("PanoView", "onAudioFocusChangedListener: AUDIOFOCUS_LOSS");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d("PanoView", "onAudioFocusChangedListener: AUDIOFOCUS_LOSS_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d("PanoView", "onAudioFocusChangedListener: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
        }
    }
    /**
     * Takes the context from the parent group, so group must not be null, and returns the
     * preassigned config as the view. Starts the idle timer, which first runs after 100 ms and
     * then every 100 ms.
     */
    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup group, Bundle bundle)
    {
        context = group.getContext();

        flags[0] = 0;
        counters[0] = 0;
        slots[0] = 0;
        timer = new Timer (true);
        timer.schedule(new TimerTask()
        {
            @Override
            public void run() {
                // A stopped or busy scene resets the idle state, so motion always resumes only
                // after a fresh 30-tick wait of about 3 seconds.
                if (!running || busy){
                    settling = false;
                    idleTicks = 0;
                    return;
                }
                // Mode 1: after 30 idle ticks the camera turns 0.7 degrees of yaw per tick, or 7
                // per second. While settling, pitch falls 1 per tick to 60 and scale rises 2% per
                // tick to 1.6. From pitch 90 and scale 1.0 that takes 30 ticks, because scale
                // arrives after 24 and pitch after 30, and settling ends only when both are
                // clamped.
                if (1 == mode){
                    if (settling){
                        float pitch = qyJniApi.GetCameraPitch();
                        float yaw = qyJniApi.GetCameraYaw();
                        float scale = qyJniApi.GetScale();
                        int clamped = 0;
                        pitch -= 1.0f;
                        scale *= 1.02f;
                        if (pitch < 60.0f){
                            ++ clamped;
                            pitch = 60.0f;
                        }
                        if (scale > 1.6f){
                            ++ clamped;
                            scale = 1.6f;
                        }
                        qyJniApi.MoveCameraEx(pitch, yaw, 0.0f);
                        qyJniApi.ScaleEx(scale);
                        if (clamped > 1){
                            settling = false;
                        }
                    }else{
                        ++ idleTicks;
                        if (idleTicks > 30){
                            idleTicks = 30;
                            float pitch = qyJniApi.GetCameraPitch();
                            float yaw = qyJniApi.GetCameraYaw();
                            float roll = qyJniApi.GetCameraRoll();
                            yaw += 0.7f;
                            qyJniApi.MoveCameraEx(pitch, yaw, roll);
                        }
                    }
                    // Checked on every tick after the settle or turn step, so any return to a
                    // pitch above 88 with scale below 1.1 restarts settling.
                    float pitch = qyJniApi.GetCameraPitch();
                    float scale = qyJniApi.GetScale();
                    if (scale < 1.1 && pitch > 88.0f){
                        settling = true;
                        idleTicks = 0;
                    }

                }else if (2 == mode){
                    // Mode 2 settles by zoom alone, 2% per tick up to 1.5, which takes 21 ticks
                    // from 1.0. When idle, it sways roll by 0.7 per tick between about -20 and 20.
                    if (settling){
                        float scale = qyJniApi.GetScale();
                        int clamped = 0;
                        scale *= 1.02f;
                        if (scale > 1.5f){
                            ++ clamped;
                            scale = 1.5f;
                        }
                        qyJniApi.ScaleEx(scale);
                        if (clamped > 0){
                            settling = false;
                        }
                    }else{
                        ++ idleTicks;
                        if (idleTicks > 30){
                            idleTicks = 30;
                            float pitch = qyJniApi.GetCameraPitch();
                            float yaw = qyJniApi.GetCameraYaw();
                            float roll = qyJniApi.GetCameraRoll();
                            // swayDirection starts at 0, so roll stays still until the settle
                            // check below has set it to 1. The direction flips only after roll
                            // passes a limit, so roll can overshoot 20 or -20 by up to 0.7.
                            roll += 0.7f * swayDirection;// [-20.0f, 20.f]
                            if (roll < -20.f){
                                swayDirection = 1;
                            }else if (roll > 20.f){
                                swayDirection = -1;
                            }
                            qyJniApi.MoveCameraEx(pitch, yaw, roll);
                        }
                    }
                    float pitch = qyJniApi.GetCameraPitch();
                    float roll = qyJniApi.GetCameraRoll();
                    float scale = qyJniApi.GetScale();
                    if (scale < 1.1 && pitch > 88.0f && pitch < 92.0f && roll > -2.f && roll < 2.f){
                        settling = true;
                        swayDirection = 1;
                        idleTicks = 0;
                    }

                }else if (4 == mode){
                    // Modes 4 and 5 lower Step by 0.004 per tick after the 30-tick wait, which is
                    // 0.04 per second.
                    ++ idleTicks;
                    if (idleTicks > 30){
                        idleTicks = 30;
                        qyJniApi.SetStep((float) (qyJniApi.GetStep() + -0.004));
                    }

                }else if (5 == mode){
                    ++ idleTicks;
                    if (idleTicks > 30){
                        idleTicks = 30;
                        qyJniApi.SetStep((float) (qyJniApi.GetStep() + -0.004));
                    }

                }else if (6 == mode){
                    ++ idleTicks;
                    if (idleTicks > 30){
                        idleTicks = 30;
                        // Each of the four mode-6 views turns 0.7 degrees of yaw per tick, unless
                        // a switch out of mode 6 took the lock first.
                        synchronized (GLViewFragment.this){
                            for (int i = 0; 6 == mode && i < 4; ++ i){
                                qyJniApi.MakeCurrent(i);
                                qyJniApi.MoveCameraEx(qyJniApi.GetCameraPitch(), qyJniApi.GetCameraYaw() + 0.7f, qyJniApi.GetCameraRoll());
                            }
                        }
                    }
                }
            }
        }, 100, 100);

        return config;
    }
    /**
     * Stops the idle timer before releasing config and dropping the reference to it.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        timer.cancel();
        config.release();
        config = null;
    }
    private int[] flags = new int[1], counters = new int[1], slots = new int[1];
    /**
     * Idle-timer state: settling marks the ease-in after the camera nears pitch 90, idleTicks
     * counts ticks since the last reset and is capped at 30, and swayDirection is the sign of the
     * mode-2 roll step.
     */
    private boolean settling;
    private int idleTicks, swayDirection;

    /**
     * Working copies for the mode-3 and mode-4 animations, read from qyJniApi before each timer
     * starts and changed in place on every tick; the arrays come from GetTargetScale and
     * GetTargetPos.
     */
    private float outScale;
    private float cameraPitch, cameraYaw;
    private float[] targetScale, targetPos;

    /**
     * Scene number set by setupScene and used to build the TXTID:: scene name in startMovie and in
     * mode 6.
     */
    private int sceneId;
}
