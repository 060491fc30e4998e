/*
 * Plays live video from a saved device without a login, and lets the user talk to it and send a
 * log file. onResume reads the device id and password from SpUtil and starts a PlayStateThread.
 * Every 500 ms that thread reads the player state, the recording flag and any alarm from
 * PlayerCore, and posts them to handler, which updates the status text and record marker and shows
 * alarms. The play click stops any current playback on a worker thread and starts the P2P stream
 * only after that stop reports back. The commit button asks for a phone number and uploads a copy
 * of today's log over HTTPS.
 */
package com.sollabex.zja.smarthomes.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.Player.Source.LogOut;
import com.Player.Source.TAlarmFrame;
import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.application.MyApplication;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.util.ErrorCodeHelper;
import com.sollabex.zja.smarthomes.util.FileUtils;
import com.sollabex.zja.smarthomes.util.PhoneValidator;
import com.sollabex.zja.smarthomes.util.SslUtil;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.sollabex.zja.smarthomes.zxing.activity.CaptureActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 非登录状态下，连接设备
 */
public class NoLoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Reloaded from preferences on every onResume; a null deviceId means nothing is saved, and the
     * play click then shows the add_device toast instead of playing.
     */
    String deviceId;
    String devicePwd;
    /**
     * Created once in initPlayer and then shared by the polling thread, the stop threads, the
     * touch listener and the click handlers.
     */
    private PlayerCore playerCore;
    @ViewInject(R.id.lay_play)
    private LinearLayout playLayout;
    @ViewInject(R.id.lay_stop)
    private LinearLayout stopLayout;
    @ViewInject(R.id.lay_talk)
    private LinearLayout talkLayout;
    @ViewInject(R.id.iv_live)
    private ImageView liveImage;
    @ViewInject(R.id.iv_background)
    private ImageView backgroundImage;
    @ViewInject(R.id.tv_Rec)
    private TextView recText;
    @ViewInject(R.id.tv_state)
    private TextView stateText;
    @ViewInject(R.id.lay_add)
    private LinearLayout addLayout;
    @ViewInject(R.id.view_talk)
    private LinearLayout talkView;
    private MyApplication app;
    /**
     * Taken from the application in onCreate; in the shown code only the back key path destroys
     * it.
     */
    private PlayerClient playerClient;//用于销毁播放客户端
    /**
     * This is static, so every instance of this page shares it. PlayStateThread polls only while
     * it is true. onResume sets it, and onPause, onDestroy and the back key clear it, so the
     * polling loop ends after its current 500 ms sleep. onPause also interrupts the thread, so a
     * resume within that sleep cannot keep the old thread polling.
     */
    public static boolean isActive = true;
    /**
     * Replaced on each onResume and interrupted in onPause.
     */
    private Thread playStateThread;
    @ViewInject(R.id.iv_animate)
    private ImageView animateImage;
    /**
     * Started only when a press begins talk, and stopped on release.
     */
    private AnimationDrawable animation;
    @ViewInject(R.id.btn_commit)
    private Button commitButton;
    @ViewInject(R.id.tv_back)
    private TextView backText;
    @ViewInject(R.id.tv_title)
    private TextView titleText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nologin);
        // Must run before any @ViewInject field is used, which includes animateImage just below
        // and initView.
        x.view().inject(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
        app = (MyApplication) getApplication();
        playerClient = app.getPlayerClient();
        // The cast needs the layout to give animateImage an animation drawable as its background;
        // any other drawable throws ClassCastException here.
        animation = (AnimationDrawable) animateImage.getBackground();
        // initView runs before initPlayer; initPlayer hands liveImage to the player as the view it
        // draws into.
        initView();
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        super.onDestroy();
    }

    /**
     * 返回键：先销毁播放客户端，再关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (true is returned), so the page is not closed at once. The
        // client is destroyed on a worker thread, and message 292 makes handler call finish on the
        // main thread only after that destroy returns.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//如果是返回键
            isActive = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    playerClient.PlayerClient_RTS_DestroyClient();
                    handler.sendEmptyMessage(292);
                }
            }).start();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so getIntent returns this one and not the intent that first
        // created the activity.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        // Returns at once; the actual stop runs on its own thread and may finish after onPause has
        // returned.
        stopPlayer();
        isActive = false;
        // Wakes the thread from its sleep; the InterruptedException lands in the catch in run, so
        // the thread ends.
        playStateThread.interrupt();
        super.onPause();
    }

    @Override
    protected void onResume() {
        isActive = true;
        // Both default to null; reading them here lets values saved while this page was hidden
        // reach the next play click.
        deviceId = SpUtil.getString(this,"deviceId",null);
        devicePwd = SpUtil.getString(this,"devicePwd",null);
        // Each resume starts a new polling thread; onPause has interrupted the previous one.
        playStateThread = new PlayStateThread();
        playStateThread.start();
        super.onResume();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        titleText.setText(getString(R.string.local_device));
        backText.setOnClickListener(this);
        talkLayout.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        stopLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        // The touch listener handles press and release for hold-to-talk on the same layout that
        // also has the click listener.
        talkLayout.setOnTouchListener(new TouchListener());
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // Every later player call in this page goes through this one instance.
        playerCore = new PlayerCore(this);
        playerCore.InitParam("", -1, liveImage);
        playerCore.SetPPtMode(false);
        playerCore.OpenAudio();
    }

    /**
     * Created with the no-argument constructor during activity construction, so it runs on the
     * main thread. Message 0 carries the play state in arg1 and the recording flag in arg2, 1
     * carries an alarm frame in obj, and 292 closes the page. 291 is ignored.
     */
    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message message) {

            if (message.what == 0) {// 0是播放状态，1是报警信息
                // getDescription also changes backgroundImage visibility, so it has to run here on
                // the main thread and not in the polling thread.
                stateText.setText(getDescription(NoLoginActivity.this, message.arg1));
                // arg2 is 1 only when the poll saw recording; a new Message has arg2 0.
                if (message.arg2 == 1) {
                    recText.setVisibility(View.VISIBLE);//设置为可见
                } else
                    recText.setVisibility(View.GONE);//设置为不可见
            } else if (message.what == 291) {

            } else if (message.what == 292) {//关闭当前页面
                finish();
            } else if (message.what == 1) {

                // obj is set through Message.obtain in PlayStateThread, which posts only non-null
                // frames.
                TAlarmFrame tAlarmFrame = (TAlarmFrame) message.obj;
                if (tAlarmFrame != null) {
                    LogOut.d("tAlarmFrame", "tAlarmFrame:" + tAlarmFrame.AlarmInfo + ",nAlarmType:" + (int) tAlarmFrame.nAlarmType);
                    Toast.makeText(NoLoginActivity.this, "tAlarmFrame:" + tAlarmFrame.AlarmInfo, Toast.LENGTH_LONG).show();
                }
                // Vibrates for one second on every alarm message.
                vibrate(NoLoginActivity.this, 1000);
            }
            super.handleMessage(message);
        }
    };

    /**
     * 上传日志文件到服务器
     */
    private void uploadLog(String telephone) {
        RequestParams params = new RequestParams("https://m.feedback-host.example/app/feedback/upload");
        // Reads the log from external storage when it is mounted, and otherwise from the system
        // root directory. Both branches build the same relative path.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            String logDir = "/SmartHome/log/";
            // The name is today's MM-dd date. On 5 March the source is
            // <dir>/SmartHome/log/03-05.log and the copy is 03-052.log, because "2.log" is
            // appended straight after the date.
            String path = Environment.getExternalStorageDirectory().getPath() + logDir + getDateString() + ".log";
            String copyPath = Environment.getExternalStorageDirectory().getPath() + logDir + getDateString() + "2.log";
            FileUtils.copyFile(new File(path), new File(copyPath), true);
            // The copy is uploaded, not the log file itself.
            params.addBodyParameter("log", new File(copyPath));        //发送日志文件
        } else {

            String logDir = "/SmartHome/log/";
            String path = Environment.getRootDirectory().getPath() + logDir + getDateString() + ".log";
            String copyPath = Environment.getRootDirectory().getPath() + logDir + getDateString() + "2.log";
            FileUtils.copyFile(new File(path), new File(copyPath), true);
            params.addBodyParameter("log", new File(copyPath));        //发送日志文件
        }
        // The literal text "null" is sent as sn, not an absent value.
        params.addBodyParameter("sn", "null");
        params.addBodyParameter("telephone", telephone);        //联系电话
        params.addBodyParameter("osType", "0");                //系统类型

        //设置ssl
        SSLContext sslContext = SslUtil.getSslContext(this);
        // With no SSL context nothing is sent, and the user sees no message; only a debug log line
        // is written when AppConfig.DEBUG is set.
        if (sslContext == null) {
            if (AppConfig.DEBUG)
                Log.d("ssl", "ssl error");
        } else {
            params.setSslSocketFactory(sslContext.getSocketFactory());

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // Code 0 means success and shows commit_success; any other code is passed
                        // to ErrorCodeHelper. A reply that is not valid JSON is only printed.
                        int code = object.getInt("code");
                        if (code == 0)
                        {
                            ToastUtil.show(NoLoginActivity.this,getString(R.string.commit_success));
                        }
                        else
                            ErrorCodeHelper.showError(NoLoginActivity.this,code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    throwable.printStackTrace();
                    // Errors and cancellations both show the same request_fail toast.
                    ToastUtil.show(NoLoginActivity.this, getString(R.string.request_fail));
                }

                @Override
                public void onCancelled(CancelledException e) {
                    e.printStackTrace();
                    ToastUtil.show(NoLoginActivity.this, getString(R.string.request_fail));
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * 输入联系电话dialog
     */
    private void showInputDialog() {
        // 借用布局样式  自定义输入框样式
        View mView = View.inflate(this, R.layout.dialog_view, null);
        final TextView tvTitle = mView.findViewById(R.id.tv_title);
        final EditText etInput = mView.findViewById(R.id.et_input);
        Button btnOk = mView.findViewById(R.id.btn_ok);
        Button btnCancel = mView.findViewById(R.id.btn_cancel);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        tvTitle.setText(getString(R.string.input_phone));
        etInput.setHint(getString(R.string.input_phone));
        // The field starts empty, so this puts the cursor at position 0.
        etInput.setSelection(etInput.getText().toString().length());//将光标移至文字末尾

        // 将自定义样式对象mView添加到对话框当中，并显示
        dialog.setView(mView);
        // The dialog is shown first and its buttons are wired afterwards; the OK and cancel
        // buttons close it themselves.
        dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String telephone = etInput.getText().toString().trim();
                // On an invalid number the dialog stays open so the user can correct it.
                if (!PhoneValidator.isValidPhone(telephone)){
                    ToastUtil.show(NoLoginActivity.this, getString(R.string.input_true_phone));
                } else{
                    // uploadLog only queues the request, so the dialog closes without waiting for
                    // the result.
                    uploadLog(telephone);
                    dialog.dismiss();//销毁对话框
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();//销毁对话框
            }
        });
    }

    /**
     * 获取日期
     *
     * @return
     */
    public String getDateString() {
        // 新建格式化对象，按照参数指定的格式进行格式化
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
        // The format has no year, so dates a year apart give the same file name.
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取播放状态
     *
     * @param ctx
     * @param state
     * @return
     */
    public String getDescription(Context ctx, int state) {
        // Besides returning the text, this shows backgroundImage for states 1, 4, 7 and 10, hides
        // it for state 2, and leaves it as it was for other states. For example, state 2 gives
        // "playing" and hides the background, while an unlisted state such as 5 gives connect_fail
        // and changes nothing.
        Log.i("GetDescription", "GetDescription:" + state);
        String discription = ctx.getString(R.string.connect_fail);
        switch (state) {
            case 0:
                discription = ctx.getString(R.string.ready);
                break;
            case 1:
                //开始连接时显示背景图
                backgroundImage.setVisibility(View.VISIBLE);
                discription = ctx.getString(R.string.connecting);
                break;
            case 2:
                backgroundImage.setVisibility(View.GONE);
                discription = ctx.getString(R.string.playing);
                break;
            case 3:
                discription = ctx.getString(R.string.connect_fail);
                break;
            case 4:
                backgroundImage.setVisibility(View.VISIBLE);
                discription = ctx.getString(R.string.stop);
                break;
            case -101:
                discription = ctx.getString(R.string.usererro);
                break;
            case -102:
                discription = ctx.getString(R.string.passworderro);
                break;
            case 7:
                backgroundImage.setVisibility(View.VISIBLE);
                discription = ctx.getString(R.string.stop);
                break;
            case 10:
                //缓冲
                backgroundImage.setVisibility(View.VISIBLE);
                discription = ctx.getString(R.string.buffering);
                break;
            case 111:
                discription = ctx.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
                break;
            default:
                break;
        }
        return discription;
    }

    /**
     * 震动
     */
    public void vibrate(Context activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * 停止播放
     *
     * @param replyHandler
     */
    public void stopPlayer(final Handler replyHandler) {
        // Each call starts a new thread. replyHandler, when given, gets message 0 only after Stop
        // returns, and it runs on the thread where it was created.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Talk audio is stopped before playback stops.
                if (playerCore.GetIsPPT())//是否为对讲
                {
                    playerCore.StopPPTAudio();
                }
                playerCore.Stop();
                if (replyHandler != null)
                    replyHandler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

    /**
     * 停止播放，不回调
     */
    public void stopPlayer() {
        stopPlayer(null);
    }

    /**
     * 判断是否正在播放中
     *
     * @return
     */
    public boolean isPlaying() {
        // State 2 is the one getDescription shows as playing.
        return (playerCore.PlayCoreGetCameraPlayerState() == 2);
    }

    /**
     * 获取播放状态线程
     */
    class PlayStateThread extends Thread {
        @Override
        public void run() {//运行线程
            try {
                while (isActive) {//isActive判断当前页面是否在使用
                    // The sleep comes first, so the first status arrives 500 ms after start, and
                    // an interrupt during the sleep ends the loop through the catch.
                    Thread.sleep(500);
                    Message msg = new Message();
                    msg.what = 0;//播放状态
                    msg.arg1 = playerCore.PlayCoreGetCameraPlayerState();//获取播放状态

                    //录像中
                    if (playerCore.GetIsSnapVideo()) {
                        msg.arg2 = 1;
                    }
                    handler.sendMessage(msg);//发送消息

                    //报警信息
                    TAlarmFrame tAlarmFrame = playerCore.CameraGetAlarmInfo();
                    if (tAlarmFrame != null) {
                        handler.sendMessage(Message.obtain(handler, 1, tAlarmFrame));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 监听事件
     */
    class TouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Hold-to-talk. Pressing starts talk only while video is playing. Releasing, or a
            // cancelled touch, always stops talk and hides the talk view, whether or not talk
            // started. Actions other than down, move, up and cancel are not consumed.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Talk can start only when the player state is 2.
                    if (isPlaying()){
                        talkView.setVisibility(View.VISIBLE);
                        //开启对讲
                        playerCore.StartPPTAudio();
                        animation.start();
                    }else{     //没有视频不可对讲
                        ToastUtil.show(NoLoginActivity.this, getString(R.string.no_live));
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    playerCore.StopPPTAudio();//停止对讲
                    // The animation runs only if the press started talk, so it is stopped only
                    // when it is running.
                    if (animation.isRunning())
                        animation.stop();
                    talkView.setVisibility(View.GONE);
                    break;
                default:
                    return false;
            }
            return true;
        }
    }
    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_commit:
                showInputDialog();
                break;
            case R.id.lay_play:
                // deviceId is null when no value is saved under "deviceId".
                if (deviceId != null) {
                    // The new stream starts only after the previous stop has finished. This
                    // handler is created on the main thread, so PlayP2P is called there. The user
                    // name is fixed as "admin", and the password comes from preferences.
                    stopPlayer(new Handler() {//停止完成后再开始播放
                        @Override
                        public void handleMessage(Message msg) {
                            playerCore.PlayP2P(deviceId, "admin", devicePwd, 0, 1);
                            super.handleMessage(msg);
                        }
                    });
                } else
                    ToastUtil.show(this, getString(R.string.add_device));
                break;
            case R.id.lay_stop:
                stopPlayer();
                // The background shows at once, before the stop thread finishes.
                backgroundImage.setVisibility(View.VISIBLE);
                break;
            case R.id.lay_talk:
                if (isPlaying()) {
                    // A click toggles talk, but it does not touch talkView or the animation,
                    // unlike the press-and-hold path.
                    if (playerCore.GetIsPPT()) {
                        playerCore.StopPPTAudio();
                    } else {
                        playerCore.StartPPTAudio();
                    }
                } else
                    ToastUtil.show(this, getString(R.string.no_live));
                break;
            case R.id.lay_add:
                Intent intent = new Intent(NoLoginActivity.this, CaptureActivity.class);
                // Passes type "local" to the scanner page.
                intent.putExtra("type","local");
                startActivity(intent);
                break;
        }
    }
}
