/*
 * Displays the usage agreement text from string resources under a titled header, with a back
 * control that closes the screen.
 */
package com.sollabex.zja.smarthomes.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 使用协议界面
 */
public class AgreementActivity extends AppCompatActivity {

    @ViewInject(R.id.tv_back)
    private TextView backView;

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.tv_text)
    private TextView contentView;

    private void initView() {
        titleView.setText(getString(R.string.agreement));
        contentView.setText(R.string.agreement_text);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        //用于设置手机系统的状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Views are injected after the layout is set and before initView reads them.
        x.view().inject(this);
        initView();
    }
}
