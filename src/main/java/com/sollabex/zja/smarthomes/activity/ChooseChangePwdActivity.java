/*
 * A menu screen that passes the serial number it was started with on to ChangeDevicePwdActivity,
 * choosing between two kinds of device password. onCreate reads sn and pwd from the launching
 * intent before initView runs. Each row click forwards them as extras, together with a "type"
 * string of "doorPwd" or "lockPwd".
 */
package com.sollabex.zja.smarthomes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChooseChangePwdActivity extends AppCompatActivity {

    @ViewInject(R.id.tv_back)
    private TextView tvBack;
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.rl_change_doorPwd)
    private RelativeLayout rlChangeDoorPwd;
    @ViewInject(R.id.rl_change_lockPwd)
    private RelativeLayout rlChangeLockPwd;
    /**
     * Either value is null if the launching intent lacked that extra, and it is passed along
     * unchanged.
     */
    String sn;
    String pwd;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The intent is built on every click, including back, but it is only started for the
            // two rows.
            Intent intent = new Intent(ChooseChangePwdActivity.this, ChangeDevicePwdActivity.class);
            switch (v.getId()){
                case R.id.tv_back:

                    finish();
                    break;
                case R.id.rl_change_doorPwd:
                    intent.putExtra("sn",sn);
                    intent.putExtra("pwd",pwd);
                    intent.putExtra("type","doorPwd");
                    startActivity(intent);
                    break;
                case R.id.rl_change_lockPwd:
                    // The lock-password branch sends no "pwd" extra, only sn and type.
                    intent.putExtra("sn",sn);
                    intent.putExtra("type","lockPwd");
                    startActivity(intent);
                    break;
            }
        }
    };
    private void initView(){
        tvTitle.setText(getString(R.string.change_device_pwd));
        tvBack.setOnClickListener(clickListener);
        rlChangeDoorPwd.setOnClickListener(clickListener);
        rlChangeLockPwd.setOnClickListener(clickListener);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_change);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        x.view().inject(this);
        sn = getIntent().getStringExtra("sn");
        pwd = getIntent().getStringExtra("pwd");
        initView();
    }
}
