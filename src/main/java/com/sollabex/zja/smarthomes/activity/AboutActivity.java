/*
 * Shows the About screen: app name, installed version, a link to the usage agreement, and an
 * update check against a version service. onCreate injects the views with xUtils. initView then
 * fills them, wires one shared click listener and calls checkVersion. A successful checkVersion
 * response fills releaseNotes, downloadUrl, versionName, versionCode and md5. It writes
 * versionName into the new-version row only when the remote build number is higher than the
 * installed one. The click listener and showUpdateDialog read those fields, and the dialog's
 * confirm button hands the URL and md5 to UpdateService.
 */
package com.sollabex.zja.smarthomes.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.data.VersionData;
import com.sollabex.zja.smarthomes.service.UpdateService;
import com.sollabex.zja.smarthomes.util.AppUtils;
import com.sollabex.zja.smarthomes.util.ErrorCodeHelper;
import com.sollabex.zja.smarthomes.util.SslUtil;
import com.sollabex.zja.smarthomes.util.StringUtil;
import com.google.gson.Gson;
import com.superlog.SLog;

import java.io.File;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 关于界面
 */
public class AboutActivity extends AppCompatActivity {

    @ViewInject(R.id.tv_back)
    private TextView backView;

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.rl_agreement)
    private RelativeLayout agreementLayout;

    @ViewInject(R.id.tv_softName)
    private TextView softNameView;

    @ViewInject(R.id.tv_versionCode)
    private TextView versionCodeView;

    @ViewInject(R.id.tv_new_versionCode)
    private TextView newVersionCodeView;

    @ViewInject(R.id.rl_new_versionCode)
    private RelativeLayout newVersionLayout;

    @ViewInject(R.id.btn_upgrade)
    private Button upgradeButton;

    /**
     * Filled by checkVersion from a response with code 0; until then the strings are null and
     * versionCode is 0.
     */
    String type,releaseNotes, downloadUrl, versionName, md5;

    int versionCode;


    /**
     * One listener serves all four clickable views and picks its action from the clicked view's
     * id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back://返回
                    AboutActivity.this.finish();
                    break;
                case R.id.rl_agreement://使用协议
                    Intent intent = new Intent(AboutActivity.this, AgreementActivity.class);
                    AboutActivity.this.startActivity(intent);
                    break;
                case R.id.btn_upgrade://立即更新
                    // downloadUrl stays null until checkVersion succeeds, so tapping the button
                    // before that does nothing.
                    if (downloadUrl != null) {
                        showUpdateDialog();
                    }
                    break;
                case R.id.rl_new_versionCode://发现新版本
                    // The row's text is set only when a newer build was reported, so empty text
                    // means there is nothing to offer and the tap is ignored.
                    if (!StringUtil.isEmpty(newVersionCodeView.getText().toString())) {
                        // Reads the version name from the APK file at the configured download
                        // path, to see whether this release was already downloaded.
                        String apkVersionName = AppUtils.getApkVersionName(AboutActivity.this, AppConfig.getApkPath());
                        SLog.d("apkVersionName：" + apkVersionName);
                        // No file, an unreadable one, or a different version on disk: offer a
                        // fresh download.
                        if (StringUtil.isEmpty(apkVersionName) || !apkVersionName.equals(versionName)) {
                            showUpdateDialog();
                        } else {
                            String fileMd5 = AppUtils.getFileMd5(new File(AppConfig.getApkPath()));
                            // A matching version name plus an md5 equal to the server's value
                            // means the file on disk is this release, so the download is skipped
                            // and DialogUtilsActivity asks about installing it. A mismatch, such
                            // as a partly written file, falls back to a new download.
                            if (fileMd5.equals(md5)) {
                                Intent intent2 = new Intent(AboutActivity.this, DialogUtilsActivity.class);
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent2.putExtra("message", "新版本已下载，是否立即更新？");
                                intent2.putExtra("result", new File(AppConfig.getApkPath()));
                                AboutActivity.this.startActivity(intent2);
                            } else {
                                showUpdateDialog();
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Runs only after x.view().inject in onCreate, since every view it touches is an injected
     * field; it ends by starting the version check.
     */
    private void initView() {
        titleView.setText(getString(R.string.about));
        softNameView.setText(getString(R.string.app_name));
        versionCodeView.setText(AppUtils.getVersionName(this));

        backView.setOnClickListener(clickListener);
        agreementLayout.setOnClickListener(clickListener);
        upgradeButton.setOnClickListener(clickListener);
        newVersionLayout.setOnClickListener(clickListener);

        checkVersion();
    }

    /**
     * 检查版本
     */
    public void checkVersion() {
        // The query goes over HTTPS with the app's own SSLContext. If SslUtil returns null, no
        // request is sent and only a debug log line is written.
        RequestParams requestParams = new RequestParams("https://update.example/api/version/query");
        SSLContext sslContext = SslUtil.getSslContext(this);
        if (null != sslContext) {
            requestParams.setSslSocketFactory(sslContext.getSocketFactory());
            x.http().get(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (null != result) {
                        try {
                            // Only the code field is read with a plain JSONObject first. Code 0 is
                            // then mapped to VersionData by Gson, and any other code goes to
                            // ErrorCodeHelper. A parse error is caught and printed, which leaves
                            // the fields as they were.
                            int code = new JSONObject(result).getInt("code");
                            if (code == 0) {
                                VersionData versionData = new Gson().fromJson(result, VersionData.class);
                                releaseNotes = versionData.getData().getReleaseNotes();
                                downloadUrl = versionData.getData().getApp();
                                versionName = versionData.getData().getReleaseCode();
                                versionCode = versionData.getData().getReleaseNum();
                                md5 = versionData.getData().getMd5();
                                // Example: a server build number of 42 against an installed 41
                                // shows the version name; 41 or lower leaves the row empty, which
                                // also keeps its click action inactive.
                                if (versionCode > AppUtils.getVersionCode(AboutActivity.this)) {
                                    newVersionCodeView.setText(versionName);
                                }
                            } else {
                                ErrorCodeHelper.showError(AboutActivity.this, code);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    cex.printStackTrace();
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            if (AppConfig.DEBUG) {
                Log.d("ssl", "ssl error");
            }
        }
    }

    /**
     * 展示更新对话框
     */
    protected void showUpdateDialog() {
        //加载对话框布局文件
        View dialogView = View.inflate(this, R.layout.dialog_layout, null);
        //绑定控件id
        TextView tip_title = dialogView.findViewById(R.id.title);
        TextView tip_message = dialogView.findViewById(R.id.message);
        Button dialog_update = dialogView.findViewById(R.id.dialog_ensure);
        Button dialog_later = dialogView.findViewById(R.id.dialog_ensure2);
        //填充数据
        tip_title.setText(getString(R.string.new_version) + versionName);
        // Title, notes, download URL and md5 come from the last successful checkVersion. The
        // callers open this dialog only once one has succeeded.
        tip_message.setText(releaseNotes);
        dialog_update.setText(getString(R.string.update_now));
        dialog_later.setText(getString(R.string.later));
        //通过dialog工厂创建dialog对象
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // The dialog gets no title or buttons of its own; the inflated layout supplies them, and
        // their listeners are attached after show().
        final AlertDialog dialog = dialogBuilder.create();
        //将布局加载到对话框中
        dialog.setView(dialogView);
        //展示对话框
        dialog.show();
        dialog_update.setOnClickListener(new View.OnClickListener() {//立即更新
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, UpdateService.class);
                intent.putExtra("appName", getString(R.string.app_name));
                // trim() removes whitespace around the server's URL before UpdateService receives
                // the app name, URL and md5 as extras.
                intent.putExtra("url", downloadUrl.trim());
                intent.putExtra("md5", md5);
                startService(intent);
                dialog.dismiss();
            }
        });
        dialog_later.setOnClickListener(new View.OnClickListener() {//稍后再说

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //点击屏幕外取消更新
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling by touching outside or pressing back just closes the dialog without
                // starting a download.
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        //用于设置手机系统的状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Injection must come after setContentView so the annotated ids can be found in the
        // inflated layout, and before initView, which uses them.
        x.view().inject(this);
        type = getIntent().getStringExtra("type");
        initView();
    }
}
