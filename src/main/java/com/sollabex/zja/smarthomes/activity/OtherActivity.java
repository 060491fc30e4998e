/*
 * Shows a page for another kind of device: the title comes from the "type" extra, and the "msg"
 * extra picks one of two panels. Back closes the page, and tapping the not-bound panel opens the
 * QR scanner with type "otherDevice".
 */
package com.sollabex.zja.smarthomes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.zxing.activity.CaptureActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 其他设备
 */
public class OtherActivity extends AppCompatActivity {

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    /**
     * Null when the intent has no "type" extra; the title is then set to null.
     */
    String deviceType;
    @ViewInject(R.id.ll_noBind)
    private LinearLayout noBindLayout;
    @ViewInject(R.id.ll_noMsg)
    private LinearLayout noMsgLayout;
    boolean hasMessage;

    /**
     * 进入当前页面
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//状态栏
        // Runs after setContentView and before initView, which uses the injected views.
        x.view().inject(this);

        deviceType = getIntent().getStringExtra("type");
        // Defaults to false, which shows the not-bound panel.
        hasMessage = getIntent().getBooleanExtra("msg",false);
        initView();
    }

    /**
     * 初始化页面组件
     */
    private void initView() {
        titleView.setText(deviceType);
        // Exactly one of the two panels is visible.
        if (hasMessage){
            noBindLayout.setVisibility(RelativeLayout.GONE);
            noMsgLayout.setVisibility(RelativeLayout.VISIBLE);
        }else{
            noBindLayout.setVisibility(RelativeLayout.VISIBLE);
            noMsgLayout.setVisibility(RelativeLayout.GONE);
        }
        backView.setOnClickListener(clickListener);
        noBindLayout.setOnClickListener(clickListener);
        noMsgLayout.setOnClickListener(clickListener);
    }

    /**
     * 点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.ll_noBind:
                    // Tells the scanner page that it was opened for another device.
                    startActivity(new Intent(OtherActivity.this, CaptureActivity.class).putExtra("type","otherDevice"));
                    break;
            }
        }
    };
}
