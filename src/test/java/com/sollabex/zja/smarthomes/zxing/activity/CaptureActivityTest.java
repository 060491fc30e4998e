/*
 * Checks the QR scanner CaptureActivity. A generated code fed to the camera's preview callback
 * finishes the scanner and starts the next screen with the decoded text as the result extra. That
 * screen is AddLocalActivity for type local and BindActivity for any other type, including none.
 * With the camera permission denied, confirming the dialog closes the scanner. open brings up the
 * preview surface by hand, frameOf paints a code into a camera frame, and scan joins the two.
 */
package com.sollabex.zja.smarthomes.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.activity.AddLocalActivity;
import com.sollabex.zja.smarthomes.activity.BindActivity;
import com.sollabex.zja.smarthomes.activity.ViewerTestBase;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest extends ViewerTestBase {

    /** Opens the scanner; its preview surface comes up as the system would bring it. */
    private CaptureActivity open(String type) {
        CaptureActivity a = start(CaptureActivity.class, "type", type);
        SurfaceView preview = a.findViewById(R.id.sv_preview);
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Every callback the activity registered on the fake holder gets surfaceCreated.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return a;
    }

    /** A 640x480 NV21 preview frame (the camera's default size) showing a QR code of text. */
    private static byte[] frameOf(String text) throws Exception {
        // Frame size and buffer: NV21 holds a full-size luminance plane followed by half as many
        // chroma bytes, so 640*480*3/2 = 460800 bytes.
        int w = 640, h = 480;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        byte[] frame = new byte[w * h * 3 / 2];
        // Starts the frame all white; only the first w*h bytes, the luminance plane, are painted
        // below.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Dark modules become 0. The 300x300 code is offset by (640-300)/2 = 170 columns
                // and (480-300)/2 = 90 rows, which centres it in the frame.
                if (code.get(x, y)) {
                    frame[(y + 90) * w + x + 170] = 0;
                }
            }
        }
        return frame;
    }

    private Intent scan(String type, String text) throws Exception {
        CaptureActivity a = open(type);
        // The camera shadow delivers the frame to whatever preview callback the activity set on
        // a.camera.
        shadowOf(a.camera).invokePreviewCallback(frameOf(text));
        // A successful decode makes the scanner finish itself before it hands the text on.
        assertTrue(a.isFinishing());
        Intent next = next();
        assertEquals(text, next.getStringExtra("result"));
        return next;
    }

    @Test
    public void aScannedCodeGoesToTheLocalDeviceScreen() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        assertOpens(AddLocalActivity.class, scan("local", "LAN001"));
    }

    @Test
    public void everyOtherTypeBindsTheScannedDeviceAndADeniedCameraCloses() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // null starts the scanner with no usable type, which must also lead to binding.
        for (String type : new String[]{null, "m230", "minione", "otherDevice"}) {
            assertOpens(BindActivity.class, scan(type, "zt1000000004"));
        }

        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        CaptureActivity a = open("local");
        // The denied result is handed to the activity directly, as the system would report it
        // after a request.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog's positive button is pressed, the looper is idled so the queued work
        // that finishes the activity runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
