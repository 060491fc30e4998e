/*
 * Lets a logged-in user change the account password through three text fields. Each field has a
 * checkbox that switches it between masked and plain text. A button validates the input locally,
 * then posts the old and new password with the stored token. checkInput also fills the oldPassword
 * and newPassword fields that the click handler sends, so it must run just before the post. When
 * an event tagged with the same URL arrives, onEventMainThread clears the login info, opens the
 * splash screen and calls exitApp.
 */
package com.sollabex.zja.smarthomes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.application.MyApplication;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.event.ResultEvent;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.sollabex.zja.smarthomes.util.net.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChangePwdActivity extends AppCompatActivity {

    @ViewInject(R.id.tv_back)
    private TextView tvBack;
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.et_old_password)
    private EditText etOldPassword;
    @ViewInject(R.id.et_new_password)
    private EditText etNewPassword;
    @ViewInject(R.id.et_again_new_password)
    private EditText etAgainNewPassword;
    @ViewInject(R.id.btn_change_pwd)
    private Button btnChangePwd;
    @ViewInject(R.id.cb_old_pwd)
    private CheckBox cbOldPwd;
    @ViewInject(R.id.cb_new_pwd)
    private CheckBox cbNewPwd;
    @ViewInject(R.id.cb_again_pwd)
    private CheckBox cbAgainPwd;
    /**
     * Filled by checkInput on each press of the change button. The click handler reads oldPassword
     * and newPassword right afterwards, so the values posted are the ones just validated.
     */
    String oldPassword;
    String newPassword;
    String againPassword;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.btn_change_pwd:
                    if(checkInput()){
                        // The token is read from shared preferences with an empty default.
                        // onEventMainThread picks out the reply by comparing the event tag with
                        // this exact URL string, so the two strings must be changed together.
                        HttpRequest.post(ChangePwdActivity.this, "https://m.smarthome.example/cxqj/user/editpwd", "oldPassword", oldPassword,"newPassword",newPassword,"token", SpUtil.getString(ChangePwdActivity.this,"token",""));
                    }
                    break;
            }
        }
    };
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()){
                // In each case a checked box uses the plain text class so the characters show. An
                // unchecked box adds the password variation so they are masked again.
                case R.id.cb_old_pwd:
                    if(isChecked){
                        etOldPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    }else {
                        etOldPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    }
                    break;
                case R.id.cb_new_pwd:
                    if(isChecked){
                        etNewPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    }else {
                        etNewPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    }
                    break;
                case R.id.cb_again_pwd:
                    if(isChecked){
                        etAgainNewPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    }else {
                        etAgainNewPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    }
                    break;
            }
        }
    };
    private void initView(){
        tvBack.setOnClickListener(clickListener);
        btnChangePwd.setOnClickListener(clickListener);
        tvTitle.setText(getString(R.string.change_pwd));
        cbOldPwd.setOnCheckedChangeListener(checkedChangeListener);
        cbNewPwd.setOnCheckedChangeListener(checkedChangeListener);
        cbAgainPwd.setOnCheckedChangeListener(checkedChangeListener);
    }
    /**
     * Runs the checks in order and toasts only the first failure: old password under 6 characters,
     * then new password under 6, then new and repeated passwords differing. For example, old
     * "abc123", new "qwerty" and repeat "qwertz" pass both length checks but fail on equality. An
     * empty field has length 0 and fails its length check. The repeated password is only compared
     * and is never sent.
     */
    private boolean checkInput() {
        boolean ret = false;
        oldPassword = etOldPassword.getText().toString();
        newPassword = etNewPassword.getText().toString();
        againPassword = etAgainNewPassword.getText().toString();
        if(oldPassword.length()<6){
            ToastUtil.show(this,getString(R.string.old_pwd_error));
        }else if(newPassword.length()<6){
            ToastUtil.show(this,getString(R.string.new_pwd_less));
        }else if(!newPassword.equals(againPassword)){
            ToastUtil.show(this,getString(R.string.new_pwd_different));
        }else {
            ret=true;
        }
        return ret;
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Registered with the application before it can receive the success event, so the exitApp
        // call in the handler applies to it too.
        MyApplication.getInstance().addActivity(this);
        EventBus.getDefault().register(this);
        // xUtils fills the @ViewInject fields here. initView must come after this because it uses
        // those fields.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe
    public void onEventMainThread(ResultEvent event){
        // 1.修改登录用户密码
        if(event.getTag().equals("https://m.smarthome.example/cxqj/user/editpwd")){
            ToastUtil.show(this,getString(R.string.change_pwd_success));
            // Login info is cleared before SplashActivity is started, so the next session begins
            // without the old credentials. exitApp is called after the splash screen has been
            // requested.
            AppConfig.clearLoginInfo(this);
            startActivity(new Intent(this,SplashActivity.class));
            MyApplication.getInstance().exitApp();
        }
    }
}
