/*
 * Shows the M230 guide page. Back closes it. Next opens the QR scanner (CaptureActivity) tagged
 * with type "m230" and then closes the guide, so returning from the scanner skips this page.
 */
package com.sollabex.zja.smarthomes.activity.bindguide;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.zxing.activity.CaptureActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * M230提示界面
 */

public class M230GuideActivity extends AppCompatActivity {

    @ViewInject(R.id.tv_back)
    private TextView backText;

    @ViewInject(R.id.tv_title)
    private TextView titleText;

    @ViewInject(R.id.btn_next)
    private Button nextButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before x.view().inject maps the @ViewInject fields to views.
        setContentView(R.layout.activity_m230_guide);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        titleText.setText(getString(R.string.con_wifi));
        backText.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.btn_next:
                    Intent intent = new Intent(M230GuideActivity.this, CaptureActivity.class);
                    intent.putExtra("type", "m230");
                    startActivity(intent);
                    // Called after startActivity so that the scanner stays on top and this guide
                    // leaves the back stack.
                    finish();
                    break;
            }
        }
    };
}
