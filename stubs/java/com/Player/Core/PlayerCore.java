// Stand-in for the vendor camera SDK's com.Player.Core.PlayerCore (not served by any registry): live
// view of one device by P2P, its state, and hold-to-talk. A play succeeds only for a device of the
// system property "player.devices" (see Devices) with its user and password; the state then reads
// PLAYING, otherwise the failure. No video is decoded: the video view stays as it is.
package com.Player.Core;

import android.content.Context;
import android.widget.ImageView;

import com.Player.Source.TAlarmFrame;

public class PlayerCore {

    /** The player states, as PlayCoreGetCameraPlayerState reports them. */
    private static final int STATE_READY = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_CONNECT_FAIL = 3;
    private static final int STATE_STOP = 4;
    private static final int STATE_USER_ERROR = -101;
    private static final int STATE_PASSWORD_ERROR = -102;

    private volatile int state = STATE_READY;
    private volatile boolean talking;

    public PlayerCore(Context context) {
    }

    /** Names the view the video is drawn into; nothing is decoded here, so it stays as it is. */
    public void InitParam(String source, int port, ImageView videoView) {
    }

    /** Half- or full-duplex talk; the simulated devices make no sound, so both are the same. */
    public void SetPPtMode(boolean pptMode) {
    }

    /** Opens the device's sound; the simulated devices make none. */
    public void OpenAudio() {
    }

    public void PlayP2P(String id, String user, String password, int channel, int stream) {
        state = STATE_CONNECTING;
        Devices.Device device = Devices.find(id);
        if (device == null) {
            state = STATE_CONNECT_FAIL;
        } else if (!device.user.equals(user)) {
            state = STATE_USER_ERROR;
        } else if (!device.password.equals(password == null ? "" : password)) {
            state = STATE_PASSWORD_ERROR;
        } else {
            state = STATE_PLAYING;
        }
    }

    public void Stop() {
        talking = false;
        if (state != STATE_READY) {
            state = STATE_STOP;
        }
    }

    public int PlayCoreGetCameraPlayerState() {
        return state;
    }

    /** Whether a recording runs; this stand-in records nothing. */
    public boolean GetIsSnapVideo() {
        return false;
    }

    /** The device's next alarm, or null; the simulated devices raise none. */
    public TAlarmFrame CameraGetAlarmInfo() {
        return null;
    }

    public boolean GetIsPPT() {
        return talking;
    }

    /** Starts talking to the device; only while playing. */
    public void StartPPTAudio() {
        if (state == STATE_PLAYING) {
            talking = true;
        }
    }

    public void StopPPTAudio() {
        talking = false;
    }
}
