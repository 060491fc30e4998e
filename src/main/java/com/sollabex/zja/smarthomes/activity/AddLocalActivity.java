/*
 * Lets the user add a local device by ID and door password, with the ID prefilled from a 'result'
 * intent extra when one is given. Tapping Add checks both trimmed fields and saves them with
 * SpUtil under 'deviceId' and 'devicePwd'. It then opens NoLoginActivity and closes this screen.
 */
package com.sollabex.zja.smarthomes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.ToastUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 添加本地设备
 */
public class AddLocalActivity extends AppCompatActivity {

    @ViewInject(R.id.et_deviceId)
    private EditText deviceIdEdit;

    @ViewInject(R.id.et_devicePwd)
    private EditText devicePwdEdit;

    @ViewInject(R.id.btn_add)
    private Button addButton;

    @ViewInject(R.id.tv_back)
    private TextView backView;

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    /**
     * Copied from the launching intent before initView puts it into the ID field; a null value
     * leaves the field empty.
     */
    String scanResult;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back:
                    AddLocalActivity.this.finish();
                    break;
                case R.id.btn_add://添加
                    addDevice();
                    break;
            }
        }
    };

    private void initView() {
        backView.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);

        titleView.setText(getString(R.string.add_local_device));
        deviceIdEdit.setText(scanResult);
    }

    private void addDevice() {
        String deviceId = deviceIdEdit.getText().toString().trim();
        String devicePwd = devicePwdEdit.getText().toString().trim();
        // The ID is checked before the password, so with both empty only the ID prompt appears.
        // Input made only of spaces counts as empty because of the trim above.
        if (TextUtils.isEmpty(deviceId)) {
            ToastUtil.show(this, getString(R.string.input_ID));
        } else if (TextUtils.isEmpty(devicePwd)) {
            ToastUtil.show(this, getString(R.string.input_door_pwd));
        } else {
            // A new pair overwrites whatever was stored under these two keys before.
            SpUtil.put(this, "deviceId", deviceId);
            SpUtil.put(this, "devicePwd", devicePwd);
            Intent intent = new Intent(this, NoLoginActivity.class);
            startActivity(intent);
            // Closing this screen means Back from NoLoginActivity does not return to the entry
            // form.
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addlocal);
        //用于设置手机系统的状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        x.view().inject(this);
        scanResult = getIntent().getStringExtra("result");
        initView();
    }
}
