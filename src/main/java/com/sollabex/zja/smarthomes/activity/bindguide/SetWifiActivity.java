/*
 * Collects a Wi-Fi name and password for a device and forwards them to QrCodeActivity. initView
 * builds ssidList from the last scan, dropping empty names and names starting with "DOG-". If any
 * remain, they fill the spinner. If none remain, the spinner is hidden and an editable field is
 * prefilled from the current connection. submit repeats the same ssidList size test to pick which
 * control to read. A separate button skips to the QR scanner (CaptureActivity) with type
 * "minione".
 */
package com.sollabex.zja.smarthomes.activity.bindguide;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.activity.QrCodeActivity;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.sollabex.zja.smarthomes.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设置wifi
 */

public class SetWifiActivity extends AppCompatActivity {

    String type;
    List<ScanResult> scanResults;
    /**
     * Decides the input source for both initView and submit. When empty, the name comes from
     * wifiNameEdit; otherwise the spinner position indexes this list.
     */
    ArrayList<String> ssidList;
    ArrayAdapter<String> spinnerAdapter;

    @ViewInject(R.id.tv_back)
    private TextView backText;

    @ViewInject(R.id.tv_title)
    private TextView titleText;

    @ViewInject(R.id.et_wifi_name)
    private EditText wifiNameEdit;

    @ViewInject(R.id.et_wifi_pwd)
    private EditText wifiPwdEdit;

    @ViewInject(R.id.btn_device_online)
    private Button deviceOnlineButton;

    @ViewInject(R.id.btn_next)
    private Button nextButton;

    @ViewInject(R.id.sp_wifi_name)
    private Spinner wifiSpinner;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wifi);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        x.view().inject(this);
        type = getIntent().getStringExtra("type");
        initView();
    }

    private void initView() {
        titleText.setText(getString(R.string.set_wifi));
        backText.setOnClickListener(clickListener);
        deviceOnlineButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        scanResults = wifiManager.getScanResults();
        // Created before the null check so that submit always has a list to test, even when the
        // scan returned null.
        ssidList = new ArrayList<>();
        if (scanResults == null) {
            Toast.makeText(this, getString(R.string.no_open_wifi), Toast.LENGTH_LONG).show();
        } else {
            ssidList.clear();
            for (ScanResult scanResult : scanResults) {
                // Example: scan SSIDs ["Home", "", "DOG-12", "Office"] give ["Home", "Office"].
                // Duplicate names are kept, so the same SSID from two access points appears twice.
                if (!TextUtils.isEmpty(scanResult.SSID) && !scanResult.SSID.startsWith("DOG-")) {
                    ssidList.add(scanResult.SSID);
                }
            }
            if (ssidList.size() < 1) {
                String ssid = wifiManager.getConnectionInfo().getSSID();
                // Only a quoted connection SSID is used, with its first and last characters
                // removed (for example "\"Home\"" becomes Home). Any other value leaves the field
                // empty for the user to fill.
                wifiNameEdit.setText(ssid.startsWith("\"") ? ssid.substring(1, ssid.length() - 1) : "");
                wifiNameEdit.setVisibility(View.VISIBLE);
                wifiSpinner.setVisibility(View.GONE);
            } else {
                // The adapter holds ssidList in its own order, so a spinner position maps straight
                // to an index in ssidList.
                spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ssidList);
                wifiSpinner.setAdapter(spinnerAdapter);
            }
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.btn_device_online:
                    Intent intent = new Intent(SetWifiActivity.this, CaptureActivity.class);
                    intent.putExtra("type", "minione");
                    startActivity(intent);
                    // Closes this screen so the scanner replaces it on the back stack.
                    finish();
                    break;
                case R.id.btn_next:
                    submit();
                    break;
            }
        }
    };

    /**
     * The branch test matches the one in initView, so it reads whichever control initView left in
     * use. The name and password are then checked in turn, and the first empty one produces its
     * toast.
     */
    private void submit() {
        String wifiName;
        if (ssidList.size() < 1) {
            wifiName = wifiNameEdit.getText().toString().trim();
        } else {
            int index = wifiSpinner.getSelectedItemPosition();
            wifiName = ssidList.get(index);
        }
        String wifiPwd = wifiPwdEdit.getText().toString().trim();

        if (TextUtils.isEmpty(wifiName)) {
            ToastUtil.show(this, getString(R.string.choose_wifi));
        } else if (TextUtils.isEmpty(wifiPwd)) {
            ToastUtil.show(this, getString(R.string.input_wifi_pwd));
        } else {
            Intent intent = new Intent(this, QrCodeActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("wifiName", wifiName);
            intent.putExtra("wifiPwd", wifiPwd);
            // The phone number comes from the stored "myPhone" preference, with "" as the default,
            // not from the parsed user info.
            intent.putExtra("phone", SpUtil.getString(this, "myPhone", ""));
            startActivity(intent);
            // Finishing after startActivity means going back from the QR screen skips this form.
            finish();
        }
    }
}
