/*
 * Changes a device's door password or lock password, picked by the "type" extra ("doorPwd" or
 * "lockPwd"), for the sn given in the "sn" extra. validateInput checks both fields and copies
 * their trimmed text into oldPwd and newPwd, which are then posted to one of two server URLs. For
 * the door, the screen waits for the ResultEvent, caches the new password and closes; for the
 * lock, it closes right after posting and the reply branch does nothing. Two check boxes switch
 * each field between masked and plain display.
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
import com.sollabex.zja.smarthomes.util.ErrorCodeHelper;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.sollabex.zja.smarthomes.util.net.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 修改设备密码
 */

public class ChangeDevicePwdActivity extends AppCompatActivity {

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.et_old_pwd)
    private EditText oldPwdEdit;
    @ViewInject(R.id.et_new_pwd)
    private EditText newPwdEdit;
    @ViewInject(R.id.btn_commit)
    private Button commitButton;
    @ViewInject(R.id.cb_old)
    private CheckBox oldCheckBox;
    @ViewInject(R.id.cb_new)
    private CheckBox newCheckBox;
    /**
     * Any value other than the two known types leaves the title unset and makes validateInput
     * return false, so commit does nothing.
     */
    String pwdType;
    /**
     * Written only by validateInput; the door reply handler caches newPwd, so it must still hold
     * the value that was posted.
     */
    String oldPwd,newPwd;
    /**
     * The "pwd" extra, used only to prefill the old door password.
     */
    String devicePwd;
    String deviceSn;

    private void initViews(){
        if(pwdType.equals("doorPwd")){
            titleView.setText(getString(R.string.door_pwd));
            oldPwdEdit.setHint(getString(R.string.input_door_pwd));
            newPwdEdit.setHint(getString(R.string.input_new_door_pwd));
            // Only the door type is prefilled; for the lock, the user types the old password.
            oldPwdEdit.setText(devicePwd);
        }
        else if(pwdType.equals("lockPwd")){
            titleView.setText(getString(R.string.lock_pwd));
            oldPwdEdit.setHint(getString(R.string.input_unlock_pwd));
            newPwdEdit.setHint(getString(R.string.input_new_unlock_pwd));
        }
        backView.setOnClickListener(clickListener);
        commitButton.setOnClickListener(clickListener);
        oldCheckBox.setOnCheckedChangeListener(checkListener);
        newCheckBox.setOnCheckedChangeListener(checkListener);
    }
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId()){
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.btn_commit:
                    // Nothing is posted unless validation passes; validation shows its own toast
                    // on failure.
                    if(validateInput()){
                        if(pwdType.equals("doorPwd")){
                            String tag = "https://m.smarthome.example/api/device/moddevpwd";
                            HttpRequest.post(ChangeDevicePwdActivity.this,tag,"sn",deviceSn,"oldPwd",oldPwd,"newPwd",newPwd,"token",SpUtil.getString(ChangeDevicePwdActivity.this,"token",""));
                       }else if(pwdType.equals("lockPwd")){
                            String tag = "https://m.smarthome.example/api/device/modlockpwd";
                            HttpRequest.post(ChangeDevicePwdActivity.this,tag,"sn",deviceSn,"oldPwd",oldPwd,"newPwd",newPwd,"token",SpUtil.getString(ChangeDevicePwdActivity.this,"token",""));
                            // Closes without waiting for the reply, so no success or failure toast
                            // is shown for the lock.
                            finish();
                        }
                    }
                    break;
            }
        }
    };
    CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            switch (buttonView.getId()){
                case R.id.cb_old:
                    if(isChecked){
                        // Checked shows the text in plain form. Unchecked restores the password input type.
                        oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    }else{
                        oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    break;
                case R.id.cb_new:
                    if(isChecked){
                        newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    }else{
                        newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    break;
            }
        }
    };
    /**
     * Door: the old password must be non-empty and the new one at least 8 characters after trimming.
     * Lock: the old and new passwords must both be exactly 8 characters.
     */
    private boolean validateInput(){
        // Both values are trimmed first, so " 1234567 " counts as 7 characters.
        oldPwd = oldPwdEdit.getText().toString().trim();
        newPwd = newPwdEdit.getText().toString().trim();
        if(pwdType.equals("doorPwd")){
            if(TextUtils.isEmpty(oldPwd)){
                ToastUtil.show(this,getString(R.string.input_door_pwd));
                return false;
            }else if(newPwd.length()<8){
                ToastUtil.show(this,getString(R.string.pwd_less8));
                return false;
            }
            return true;
        }else if(pwdType.equals("lockPwd")){
            // Exactly 8: "12345678" passes, while "1234567" and "123456789" fail with the same
            // toast.
            if(oldPwd.length()!=8){
                ToastUtil.show(this,getString(R.string.lock_pwd8));
                return false;
            }else if(newPwd.length()!=8){
                ToastUtil.show(this,getString(R.string.lock_pwd8));
                return false;
            }
            return true;
        }
        // An unknown type fails silently, with no toast.
        return false;
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_devicepwd);
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        x.view().inject(this);
        // Registered before any request is posted so that the door reply can reach this screen.
        EventBus.getDefault().register(this);
        deviceSn = getIntent().getStringExtra("sn");
        devicePwd = getIntent().getStringExtra("pwd");
        pwdType = getIntent().getStringExtra("type");
        initViews();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe
    public void onEventMainThread(ResultEvent event) {
        String result = event.getMsg();
        String tag = event.getTag();
        if(tag.equals("https://m.smarthome.example/api/device/moddevpwd")){
            // When the reply is not accepted, the screen stays open and no password is cached.
            if (!ErrorCodeHelper.accepted(this, result)) {
                return;
            }
            ToastUtil.show(ChangeDevicePwdActivity.this,getString(R.string.change_success));
            // Caches the new door password under "doorPwd" plus the sn, e.g. sn "zt01" gives key
            // "doorPwdzt01". Only a reply with code 0 counts as success.
            SpUtil.put(this,"doorPwd"+deviceSn,newPwd);
            // Closes only after the new password has been cached.
            finish();
        }else if(tag.equals("https://m.smarthome.example/api/device/modlockpwd")){

        }
    }
}
