/*
 * Collects a phone number, a device serial and free text, and uploads them as feedback.
 * submitFeedback checks the phone with PhoneValidator and requires non-empty content before
 * posting; the serial is sent as typed, even when empty. The reply comes back as a ResultEvent on
 * the EventBus, which this activity listens to between onCreate and onDestroy. Any event tagged
 * with the upload address shows success and closes the screen.
 */
package com.sollabex.zja.smarthomes.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.event.ResultEvent;
import com.sollabex.zja.smarthomes.util.PhoneValidator;
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.sollabex.zja.smarthomes.util.net.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FeedbackActivity extends AppCompatActivity {


    /**
     * Filled by x.view().inject(this) in onCreate, after setContentView.
     */
    @ViewInject(R.id.tv_back)
    private TextView backView;

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;

    @ViewInject(R.id.et_sn)
    private EditText snEdit;

    @ViewInject(R.id.et_advice)
    private EditText adviceEdit;

    @ViewInject(R.id.btn_commit)
    private Button commitButton;

    String phone;

    String content;

    String sn;


    private void initView() {
        titleView.setText(getString(R.string.feed_back));
        backView.setOnClickListener(clickListener);
        commitButton.setOnClickListener(clickListener);
    }

    //提交反馈信息
    private void submitFeedback() {
        phone = phoneEdit.getText().toString().trim();
        // Content is not trimmed, so text made only of spaces counts as non-empty. The phone and
        // serial are trimmed.
        content = adviceEdit.getText().toString();
        sn = snEdit.getText().toString().trim();
        // The phone is checked first, so an invalid phone is reported even when the content is
        // also empty.
        if (!PhoneValidator.isValidPhone(phone)){
            ToastUtil.show(this,getString(R.string.input_true_phone));
        }else if (TextUtils.isEmpty(content)){
            ToastUtil.show(this,getString(R.string.input_feed));
        }else {
            // osType is always sent as "0", and unlike the device requests no token is included.
            HttpRequest.post(this, "https://service.example/feedback/upload",
                    "sn", sn,
                    "telephone", phone,
                    "osType", "0",
                    "content", content
            );
        }

    }

    //监听点击事件
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.btn_commit:
                    submitFeedback();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Registered before any upload can start, so the reply is never missed.
        EventBus.getDefault().register(this);
        x.view().inject(this);
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(ResultEvent resultEvent){
        String tag=resultEvent.getTag();
        // Success is shown for any reply with this tag; the message body is not inspected.
        if (tag.equals("https://service.example/feedback/upload")){
            ToastUtil.show(this,getString(R.string.commit_success));
            finish();
        }
    }
}
