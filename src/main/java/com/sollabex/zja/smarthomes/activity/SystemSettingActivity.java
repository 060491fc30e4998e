/*
 * Shows the system settings screen, with two checkboxes and rows for going back and opening the
 * version page. The no-push box is kept in step with a notice flag on the server, and the
 * alarm-voice box is kept only in local preferences. onCreate injects the views, wires the
 * listeners, loads the local alarm-voice flag and posts a request for the notice state. The reply
 * comes back through EventBus to onEventMainThread, which sets the no-push box. Toggling that box
 * posts the new state with the stored token.
 */
package com.sollabex.zja.smarthomes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.event.ResultEvent;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.net.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @description 系统设置界面
 */
public class SystemSettingActivity extends AppCompatActivity {

    /**
     * Filled by x.view().inject in onCreate, so these fields stay null until that call has run.
     */
    @ViewInject(R.id.tv_back)
    private TextView backView;

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.cb_noPush)
    private CheckBox noPushBox;

    @ViewInject(R.id.cb_alarm_voice)
    private CheckBox alarmVoiceBox;

    @ViewInject(R.id.rl_soft_version)
    private RelativeLayout softVersionView;

    /** 初始化数据 */
    private void initViews() {
        titleView.setText(getString(R.string.system_set));
        backView.setOnClickListener(clickListener);
        softVersionView.setOnClickListener(clickListener);
        // Listeners are attached before the first setChecked calls, so those calls can fire them.
        // The setChecked below writes alarmVoice back when it changes the box. A server reply that
        // flips the no-push box posts the same value straight back to the server.
        noPushBox.setOnCheckedChangeListener(checkChangeListener);
        alarmVoiceBox.setOnCheckedChangeListener(checkChangeListener);
        // Defaults to true when the preference has never been written, so a fresh install starts
        // with the alarm voice on.
        boolean alarm = SpUtil.getBoolean(this,"alarmVoice",true);
        alarmVoiceBox.setChecked(alarm);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Registered before the request below is posted so its ResultEvent reaches
        // onEventMainThread; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        //注解inject
        x.view().inject(this);
        // Must follow the inject call, because initViews dereferences the injected views.
        initViews();
        // Sends the stored token to read the current notice setting. The reply is matched by its
        // URL tag in onEventMainThread.
        HttpRequest.post(this, "https://m.vendor.example/app/binding/getrecnotice","token",SpUtil.getString(SystemSettingActivity.this,"token",""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(ResultEvent event) {
        String result = event.getMsg();
        String tag = event.getTag();
        // Events are told apart by tag, which equals the posted URL. Replies to the set request
        // and any other tag cause no change.
        if (tag.equals("https://m.vendor.example/app/binding/getrecnotice")) {//获取免打扰状态
            try {
                JSONObject obj =new JSONObject(result);
                // A missing key or unparsable value lands in the catch and leaves the box
                // unchanged.
                JSONObject object = new JSONObject(obj.getString("data"));
                String recNotice = object.getString("recNotice");
                String phone = object.getString("telephone");
                // recNotice "0" means do-not-disturb is on, so the box is checked, and "1"
                // unchecks it. Any other value leaves the box as it was.
                if(recNotice.equals("0")){
                    noPushBox.setChecked(true);
                }else if(recNotice.equals("1")){
                    noPushBox.setChecked(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (tag.equals("https://m.vendor.example/app/binding/setrecnotice")) {//设置免打扰模式

        }
    }

    /** 触发事件 */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.rl_soft_version:
                    Intent intent = new Intent(SystemSettingActivity.this, AboutActivity.class);
                    // Passes type "version" to AboutActivity along with the launch.
                    intent.putExtra("type", "version");
                    startActivity(intent);
                    break;
            }
        }
    };

    CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.cb_noPush:
                    // A checked box sends recNotice "0" and an unchecked box sends "1", the same
                    // mapping the reply handler reads back.
                    if (isChecked) {
                        HttpRequest.post(SystemSettingActivity.this,"https://m.vendor.example/app/binding/setrecnotice",
                                "recNotice", "0", "token",
                                SpUtil.getString(SystemSettingActivity.this,"token", ""));
                    } else {
                        HttpRequest.post(SystemSettingActivity.this,"https://m.vendor.example/app/binding/setrecnotice",
                                "recNotice", "1", "token",
                                SpUtil.getString(SystemSettingActivity.this,"token", ""));
                    }
                    break;
                case R.id.cb_alarm_voice:
                    // Stored only in local preferences; no server request is made for the alarm
                    // voice.
                    SpUtil.put(SystemSettingActivity.this,"alarmVoice",isChecked);
                    break;
            }
        }
    };
}
