/*
 * Shows a dialog whose text comes from the "message" extra and whose controls depend on that text.
 * The three install or update prompts show both buttons, the device upgrade message shows a
 * progress bar, and any other text shows only the confirm button. Confirm either starts the
 * package installer for the APK from the "result" extra, or for a fixed file in external storage,
 * or posts an ensure MsgEvent. Cancel posts a cancel MsgEvent. Both buttons then call
 * MyApplication's finishActivity, and the window flags let the dialog appear over the lock screen.
 */
package com.sollabex.zja.smarthomes.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.application.MyApplication;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.event.MsgEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class DialogUtilsActivity extends Activity {
    private void initView() {
        setFinishOnTouchOutside(false);
        String title=getString(R.string.attention);
        final String message=getIntent().getStringExtra("message");
        final File file=(File)getIntent().getSerializableExtra("result");
        Button ensureButton=findViewById(R.id.dialog_ensure);
        View view=findViewById(R.id.view);
        Button cancelButton=findViewById(R.id.dialog_ensure2);
        ProgressBar progressBar=findViewById(R.id.pb_progress);
        // The same message texts decide the layout here and the action in the confirm handler, so
        // a new prompt text has to be added in both places.
        if (message.equals(getString(R.string.installation))||
                message.equals("新版本已下载，是否立即安装？")||
                message.equals("新版本已下载，是否立即更新？")){
            cancelButton.setVisibility(View.VISIBLE);
        }else {
            cancelButton.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            if (message.equals(getString(R.string.device_start_ungrade))) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two of the prompts install directly through ACTION_VIEW. The third, which also
                // shows cancel, instead posts an ensure event tagged installApk for some
                // subscriber to act on.
                if (message.equals(getString(R.string.installation))||message.equals("新版本已下载，是否立即更新？")){
                    // 通过Intent安装APK文件
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    if (file!=null){
                        i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    }else {
                        // Used when no File came in the "result" extra.
                        i.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                                "/zja.apk")),"application/vnd.android.package-archive");
                    }
                    // NEW_TASK lets the installer open as a task of its own.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }else if (message.equals("新版本已下载，是否立即安装？")){
                    EventBus.getDefault().post(new MsgEvent("ensure","installApk"));
                }
                MyApplication.getInstance().finishActivity();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MsgEvent("cancel","installApk"));
                MyApplication.getInstance().finishActivity();
            }
        });
        TextView titleTv=findViewById(R.id.title);
        titleTv.setText(title);
       TextView messageTv=findViewById(R.id.message);
        messageTv.setText(message);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | //透明状态栏
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | //键盘锁屏
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |              //在屏幕锁之前显示
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |                //打开屏幕
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);                //保持屏幕
        // Registers this dialog with MyApplication so that the finishActivity calls in the button
        // handlers can close it.
        MyApplication.getInstance().addActivity(this);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the shared AppConfig.dialogShowing flag each time the dialog becomes visible.
        AppConfig.dialogShowing=false;
    }
}
