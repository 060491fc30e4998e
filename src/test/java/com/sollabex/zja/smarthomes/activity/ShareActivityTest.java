/*
 * Checks that ShareActivity shows the serial from its sn extra twice: as text and as a QR code.
 * The code must decode to exactly that serial, with nothing wrapped around it.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sollabex.zja.smarthomes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends AccountTestBase {

    @Test
    public void showsTheSnAsAQrCodeToScan() throws Exception {
        ShareActivity a = start(ShareActivity.class, "sn", "zt0000000001");
        assertEquals("zt0000000001", ((TextView) a.findViewById(R.id.tv_deviceID)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        // RGBLuminanceSource takes luminance from RGB alone, so a transparent pixel would read as
        // black. Turning those pixels white gives the reader the light background it needs.
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == 0) {
                pixels[i] = 0xffffffff; // the transparent background, as the scanner sees white
            }
        }
        String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
        // The scanned text is the bare sn, not a JSON object like the Wi-Fi code.
        assertEquals("zt0000000001", scanned);
    }
}
