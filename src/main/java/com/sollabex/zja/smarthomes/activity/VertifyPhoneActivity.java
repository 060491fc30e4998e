/*
 * Collects and checks a phone number before SMS verification, with the type extra read in onCreate
 * choosing the behaviour. initViews sets the title and hint for that type; for "exception" it also
 * prefills the number and keeps the credentials to forward. submitPhone validates the input. For
 * registration it asks the server whether the number is new, and for "exception" the number must
 * match the one passed in. Otherwise it hands the number, the type and any credentials to
 * VertifyCodeActivity and closes this screen.
 */
package com.sollabex.zja.smarthomes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.util.CountryUtil;
import com.sollabex.zja.smarthomes.util.PhoneValidator;
import com.sollabex.zja.smarthomes.util.SslUtil;
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.sollabex.zja.smarthomes.util.StringUtil;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @description 验证手机号码
 */
public class VertifyPhoneActivity extends AppCompatActivity {

    /**
     * Filled by x.view().inject in onCreate, so initViews has to run after that call.
     */
    @ViewInject(R.id.tv_back)
    private TextView backView;

    @ViewInject(R.id.et_phone)
    private EditText phoneInput;

    @ViewInject(R.id.btn_next)
    private Button nextButton;
    
    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.tv_countryCode)
    private TextView countryCodeView;

    /**
     * Set from the intent in onCreate before initViews, and forwarded unchanged to the code
     * screen.
     */
    String type;
    /**
     * Set only for "exception"; submitPhone compares the typed number against it.
     */
    String phone;
    String password;
    //手机品牌
    int phoneBrand;
    //不同手机的标识符
    String pushId;
    
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_next:
                    submitPhone();
                    break;
                case R.id.tv_back:
                    finish();
                    break;
            }
        }
    };

    /** 初始化信息 */
    private void initViews() {
        // An empty country code falls back to "86", the same default the code screen uses.
        String countryCode = CountryUtil.getCountryCode(this);
        if (StringUtil.isEmpty(countryCode)) {
            countryCode = "86";
        }
        countryCodeView.setText("+" + countryCode);
        //根据传来的类型进行不同的操作
        if (type != null) {
            if (type.equals("changePhone")) {
                titleView.setText(getString(R.string.vertify_old_phone));
                phoneInput.setHint(getString(R.string.input_old_phone));
            } else if (type.equals("changePhoneAgain")) {
                titleView.setText(getString(R.string.vertify_new_phone));
                phoneInput.setHint(getString(R.string.input_new_phone));
            }else if(type.equals("exception")){//异地登录验证手机号
                // These extras are read only in this branch. For other types the fields stay null
                // or 0, and openVertifyCode does not forward them.
                phone = getIntent().getStringExtra("phone");
                password = getIntent().getStringExtra("password");
                //不同设备的推送标识符
                pushId = getIntent().getStringExtra("pushId");
                //手机品牌
                phoneBrand = getIntent().getIntExtra("phoneBrand",0);
                titleView.setText(getString(R.string.fill_phone));
                phoneInput.setText(phone);
            } else {
                titleView.setText(getString(R.string.fill_phone));
            }
        } else {
            titleView.setText(getString(R.string.fill_phone));
        }
        backView.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }

    /** 跳到验证码界面 */
    private void openVertifyCode(String phone){
        Intent intent = new Intent(this, VertifyCodeActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("type", type);
        // Credentials are forwarded only for "exception", whose code screen repeats the sign-in
        // once the code is verified.
        if("exception".equals(type)){
            intent.putExtra("password",password);
            intent.putExtra("pushId", pushId);
            intent.putExtra("phoneBrand",phoneBrand);
        }
        startActivity(intent);
        // Because this screen finishes, Back from the code screen does not return here.
        finish();
    }

    private void submitPhone() {
        // This local phone shadows the field; this.phone is the number passed in for "exception".
        String phone = phoneInput.getText().toString().trim();
        if (!PhoneValidator.isValidPhone(phone)) {
            ToastUtil.show(this, getString(R.string.input_true_phone));
        } else {
            if ("register".equals(type)) {//注册流程需要验证是否已经注册过
                checkRegistered(phone);
            } else if("exception".equals(type)){//异地登录需要验证手机号码
                // A valid number that differs from the passed-in one gets the same invalid-number
                // toast as a malformed one.
                if(phone.equals(this.phone)){
                    openVertifyCode(phone);
                }else {
                    ToastUtil.show(this, getString(R.string.input_true_phone));
                }
            }else {
                // Every other type, including null, goes straight to the code screen without a
                // server check.
                openVertifyCode(phone);
            }
        }
    }

    /** 验证是否注册过 */
    private void checkRegistered(final String telephone) {
        RequestParams params = new RequestParams("https://m.vendor.example/app/user/queryuser");
        params.addBodyParameter("telephone", telephone);
        // With no SSL context no request is sent and only a debug log is written, so the user
        // stays on this screen.
        final SSLContext sslContext = SslUtil.getSslContext(this);
        if (sslContext != null) {
            //获得SSLSocketFactory对象
            params.setSslSocketFactory(sslContext.getSocketFactory());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        int code = obj.getInt("code");
                        // 104 means the number is unused, so verification goes ahead. 101 shows
                        // the already-registered toast, and any other code does nothing.
                        if (code == 104) {
                            openVertifyCode(telephone);
                        } else if (code == 101) {
                            ToastUtil.show(VertifyPhoneActivity.this, getString(R.string.have_register));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    // A failed or cancelled check still opens the code screen, so registration
                    // continues without the server's answer.
                    openVertifyCode(telephone);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    cex.printStackTrace();
                    openVertifyCode(telephone);
                }

                @Override
                public void onFinished() {

                }
            });
        }else{
            if (AppConfig.DEBUG){
                Log.d("ssl","ssl error");
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vertify_phone);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //注解inject
        x.view().inject(this);
        // Read before initViews, which branches on it.
        type = getIntent().getStringExtra("type");
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only updates getIntent; type and the other fields are not refreshed from the new intent.
        setIntent(intent);
    }
}
