/*
 * Shows and edits one device's settings. onCreate reads the saved token and the intent's "sn" and
 * posts a getset request. The reply comes back as a ResultEvent on the EventBus; its values are
 * copied into the plain fields and pushed into the widgets by applySettings. Only after that does
 * bindListeners attach the spinner, checkbox and seekbar listeners, and each of those posts one
 * set request carrying sn, the chosen value and token. Replies to the set requests are only
 * logged, and events can reach this activity only between register in onCreate and unregister in
 * onDestroy.
 */
package com.sollabex.zja.smarthomes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.data.DeviceSetData;
import com.sollabex.zja.smarthomes.event.ResultEvent;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.net.HttpRequest;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DeviceSettingActivity extends AppCompatActivity {

    /**
     * The annotated views are filled by x.view().inject(this) in onCreate, so they stay null until
     * that call has run.
     */
    @ViewInject(R.id.tv_back)
    private TextView backView;

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.sp_model)
    private Spinner modelSpinner;

    @ViewInject(R.id.sp_alarm_time)
    private Spinner alarmTimeSpinner;
    @ViewInject(R.id.sp_movieSetting)
    private Spinner movieSettingSpinner;

    @ViewInject(R.id.cb_pir)
    private CheckBox pirCheckBox;
    @ViewInject(R.id.cb_autoWatch)
    private CheckBox autoWatchCheckBox;
    @ViewInject(R.id.seekbar)
    private SeekBar voiceSeekBar;

    @ViewInject(R.id.tv_seek)
    private TextView voiceText;

    @ViewInject(R.id.sp_pir_time)
    private Spinner pirSensitivitySpinner;

    @ViewInject(R.id.rl_device_control)
    private RelativeLayout deviceControlLayout;
    @ViewInject(R.id.rl_changePwd)
    private RelativeLayout changePwdLayout;

    /**
     * token and deviceSn are set once in onCreate and sent with every request; the fields after
     * them hold the last getset reply and are read only by applySettings.
     */
    String token;
    String deviceSn;
    String autoPlay;
    String pirDetect;
    int pirSensitivity;
    int pirTime;
    String mediaModel;
    String powerModel;
    int voice;


    private void initView() {
        titleView.setText(getString(R.string.device_set));
        backView.setOnClickListener(clickListener);
        deviceControlLayout.setOnClickListener(clickListener);
        changePwdLayout.setOnClickListener(clickListener);


    }

    /**
     * Maps the stored server values onto the widgets. A value outside the known sets leaves that
     * spinner at its current selection, and a checkbox is left unchecked for anything but "ON",
     * including null.
     */
    private void applySettings() {
        //设置声音
        voiceSeekBar.setProgress(voice);
        // Shows the volume as a share of 12 steps using integer division: voice 6 gives 50, voice
        // 12 gives 100, and voice 5 gives 41.
        voiceText.setText(voice * 100 / 12 + "");

//        设置自动监视点
        if ("ON".equals(autoPlay)) {
            autoWatchCheckBox.setChecked(true);
        } else {
            autoWatchCheckBox.setChecked(false);
        }

        if ("ON".equals(pirDetect)) {
            pirCheckBox.setChecked(true);
        }else {
            pirCheckBox.setChecked(false);
        }

        //媒体设置
        if ("PICTURE".equals(mediaModel)) {
            movieSettingSpinner.setSelection(0);
        } else if ("VIDEO".equals(mediaModel)) {
            movieSettingSpinner.setSelection(1);
        }
        //断电模式设置
        if ("NORMAL".equals(powerModel)) {
            modelSpinner.setSelection(0);
        } else if ("NIGHT".equals(powerModel)) {
            modelSpinner.setSelection(1);
        } else if ("DEEP".equals(powerModel)) {
            modelSpinner.setSelection(2);
        }

        //红外检测灵敏度
        if (pirSensitivity == 1) {
            pirSensitivitySpinner.setSelection(0);
        } else if (pirSensitivity == 5) {
            pirSensitivitySpinner.setSelection(1);
        } else if (pirSensitivity == 10) {
            pirSensitivitySpinner.setSelection(2);
        } else if (pirSensitivity == 20) {
            pirSensitivitySpinner.setSelection(3);
        } else if (pirSensitivity == 30) {
            pirSensitivitySpinner.setSelection(4);
        } else if (pirSensitivity == 60) {
            pirSensitivitySpinner.setSelection(5);
        }

        //报警延迟时间
        if (pirTime==10) {
            alarmTimeSpinner.setSelection(0);
        }else if (pirTime==20) {
            alarmTimeSpinner.setSelection(1);
        }else if (pirTime==30) {
            alarmTimeSpinner.setSelection(2);
        }

        // Listeners are attached only after the widgets hold the server values, so the setChecked
        // calls above post no requests the first time this runs.
        bindListeners();//给每个控件设置监听器
    }

    /**
     * All spinners share one listener and both checkboxes share another, and each listener
     * branches on the view id.
     */
    private void bindListeners() {
        //监听spinner选项变化
        modelSpinner.setOnItemSelectedListener(itemSelectedListener);
        alarmTimeSpinner.setOnItemSelectedListener(itemSelectedListener);
        movieSettingSpinner.setOnItemSelectedListener(itemSelectedListener);
        pirSensitivitySpinner.setOnItemSelectedListener(itemSelectedListener);
        //监听单选框点击
        pirCheckBox.setOnCheckedChangeListener(checkedListener);
        autoWatchCheckBox.setOnCheckedChangeListener(checkedListener);

//        监听音量调节seekbar
        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBar.setProgress(progress);
                // Keeps the percentage label in step with the thumb during a drag, using the same
                // formula as applySettings.
                voiceText.setText(progress * 100 / 12 + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The volume is posted once, when the drag ends, with the final progress as the voice
            // value, instead of once for every progress step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
//                调节音量接口
                HttpRequest.post(DeviceSettingActivity.this, "https://service.example/devset/setvoice",
                        "sn", deviceSn,
                        "voice", seekBar.getProgress() + "",
                        "token", token);
            }
        });

    }

    //监听单选框变化
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each checkbox posts "ON" or "OFF", the same strings that applySettings reads back as
            // checked or unchecked.
            switch (buttonView.getId()) {
                case R.id.cb_pir:
//                    设置人体检测开启或关闭
                    if (isChecked) {
                        HttpRequest.post(DeviceSettingActivity.this, "https://service.example/devset/setdetect",
                                "sn", deviceSn,
                                "detect", "ON",
                                "token", token);
                    } else {
                        HttpRequest.post(DeviceSettingActivity.this, "https://service.example/devset/setdetect",
                                "sn", deviceSn,
                                "detect", "OFF",
                                "token", token);
                    }

                    break;
                case R.id.cb_autoWatch:
//                 设置自动监视点开启或关闭
                    if (isChecked) {
                        HttpRequest.post(DeviceSettingActivity.this, "https://service.example/devset/setautoplay",
                                "sn", deviceSn,
                                "autoPlay", "ON",
                                "token", token);
                    } else {
                        HttpRequest.post(DeviceSettingActivity.this, "https://service.example/devset/setautoplay",
                                "sn", deviceSn,
                                "autoPlay", "OFF",
                                "token", token);
                    }
                    break;
            }
        }
    };

    //监听spinner变化
    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Turns the spinner position back into a server value. For example, position 3 on
            // sp_pir_time posts pirSen 20. Positions beyond the listed ones post nothing.
            switch (parent.getId()) {
                case R.id.sp_model:
                    if (position == 0) {
                        HttpRequest.post(DeviceSettingActivity.this, "https://service.example/devset/setpowermodel",
                                "sn", deviceSn,
                                "powerModel", "NORMAL",
                                "token", token);
                    } else if (position == 1) {
                        HttpRequest.post(DeviceSettingActivity.this, "https://service.example/devset/setpowermodel",
                                "sn", deviceSn,
                                "powerModel", "NIGHT",
                                "token", token);
                    } else if (position == 2) {
                        HttpRequest.post(DeviceSettingActivity.this, "https://service.example/devset/setpowermodel",
                                "sn", deviceSn,
                                "powerModel", "DEEP",
                                "token", token);
                    }
                    break;
                case R.id.sp_movieSetting:
                    if (position == 0) {
                        HttpRequest.post(DeviceSettingActivity.this, "https://service.example/devset/setmediamodel",
                                "sn", deviceSn,
                                "mediaModel", "PICTURE",
                                "token", token);
                    } else if (position == 1) {
                        HttpRequest.post(DeviceSettingActivity.this, "https://service.example/devset/setmediamodel",
                                "sn", deviceSn,
                                "mediaModel", "VIDEO",
                                "token", token);
                    }
                    break;
                case R.id.sp_alarm_time:
                    if (position == 0) {
                        HttpRequest.post(DeviceSettingActivity.this, "https://service.example/devset/setpirtime",
                                "sn", deviceSn,
                                "pirTime", "10",
                                "token", token);
                    } else if (position == 1) {
                        HttpRequest.post(DeviceSettingActivity.this, "https://service.example/devset/setpirtime",
                                "sn", deviceSn,
                                "pirTime", "20",
                                "token", token);
                    } else if (position == 2) {
                        HttpRequest.post(DeviceSettingActivity.this, "https://service.example/devset/setpirtime",
                                "sn", deviceSn,
                                "pirTime", "30",
                                "token", token);
                    }
                    break;
                // sp_pir_time holds the sensitivity choice and posts pirSen, not a time value.
                case R.id.sp_pir_time:
                    if (position == 0) {
                        HttpRequest.post(DeviceSettingActivity.this, "https://service.example/devset/setpirsen",
                                "sn", deviceSn,
                                "pirSen", "1",
                                "token", token);
                    } else if (position == 1) {
                        HttpRequest.post(DeviceSettingActivity.this, "https://service.example/devset/setpirsen",
                                "sn", deviceSn,
                                "pirSen", "5",
                                "token", token);
                    } else if (position == 2) {
                        HttpRequest.post(DeviceSettingActivity.this, "https://service.example/devset/setpirsen",
                                "sn", deviceSn,
                                "pirSen", "10",
                                "token", token);
                    } else if (position == 3) {
                        HttpRequest.post(DeviceSettingActivity.this, "https://service.example/devset/setpirsen",
                                "sn", deviceSn,
                                "pirSen", "20",
                                "token", token);
                    } else if (position == 4) {
                        HttpRequest.post(DeviceSettingActivity.this, "https://service.example/devset/setpirsen",
                                "sn", deviceSn,
                                "pirSen", "30",
                                "token", token);
                    } else if (position == 5) {
                        HttpRequest.post(DeviceSettingActivity.this, "https://service.example/devset/setpirsen",
                                "sn", deviceSn,
                                "pirSen", "60",
                                "token", token);
                    }
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    //监听单击事件
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back:
                    finish();
                    break;

                // Both child screens receive the serial under "sn".
                case R.id.rl_device_control:
                    Intent intent = new Intent(DeviceSettingActivity.this, DeviceControlActivity.class);
                    intent.putExtra("sn", deviceSn);
                    startActivity(intent);
                    break;
                case R.id.rl_changePwd:
                    Intent pwdIntent = new Intent(DeviceSettingActivity.this, ChooseChangePwdActivity.class);
                    pwdIntent.putExtra("sn", deviceSn);
                    // The door password is read from SpUtil under "doorPwd" followed by the
                    // serial, so each device keeps its own entry; a fixed default is used when
                    // none is stored.
                    pwdIntent.putExtra("pwd", SpUtil.getString(DeviceSettingActivity.this, "doorPwd"+deviceSn, "admin"));
                    startActivity(pwdIntent);
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Injection must come after setContentView so the annotated ids exist in the inflated
        // layout.
        x.view().inject(this);
        // Registering before the getset post ensures the reply cannot arrive while no subscriber
        // is listening.
        EventBus.getDefault().register(this);

        token = SpUtil.getString(this, "token", "");
        deviceSn = getIntent().getStringExtra("sn");
        initView();
        // The request address doubles as the reply's tag, and onEventMainThread matches on it.
        HttpRequest.post(this, "https://service.example/devset/getset"
                , "sn", deviceSn,
                "token", token);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Dispatches every ResultEvent by its tag. Only the getset reply changes state; replies to the
     * set requests are just logged.
     */
    @Subscribe
    public void onEventMainThread(ResultEvent resultEvent) {
        String msg = resultEvent.getMsg();
        String tag = resultEvent.getTag();
        if (tag.equals("https://service.example/devset/getset")) {
            Gson gson = new Gson();
            DeviceSetData deviceSetData = gson.fromJson(msg, DeviceSetData.class);
            // A reply without a data object leaves the fields and widgets unchanged and the
            // listeners unbound.
            if (deviceSetData.getData() == null) {
                return;
            }
            autoPlay = deviceSetData.getData().getAutoPlay();
            pirDetect = deviceSetData.getData().getDetect();
            pirSensitivity = deviceSetData.getData().getPirSen();
            pirTime = deviceSetData.getData().getPirTime();
            mediaModel = deviceSetData.getData().getMediaModel();
            powerModel = deviceSetData.getData().getPowerModel();
            voice = deviceSetData.getData().getVoice();
            applySettings();
        } else if (tag.equals("https://service.example/devset/setvoice")) {
            Log.d("SET_VOICE:", msg);
        } else if (tag.equals("https://service.example/devset/setautoplay")) {
            Log.d("SET_AUTO_PLAY:", msg);
        } else if (tag.equals("https://service.example/devset/setdetect")) {
            Log.d("SET_PIR_DETECT:", msg);
        } else if (tag.equals("https://service.example/devset/setpowermodel")) {
            Log.d("SET_POWER_MODEL:", msg);
        } else if (tag.equals("https://service.example/devset/setpirtime")) {
            Log.d("SET_PIT_TIME:", msg);
        } else if (tag.equals("https://service.example/devset/setmediamodel")) {
            Log.d("SET_MEDIA_MODEL:", msg);
        } else if (tag.equals("https://service.example/devset/setpirsen")) {
            Log.d("SET_PIR_SEN:", msg);
        }
    }
}
