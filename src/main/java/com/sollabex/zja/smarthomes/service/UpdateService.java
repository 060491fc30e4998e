/*
 * Each start runs one asynchronous xUtils download of the url extra to AppConfig.getApkPath(),
 * over a TLS context from SslUtil when one is available. The callback compares the file's MD5 with
 * the md5 extra and, on a match, opens DialogUtilsActivity with the file. onFinished then stops
 * the service whether the download succeeded, failed or was cancelled.
 */
package com.sollabex.zja.smarthomes.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.activity.DialogUtilsActivity;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.util.AppUtils;
import com.sollabex.zja.smarthomes.util.SslUtil;

import java.io.File;

import javax.net.ssl.SSLContext;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Downloads the new apk (extras appName, url, md5) to AppConfig.getApkPath(), checks its md5 and
 * asks DialogUtilsActivity to install it.
 */
public class UpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Final so the anonymous callback can read it after onStartCommand has returned.
        final String md5 = intent.getStringExtra("md5");
        RequestParams params = new RequestParams(intent.getStringExtra("url"));
        params.setSaveFilePath(AppConfig.getApkPath());
        SSLContext sslContext = SslUtil.getSslContext(this);
        // When SslUtil returns null, the request keeps xUtils' own socket factory.
        if (sslContext != null) {
            params.setSslSocketFactory(sslContext.getSocketFactory());
        }
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                String fileMd5 = AppUtils.getFileMd5(file);
                // Case is ignored because getFileMd5 gives lower-case hex while the extra may be
                // upper-case; an unreadable file or a missing md5 extra gives no match, so nothing
                // is installed.
                if (fileMd5 != null && fileMd5.equalsIgnoreCase(md5)) {
                    Intent dialog = new Intent(UpdateService.this, DialogUtilsActivity.class);
                    dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    dialog.putExtra("message", getString(R.string.installation));
                    // File is Serializable, so it can travel as an extra.
                    dialog.putExtra("result", file);
                    startActivity(dialog);
                } else {
                    Log.d("update", "md5 mismatch: " + fileMd5);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                stopSelf();
            }
        });
        // Not restarted after being killed, since a restart without the extras would have no url
        // to download.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
