/*
 * Shows a device's current and available firmware versions and lets the user start an upgrade.
 * onCreate reads the serial number, registers with EventBus and posts a version query. The reply
 * fills both labels and shows the commit button only when the versions differ. Commit opens a
 * confirmation dialog whose OK button posts the upgrade request. If ErrorCodeHelper accepts the
 * upgrade reply, DialogUtilsActivity opens with a start-of-upgrade message. Both replies are told
 * apart by the event tag, which equals the request URL.
 */
package com.sollabex.zja.smarthomes.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.event.ResultEvent;
import com.sollabex.zja.smarthomes.util.ErrorCodeHelper;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.net.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DeviceControlActivity extends AppCompatActivity {

    @ViewInject(R.id.tv_back)
    private TextView tvBack;
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.tv_oldVersion)
    private TextView tvOldVersion;
    @ViewInject(R.id.tv_newVersion)
    private TextView tvNewVersion;
    @ViewInject(R.id.btn_commit)
    private Button btnCommit;
    /**
     * Serial number from the launching intent, sent with both the version request and the upgrade
     * request.
     */
    String sn;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.btn_commit:
                    showUpgradeDialog();
                    break;
            }
        }
    };
    /**
     * Placeholders kept until the version reply arrives; equal strings mean no upgrade is offered.
     */
    String curVersion = "1.0.0";
    String newVersion = "1.0.0";
    private void initView(){
        tvTitle.setText(getString(R.string.upgrade_device));
        btnCommit.setClickable(false);
        tvBack.setOnClickListener(clickListener);
        btnCommit.setOnClickListener(clickListener);
    }

    /**
     * 弹出升级确认提示框
     */
    private void showUpgradeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.attention));
        builder.setMessage(getString(R.string.sure_upgrade));
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends sn and the stored token. The reply is handled in the upgrade branch of
                // onEventMainThread, while Cancel only dismisses the dialog.
                HttpRequest.post(DeviceControlActivity.this, "https://m.smarthome.example/cxqj/devset/upgrade","sn",sn,"token",SpUtil.getString(DeviceControlActivity.this,"token",""));
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_control);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        x.view().inject(this);
        // Registered before the version request below is posted, so its reply event can be
        // received.
        EventBus.getDefault().register(this);
        sn = getIntent().getStringExtra("sn");
        initView();
        HttpRequest.post(this, "https://m.smarthome.example/cxqj/device/getversion","sn",sn,"token", SpUtil.getString(this,"token",""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe
    public void onEventMainThread(ResultEvent event){
        String msg = event.getMsg();
        String tag = event.getTag();
        // 1.请求设备版本
        if(tag.equals("https://m.smarthome.example/cxqj/device/getversion")){
            try {
                // Expects a reply shaped like {"data":{"curVersion":...,"newVersion":...}}. For
                // example, current "1.0.0" and new "1.0.2" make the button visible, while both
                // "1.0.0" hide it. A missing key throws JSONException, which is only printed, and
                // the labels and button keep their earlier state.
                JSONObject data = new JSONObject(msg).getJSONObject("data");
                curVersion = data.getString("curVersion");
                newVersion = data.getString("newVersion");
                tvOldVersion.setText(curVersion);
                tvNewVersion.setText(newVersion);
                if(!curVersion.equals(newVersion)){
                    btnCommit.setVisibility(View.VISIBLE);
                }else {
                    btnCommit.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(tag.equals("https://m.smarthome.example/cxqj/devset/upgrade")){
            // 2.设备升级: once the server accepts it, DialogUtilsActivity shows this message with
            // its progress bar
            if (!ErrorCodeHelper.accepted(this, msg)) {
                return;
            }
            Intent intent = new Intent(this, DialogUtilsActivity.class);
            intent.putExtra("message", getString(R.string.device_start_ungrade));
            startActivity(intent);
        }
    }
}
