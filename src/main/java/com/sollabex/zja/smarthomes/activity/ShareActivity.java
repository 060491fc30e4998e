/*
 * Shows the serial number of the device being shared, as plain text and as a QR code built by
 * EncodingHandler, both set once in onCreate. The only other action is the back label, which
 * finishes the screen.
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

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Shares a device: shows its sn (extra "sn") as a QR code, which another user scans to ask to bind it.
 */
public class ShareActivity extends AppCompatActivity {

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.tv_deviceID)
    private TextView snView;
    @ViewInject(R.id.iv_qrcode)
    private ImageView qrCodeView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        x.view().inject(this);
        String sn = getIntent().getStringExtra("sn");
        titleView.setText(getString(R.string.dm_share));
        snView.setText(sn);
        try {
            // The size is a fixed 400 pixels, not scaled by density as in QrCodeActivity, so the
            // code appears smaller on dense screens. On a WriterException the image stays empty.
            qrCodeView.setImageBitmap(EncodingHandler.createQRCode(sn, 400));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
