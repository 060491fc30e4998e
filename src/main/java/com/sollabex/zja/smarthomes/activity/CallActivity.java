/*
 * Shows an incoming call for the device named by the "devAlias" and "sn" intent extras, wakes the
 * screen, and loops a ringtone. The ringtone ends when the user hangs up, answers, or lets a timer
 * close the screen after about 30 seconds; onStop may also stop it. Answering finds the device
 * with the matching sn in the cached "deviceData" JSON, saves it as "device", sets the "call"
 * preference and opens CatEyeActivity. Each stop path stops and releases the player only when it
 * is still playing, and hanging up or answering cancels the timer first.
 */
package com.sollabex.zja.smarthomes.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @des 呼叫页面
 */
public class CallActivity extends AppCompatActivity
{
    
    @ViewInject(R.id.tv_call)
    private TextView tvCall;
    
    @ViewInject(R.id.iv_hangup)
    private ImageView ivHangup;
    
    @ViewInject(R.id.iv_handon)
    private ImageView ivHandOn;
    
    /**
     * Name from the "devAlias" extra, shown in tvCall.
     */
    String devAlias;
    /**
     * Serial number from the "sn" extra; answering compares it with each cached device's getSn().
     */
    String sn;
    
    private void initView()
    {
        tvCall.setText(devAlias);
        ivHangup.setOnClickListener(clickListener);
        ivHandOn.setOnClickListener(clickListener);
    }
    
    /**
     * Created in startRingtone and stopped by whichever path ends the call. Each stop is wrapped
     * in a try, so an exception from the player is only logged.
     */
    MediaPlayer player;
    
    private void startRingtone()
    {
        // Starts from the system default ringtone. When MediaPlayer.create returns null, it falls
        // back to the bundled alarm sound.
        player = MediaPlayer.create(this, getRingtoneUri());
        if (player == null)
        {
            player = MediaPlayer.create(this, R.raw.alarm);
        }
        // Looping keeps the sound going until one of the stop paths runs.
        player.setLooping(true);
        try
        {
            player.prepare();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        player.start();
    }
    
    private Uri getRingtoneUri()
    {
        return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
        
    }
    
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.iv_hangup:
                    // The timer is removed before finishing, so a pending tick cannot run after
                    // the screen closes.
                    handler.removeCallbacks(timeoutRunnable);
                    try
                    {
                        if (player != null && player.isPlaying())
                        {
                            player.stop();
                            player.release();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    
                    finish();
                    break;
                case R.id.iv_handon:
                    handler.removeCallbacks(timeoutRunnable);
                    try
                    {
                        if (player != null && player.isPlaying())
                        {
                            player.stop();
                            player.release();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    
                    // Picks the device whose sn matches the call from the cached device list. If
                    // several match, the last one wins; if none match, the stored "device" is left
                    // unchanged, as it is when no list has been cached yet.
                    String deviceDataString = SpUtil.getString(CallActivity.this, "deviceData", "");
                    try
                    {
                        // An empty or invalid stored string throws JSONException here, which is
                        // only logged. A non-zero "code" skips the lookup the same way. In both
                        // cases CatEyeActivity still opens.
                        JSONObject jsonObject = new JSONObject(deviceDataString);
                        int code = jsonObject.getInt("code");
                        if (code == 0)
                        {
                            Gson gson = new Gson();
                            
                            DeviceData deviceData = gson.fromJson(deviceDataString, DeviceData.class);
                            for (int i = 0; i < deviceData.getData().size(); i++)
                            {
                                if (sn.equals(deviceData.getData().get(i).getSn()))
                                {
                                    DeviceData.DeviceList device = deviceData.getData().get(i);
                                    SpUtil.put(CallActivity.this, "device", device);
                                }
                            }
                            
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    
                    Intent intent = new Intent(CallActivity.this, CatEyeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Stores the value "call" under the key "call" just before CatEyeActivity
                    // starts; this file only writes it.
                    SpUtil.put(CallActivity.this, "call", "call");
                    startActivity(intent);
                    finish();
                    break;
                
                default:
                    break;
            }
        }
    };
    
    /**
     * Counts one-second ticks since onCreate posted the first one.
     */
    int elapsedSeconds = 0;
    Handler handler = new Handler();
    /**
     * Each run posts itself again one second ahead before counting, so ticks continue until they
     * are removed. The 30th run comes about 30 seconds after onCreate. It stops the ringtone,
     * removes the tick it just posted, closes the screen and resets the counter to 0.
     */
    Runnable timeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            handler.postDelayed(timeoutRunnable, 1000);
            elapsedSeconds++;
            if (elapsedSeconds == 30)
            {
                try
                {
                    if (player != null && player.isPlaying())
                    {
                        player.stop();
                        player.release();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                handler.removeCallbacks(timeoutRunnable);
                finish();
                elapsedSeconds = 0;
            }
            
        }
    };
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // These flags let the call screen show over the lock screen and turn the display on. They
        // also dismiss a non-secure keyguard and keep the screen on while ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_call);
        x.view().inject(this);
        devAlias = getIntent().getStringExtra("devAlias");
        sn = getIntent().getStringExtra("sn");
        // The ringtone and the first timer tick start together, so the 30-second limit counts from
        // the moment ringing begins.
        startRingtone();
        handler.postDelayed(timeoutRunnable, 1000);
        initView();
        
    }
    
    /**
     * Counts onStop calls for this instance; the locked-screen branch in onStop uses it.
     */
    int stopCount = 0;

    @Override
    protected void onStop()
    {
        // Stopping the ringtone here does not remove the timer, so the screen still closes when
        // the count reaches 30.
        super.onStop();
        stopCount++;
        KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        if(!keyguardManager.inKeyguardRestrictedInputMode()){//没锁屏
        	try
			{
				if (player != null && player.isPlaying())
				{
					player.stop();
					player.release();
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}
        }else if (stopCount == 2) {//锁屏时只在第二次onStop停止铃声
        	try
			{
				if (player != null && player.isPlaying())
				{
					player.stop();
					player.release();
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
    }
}
