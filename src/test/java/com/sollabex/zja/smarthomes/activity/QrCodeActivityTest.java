/*
 * Checks that QrCodeActivity turns its Wi-Fi extras into a QR image that a scanner can read. The
 * test starts the screen with a type, network name, password and phone, then reads the bitmap back
 * from iv_qrcode. It decodes the bitmap with ZXing and compares each JSON field with the value
 * passed in.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sollabex.zja.smarthomes.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCodeActivityTest extends ViewerTestBase {

    @Test
    public void showsTheWifiSettingsAsAQrCode() throws Exception {
        // The extras are given as alternating key and value strings, so the screen starts with
        // type, wifiName, wifiPwd and phone set.
        QrCodeActivity a = start(QrCodeActivity.class, "type", "activate", "wifiName", "Office",
                "wifiPwd", "secret88", "phone", AMY);
        // The image must be a BitmapDrawable, or the cast throws and fails the test before any
        // decoding.
        Bitmap code = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // RGBLuminanceSource ignores alpha, so a fully transparent pixel (value 0) would read as
        // black and merge with the code's dark modules.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = pixels[i] == 0 ? 0xFFFFFFFF : pixels[i]; // transparent: the white background
        }
        // The plain QR reader expects one upright code in the image. If the decoded text does not
        // parse as a JSON object, the test throws here.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        JSONObject content = new JSONObject(text);
        assertEquals("activate", content.getString("type"));
        assertEquals("Office", content.getString("wifiName"));
        assertEquals("secret88", content.getString("wifiPwd"));
        assertEquals(AMY, content.getString("phone"));
    }
}
