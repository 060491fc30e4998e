/*
 * Lets a user set a new password for the phone number passed in the "phone" extra. initView looks
 * up the views by id and wires two listeners. Clicks either close the screen or call
 * submitNewPassword, and the two checkboxes switch their fields between plain and masked input.
 * submitNewPassword requires a non-empty password and an identical confirmation before posting
 * telephone and password. The ResultEvent tagged with the findpwd address, received while
 * registered between onCreate and onDestroy, shows success and finishes.
 */
package com.sollabex.zja.smarthomes.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.event.ResultEvent;
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.sollabex.zja.smarthomes.util.net.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FindPasswordActivity extends AppCompatActivity {

    private TextView backView;
    private TextView titleView;
    private EditText newPwdEdit;
    private EditText againPwdEdit;
    private Button findButton;
    private CheckBox newPwdCheckBox;
    private CheckBox againPwdCheckBox;
    /**
     * Read from the intent in onCreate and sent as "telephone"; it is null when the extra is
     * absent.
     */
    String phone;

    //提交新密码
    private void submitNewPassword() {
        // Both entries are trimmed, so surrounding spaces never reach the server and an entry of
        // only spaces counts as empty.
        String newPwd = newPwdEdit.getText().toString().trim();
        String againPwd = againPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.show(this, getString(R.string.new_pwd_less));
        } else if (!newPwd.equals(againPwd)) {
            ToastUtil.show(this, getString(R.string.new_pwd_different));
        } else {
            HttpRequest.post(this, "https://service.example/user/findpwd",
                    "telephone", phone,
                    "password", newPwd
            );
        }

    }


    /**
     * Must run after setContentView, because findViewById searches the inflated layout.
     */
    public void initView() {
        backView = findViewById(R.id.tv_back);
        titleView = findViewById(R.id.tv_title);
        newPwdEdit = findViewById(R.id.et_new_password);
        againPwdEdit = findViewById(R.id.et_again_new_password);
        findButton = findViewById(R.id.btn_find_password);
        newPwdCheckBox = findViewById(R.id.cb_new_pwd);
        againPwdCheckBox = findViewById(R.id.cb_again_pwd);
        titleView.setText(getString(R.string.find_password));
        backView.setOnClickListener(clickListener);
        findButton.setOnClickListener(clickListener);
        newPwdCheckBox.setOnCheckedChangeListener(checkedListener);
        againPwdCheckBox.setOnCheckedChangeListener(checkedListener);
    }


    //监听点击事件
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.btn_find_password:
                    submitNewPassword();
                    break;
            }
        }
    };

    //查看密码的多选框监听方法
    CheckBox.OnCheckedChangeListener checkedListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.cb_new_pwd:
                    // Checked shows the text as typed. Unchecked restores the password variation,
                    // which masks the characters again.
                    if (isChecked) {
                        newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else {
                        newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    break;
                case R.id.cb_again_pwd:
                    if (isChecked) {
                        againPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else {
                        againPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        EventBus.getDefault().register(this);
        // The phone is read before initView but used only when the password is submitted.
        phone = getIntent().getStringExtra("phone");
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
        // The screen closes on any reply with this tag, without looking at its body.
        if (tag.equals("https://service.example/user/findpwd")){
            ToastUtil.show(this,getString(R.string.find_pwd_success));
            finish();
        }
    }
}
