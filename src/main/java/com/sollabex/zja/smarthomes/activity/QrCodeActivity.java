/*
 * Builds the Wi-Fi set-up code once, in onCreate: the four intent extras become one JSON object,
 * whose text EncodingHandler turns into a square bitmap that fills the image view. Nothing is kept
 * after that, and the back label only finishes the screen.
 */
package com.sollabex.zja.smarthomes.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.zxing.encoding.EncodingHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 配网二维码: shows the Wi-Fi name, password, phone and set-up type (extras type, wifiName,
 * wifiPwd, phone) as a QR code, {"type","wifiName","wifiPwd","phone"}, for the device's camera.
 */
public class QrCodeActivity extends AppCompatActivity {

    @ViewInject(R.id.tv_back)
    private TextView backText;
    @ViewInject(R.id.tv_title)
    private TextView titleText;
    @ViewInject(R.id.iv_qrcode)
    private ImageView qrCodeImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Injection has to follow setContentView, because the annotated views are looked up in
        // that layout, and it has to come before any of the fields is used.
        x.view().inject(this);
        titleText.setText(getString(R.string.con_wifi));
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            JSONObject content = new JSONObject();
            for (String name : new String[]{"type", "wifiName", "wifiPwd", "phone"}) {
                // An absent extra gives null, and org.json's put with a null value drops that key,
                // so the code then lacks the field entirely.
                content.put(name, getIntent().getStringExtra(name));
            }
            // Converts 280 dp to pixels. On a density of 3.0 this is 840, so the code keeps the
            // same on-screen size on every display.
            int size = (int) (280 * getResources().getDisplayMetrics().density);
            qrCodeImage.setImageBitmap(EncodingHandler.createQRCode(content.toString(), size));
        } catch (JSONException | WriterException e) {
            e.printStackTrace();
        }
    }
}
