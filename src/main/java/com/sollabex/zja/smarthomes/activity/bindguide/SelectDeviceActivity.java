/*
 * Two-stage screen in one layout. Tapping a device type ("minione" or "M230") records it, retitles
 * the page and replaces the type list with the connect-Wi-Fi panel. Next (btn_next1) then routes
 * by that choice: minione goes to SetWifiActivity with type "activate", and M230 goes to
 * M230GuideActivity. Both routes close this screen. A result for permission request code 1 also
 * leads to goNext when granted.
 */
package com.sollabex.zja.smarthomes.activity.bindguide;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollabex.zja.smarthomes.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SelectDeviceActivity extends AppCompatActivity {

    /**
     * Null until a device row is tapped, then exactly "minione" or "M230"; goNext reads it with
     * equals.
     */
    String selectedType;

    @ViewInject(R.id.tv_back)
    private TextView backText;

    @ViewInject(R.id.tv_title)
    private TextView titleText;

    @ViewInject(R.id.tv_minione)
    private TextView minioneText;

    @ViewInject(R.id.tv_M230)
    private TextView m230Text;

    @ViewInject(R.id.ll_device_type)
    private LinearLayout deviceTypeLayout;

    @ViewInject(R.id.rl_conWifi)
    private RelativeLayout connectWifiLayout;

    @ViewInject(R.id.btn_next1)
    private Button nextButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        titleText.setText(getString(R.string.choose_device_no));
        backText.setOnClickListener(clickListener);
        minioneText.setOnClickListener(clickListener);
        m230Text.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back:
                    finish();
                    break;
                // The two device cases differ only in the stored type; both show the same title
                // and panel swap.
                case R.id.tv_minione:
                    selectedType = "minione";
                    titleText.setText(getString(R.string.phone_con_net));
                    deviceTypeLayout.setVisibility(View.GONE);
                    connectWifiLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_M230:
                    selectedType = "M230";
                    titleText.setText(getString(R.string.phone_con_net));
                    deviceTypeLayout.setVisibility(View.GONE);
                    connectWifiLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.btn_next1:
                    goNext();
                    break;
            }
        }
    };

    /**
     * Requires a device tap to have set selectedType first. Each branch finishes this screen after
     * starting the next one, so back from there does not return here.
     */
    private void goNext() {
        if (selectedType.equals("minione")) {
            Intent intent = new Intent(this, SetWifiActivity.class);
            // "activate" is forwarded by SetWifiActivity as the "type" extra to QrCodeActivity.
            intent.putExtra("type", "activate");
            startActivity(intent);
            finish();
        } else if (selectedType.equals("M230")) {
            startActivity(new Intent(this, M230GuideActivity.class));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 is handled here; any other code goes to the superclass. An empty
        // grantResults array counts as a refusal and shows the toast.
        if (requestCode == 1) {// If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goNext();
            } else {
                Toast.makeText(this, "No Permission", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
