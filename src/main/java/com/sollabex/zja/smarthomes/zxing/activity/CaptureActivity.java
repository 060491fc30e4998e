/*
 * onCreate binds the views with xUtils and registers for surface callbacks. The camera opens once
 * the preview surface exists and the CAMERA permission is held; otherwise the permission is
 * requested first, and the answer either opens the camera or shows an error. Each preview frame is
 * decoded in onPreviewFrame, and the first readable QR code closes the camera, starts the next
 * screen and finishes this one. The camera is released on pause and when the surface goes;
 * closeCamera can run any number of times because it nulls the field.
 */
package com.sollabex.zja.smarthomes.zxing.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.activity.AddLocalActivity;
import com.sollabex.zja.smarthomes.activity.BindActivity;
import com.sollabex.zja.smarthomes.zxing.decoding.FinishListener;

import java.io.IOException;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 扫描二维码: reads a QR code from the camera's preview frames and hands its text on as "result":
 * to AddLocalActivity for the extra type "local", to BindActivity for every other type.
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    @ViewInject(R.id.tv_back)
    private TextView backText;
    @ViewInject(R.id.tv_title)
    private TextView titleText;
    @ViewInject(R.id.sv_preview)
    private SurfaceView previewView;

    /**
     * Read once in onCreate from the "type" extra; a null value picks BindActivity.
     */
    String type;
    /**
     * Non-null only while the camera is open, which lets closeCamera release it exactly once.
     */
    Camera camera;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run after setContentView so the annotated fields find their views, and before
        // titleText and backText are used.
        x.view().inject(this);
        type = getIntent().getStringExtra("type");
        titleText.setText(getString(R.string.viewer_scan_title));
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Camera work waits for surfaceCreated, because setPreviewDisplay needs a live holder.
        previewView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult, which then opens the camera on the
            // surface that already exists.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            openCamera(holder);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera(previewView.getHolder());
        } else {
            showCameraError();
        }
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // Rotates only the on-screen preview by 90 degrees; the bytes handed to onPreviewFrame
            // are not rotated.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // No camera, or it is in use or not allowed: say so and close on any answer.
            closeCamera();
            showCameraError();
        }
    }

    private void showCameraError() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.viewer_camera_error))
                .setPositiveButton(getString(R.string.OK), new FinishListener(this))
                .setOnCancelListener(new FinishListener(this))
                .show();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before stopping so no further frame reaches onPreviewFrame,
            // which matters when this runs from inside that callback.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Each preview frame (NV21: the luminance plane first) is tried until one holds a QR code. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read from the camera that delivered the frame; for example, 640 by 480 means
        // the first 307200 bytes of data are the luminance plane.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Closing first stops more frames from arriving, so a second decode cannot start a
            // second screen.
            closeCamera();
            handleResult(text);
        } catch (ReaderException e) {
            // nothing readable in this frame
        } finally {
            reader.reset();
        }
    }

    private void handleResult(String text) {
        Intent intent = new Intent(this, "local".equals(type) ? AddLocalActivity.class : BindActivity.class);
        intent.putExtra("result", text);
        startActivity(intent);
        // finish takes the scanner off the back stack, so going back from the next screen skips
        // it.
        finish();
    }
}
