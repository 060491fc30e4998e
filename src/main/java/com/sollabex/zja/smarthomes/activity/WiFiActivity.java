/*
 * Lets the user pick or type a Wi-Fi network name and password, then passes them on to
 * QrCodeActivity. onCreate reads the caller's "type" extra and the stored "userInfoData" JSON,
 * then calls initView. initView parses that JSON, fills the list from the last Wi-Fi scan and
 * prefills the name from the current connection. Tapping a list row copies its SSID into the name
 * field. The set button swaps the intro image and text for the entry form, and Next checks both
 * fields before forwarding them with the user's telephone number.
 */
package com.sollabex.zja.smarthomes.activity;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.adapter.WifiAdapter;
import com.sollabex.zja.smarthomes.data.UserInfoData;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.google.gson.Gson;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 添加联网
 */

public class WiFiActivity extends AppCompatActivity {

    /**
     * Raw JSON read from SpUtil in onCreate, with "" as the default; it is only parsed later, in
     * initView, into userInfo.
     */
    String userInfoJson;
    Gson gson;
    UserInfoData userInfo;

    String type;
    /**
     * Kept as a field because the row click handler looks up the SSID in this same list by the
     * clicked position.
     */
    List<ScanResult> scanResults;

    @ViewInject(R.id.tv_back)
    private TextView backText;

    @ViewInject(R.id.tv_title)
    private TextView titleText;

    @ViewInject(R.id.lv_wifi)
    private ListView wifiListView;

    @ViewInject(R.id.et_wifi_name)
    private EditText wifiNameEdit;

    @ViewInject(R.id.et_wifi_pwd)
    private EditText wifiPwdEdit;

    @ViewInject(R.id.btn_next)
    private Button nextButton;

    @ViewInject(R.id.iv_wifi_bg)
    private ImageView bgImage;

    @ViewInject(R.id.tv_desc)
    private TextView descText;

    @ViewInject(R.id.btn_set)
    private Button setButton;

    @ViewInject(R.id.ll_wifi)
    private LinearLayout wifiLayout;

    private WifiManager wifiManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Must run after setContentView and before initView; the @ViewInject fields are null until
        // it does.
        x.view().inject(this);
        type = getIntent().getStringExtra("type");
        userInfoJson = SpUtil.getString(this, "userInfoData", "");
        // Created before initView because initView's first step parses userInfoJson with it.
        gson = new Gson();
        initView();
    }

    private void initView() {
        userInfo = gson.fromJson(userInfoJson, UserInfoData.class);
        backText.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        setButton.setOnClickListener(clickListener);
        titleText.setText(getString(R.string.set_wifi));

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Returns the results of the last scan only. A null result shows a toast, leaves the list
        // without an adapter and makes row clicks impossible.
        scanResults = wifiManager.getScanResults();
        if (scanResults == null) {
            Toast.makeText(this, getString(R.string.no_open_wifi), Toast.LENGTH_LONG).show();
        } else {
            wifiListView.setAdapter(new WifiAdapter(this, scanResults));
        }
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // A readable name comes in quotes; anything else (e.g. "<unknown ssid>" when not connected)
        // is not prefilled.
        wifiNameEdit.setText(ssid.startsWith("\"") ? ssid.substring(1, ssid.length() -1) : "");
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Scan SSIDs are not wrapped in quotes, so the text is used as is and replaces
                // anything already typed.
                String wifiName = scanResults.get(position).SSID;
                wifiNameEdit.setText(wifiName);
            }
        });
    }

    /**
     * Built as a field initializer, so it exists before onCreate and initView attach it to the
     * three views.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.btn_next:
                    onNextClick();
                    break;
                // One-way switch: nothing here turns the intro views back on.
                case R.id.btn_set:
                    bgImage.setVisibility(View.GONE);
                    descText.setVisibility(View.GONE);
                    setButton.setVisibility(View.GONE);
                    wifiLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Both fields are trimmed and checked in order, name first. The first empty one shows its own
     * toast and stops, so only one message appears at a time. For example, name "Home " with an
     * empty password becomes "Home" and triggers the password toast.
     */
    private void onNextClick() {
        String wifiName = wifiNameEdit.getText().toString().trim();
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
            // Dereferences the userInfo parsed in initView, so the stored JSON must have held user
            // data with a getData() object.
            intent.putExtra("phone", userInfo.getData().getTelephone());
            startActivity(intent);
        }
    }
}
