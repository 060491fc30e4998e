/*
 * Lets a user whose phone was verified earlier choose a password and create the account. register
 * checks the two inputs and posts the telephone and password. The reply comes back over EventBus
 * as a ResultEvent tagged with the request URL. onEventMainThread filters on that tag and, on
 * success, saves the phone for the login screen and moves there. The activity is subscribed only
 * between onCreate and onDestroy, so replies that arrive after it closes are not handled.
 */
package com.sollabex.zja.smarthomes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.event.ResultEvent;
import com.sollabex.zja.smarthomes.util.ErrorCodeHelper;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.sollabex.zja.smarthomes.util.net.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 注册：为验证过的手机号（extra "phone"）设置密码
 */
public class RegisterActivity extends AppCompatActivity {

    /**
     * This URL is also the tag that picks this request's replies out of all ResultEvents.
     */
    private static final String URL_REGISTER = "https://m.vendor.example/app/user/register";

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.et_password)
    private EditText passwordInput;
    @ViewInject(R.id.et_again_password)
    private EditText againInput;
    @ViewInject(R.id.btn_register)
    private Button registerButton;

    /**
     * Read once in onCreate, then sent as "telephone" and, after success, saved as "myPhone".
     */
    String phone;

    /**
     * One listener serves both the back label and the register button, which it tells apart by
     * view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.btn_register:
                    register();
                    break;
            }
        }
    };

    /**
     * Both inputs are trimmed first, so spaces at either end neither count toward the length nor
     * get sent. For example, "12345" shows pwd_less, and "123456" against "123457" shows
     * new_pwd_different. Only two equal inputs of six or more characters reach the server.
     */
    private void register() {
        String password = passwordInput.getText().toString().trim();
        String again = againInput.getText().toString().trim();
        if (password.length() < 6) {
            ToastUtil.show(this, getString(R.string.pwd_less));
        } else if (!password.equals(again)) {
            ToastUtil.show(this, getString(R.string.new_pwd_different));
        } else {
            HttpRequest.post(this, URL_REGISTER, "telephone", phone, "password", password);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        x.view().inject(this);
        // Registering here, paired with the unregister in onDestroy, keeps the subscription from
        // outliving the screen.
        EventBus.getDefault().register(this);
        phone = getIntent().getStringExtra("phone");
        titleView.setText(getString(R.string.acc_register));
        backView.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(ResultEvent event) {
        // Other requests produce ResultEvents too; only those tagged with this URL are handled
        // here.
        if (!event.getTag().equals(URL_REGISTER)) {
            return;
        }
        try {
            // A reply that is not JSON, or has no integer "code", ends in the catch with only a
            // printed trace.
            int code = new JSONObject(event.getMsg()).getInt("code");
            if (code == 0) {
                ToastUtil.show(this, getString(R.string.register_success));
                // 登录界面预填这个号码
                SpUtil.put(this, "myPhone", phone);
                startActivity(new Intent(this, LoginActivity.class));
                // Finishing takes the register screen off the back stack, so pressing back on the
                // login screen does not return here.
                finish();
            } else {
                ErrorCodeHelper.showError(this, code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
