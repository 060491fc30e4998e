/*
 * Shows one of two instruction images, chosen by the "type" extra. "selectwifi" and "selectapp"
 * each set their own label and drawable, and any other value leaves the layout's defaults. Back
 * simply closes the screen.
 */
package com.sollabex.zja.smarthomes.activity.bindguide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OperationActivity extends AppCompatActivity {

    String type;

    @ViewInject(R.id.iv_select)
    private ImageView selectImage;

    @ViewInject(R.id.tv_back)
    private TextView backText;

    @ViewInject(R.id.tv_title)
    private TextView titleText;

    @ViewInject(R.id.tv_connect)
    private TextView connectText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        x.view().inject(this);
        // Callers are expected to pass "type". initView compares it with equals on this value, so
        // the value is needed before initView runs.
        type = getIntent().getStringExtra("type");
        initView();
    }

    private void initView() {
        titleText.setText(getString(R.string.choose_set));
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The value is matched exactly and case-sensitively, so "SelectWifi" falls through both
        // branches.
        if (type.equals("selectwifi")) {//连接wifi示意图
            connectText.setText(getString(R.string.choose_wifi_con));
            selectImage.setBackgroundResource(R.drawable.selectwifi);
        } else if (type.equals("selectapp")) {//连接app示意图
            connectText.setText(getString(R.string.choose_app_con));
            selectImage.setBackgroundResource(R.drawable.selectapp);
        }
    }
}
