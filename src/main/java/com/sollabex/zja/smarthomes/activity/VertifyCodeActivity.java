/*
 * Runs the SMS code step for registration, password recovery, phone change and sign-in from
 * another device; the type extra picks the path. onCreate starts a resend countdown and asks
 * SMSSDK to send a code. SMSSDK results reach resultHandler as Messages from the EventHandler made
 * in registerSmsHandler. When the code checks out, resultHandler opens the next screen or posts a
 * server request. Server replies arrive as ResultEvents in onEventMainThread. On the sign-in path
 * the login reply starts parallel device and user-info requests, and user info is held back until
 * the devices are saved.
 */
package com.sollabex.zja.smarthomes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.application.MyApplication;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.data.LoginData;
import com.sollabex.zja.smarthomes.data.UserInfoData;
import com.sollabex.zja.smarthomes.event.ResultEvent;
import com.sollabex.zja.smarthomes.util.AppUtils;
import com.sollabex.zja.smarthomes.util.CountryUtil;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.StringUtil;
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.sollabex.zja.smarthomes.util.net.HttpRequest;
import com.google.gson.Gson;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 注册时做的验证码
 */
public class VertifyCodeActivity extends AppCompatActivity {

    private TextView backView;
    private TextView titleView;
    private TextView descView;
    private EditText codeInput;
    private Button getCodeButton;
    private Button nextButton;
    
    /**
     * phone and type come from the launching intent in onCreate. password, pushId and phoneBrand
     * are set only when type is "exception".
     */
    private String phone;
    String type,pushId,password;
    int phoneBrand;
    /**
     * Read once in onCreate and sent only with the repeated sign-in request.
     */
    String imei;
    Gson gson;
    /**
     * Set in initViews, falling back to "86" when CountryUtil returns nothing. It is used both for
     * sending and for submitting the code.
     */
    String countryCode;
    
    //用来保存对应的设备信息
    private DeviceData deviceData;
    private ArrayList<DeviceData.DeviceList> devices;
    private DeviceData.DeviceList device;
    private LoginData loginData;
    private UserInfoData userInfo;
    private ResultEvent userInfoEvent;//user info that came before the devices

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String code;
            switch (v.getId()) {
                case R.id.btn_next:
                    // An empty code only shows a prompt. Otherwise the outcome arrives later in
                    // resultHandler as EVENT_SUBMIT_VERIFICATION_CODE.
                    code = codeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        ToastUtil.show(VertifyCodeActivity.this, getString(R.string.input_code));
                    } else {
                        SMSSDK.submitVerificationCode(countryCode,phone,code);
                        ToastUtil.show(VertifyCodeActivity.this, getString(R.string.check_code));
                    }
                    break;
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.btn_getCode:
                    // Removing the pending tick first keeps a single countdown chain running, so
                    // repeated taps cannot speed it up. If ticks remain it resumes from the
                    // current value; at 0 it restarts from 100.
                    timerHandler.removeCallbacks(countdownTask);
                    if (countdown > 0) {
                        timerHandler.postDelayed(countdownTask,1000);
                    }else {//重新开启倒计时
                       countdown = 100;
                        timerHandler.postDelayed(countdownTask,1000);
                    }
                    //请求验证码
                    SMSSDK.getVerificationCode(countryCode,phone);
                    break;
            }
        }
    };

    //倒计时
    private static int countdown = 100;

    //验证码回调，当发送验证码和验证码发送成功时，回调此Handler；
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 holds the SMSSDK event, arg2 the result and obj the data, as packed in
            // registerSmsHandler.
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            if (result == SMSSDK.RESULT_COMPLETE) {
                System.out.println("--------result"+event);
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    // 处理验证码验证通过的结果，验证成功进入下一个界面
                    Intent intent = new Intent();
                    // type decides the next step, and a null or unmatched type does nothing after
                    // a verified code. "exception" repeats the sign-in with smsValidate "1" and
                    // the credentials forwarded from VertifyPhoneActivity. Its reply then goes to
                    // handleLogin.
                    if ("register".equals(type)) {//注册流程
                        intent.setClass(VertifyCodeActivity.this, RegisterActivity.class);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                        VertifyCodeActivity.this.finish();
                    } else if ("findPassword".equals(type)) {//找回密码
                        intent.setClass(VertifyCodeActivity.this, FindPasswordActivity.class);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                        VertifyCodeActivity.this.finish();
                    } else if ("changePhone".equals(type)) {//修改手机号码
                        intent.setClass(VertifyCodeActivity.this, VertifyPhoneActivity.class);
                        intent.putExtra("phone", phone);
                        // VertifyPhoneActivity then asks for the new number, whose own
                        // verification comes back here with type "changePhoneAgain".
                        intent.putExtra("type", "changePhoneAgain");
                        startActivity(intent);
                        VertifyCodeActivity.this.finish();
                    } else if ("changePhoneAgain".equals(type)) {//完善手机号
                        // Sends the verified number with the stored token. The reply, tagged with
                        // this URL, makes onEventMainThread sign the user out.
                        HttpRequest.post(VertifyCodeActivity.this,"https://m.vendor.example/app/user/improveinfo", "telephone",
                                phone, "token",
                                SpUtil.getString(VertifyCodeActivity.this,"token", ""));
                    }else if("exception".equals(type)){
                        //异地登录验证验证码
                        HttpRequest.post(VertifyCodeActivity.this, "https://m.vendor.example/app/user/signin", "username",
                                phone, "password", password, "imei", imei,
                                "pushId", pushId, "osType", "0", "phoneBrand", phoneBrand + "",
                                "smsValidate","1");
                    }
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    ToastUtil.show(VertifyCodeActivity.this, getString(R.string.code_sended));
                }
            } else if (result == SMSSDK.RESULT_ERROR) {
                // On failure only the toast text depends on the event. For any other event obj is
                // cast to Throwable and printed.
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE)
                    Toast.makeText(VertifyCodeActivity.this,getString(R.string.code_fail), Toast.LENGTH_SHORT).show();
                else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE)
                    Toast.makeText(VertifyCodeActivity.this,getString(R.string.code_error), Toast.LENGTH_SHORT).show();
                else {
                    ((Throwable) data).printStackTrace();
                    Toast.makeText(VertifyCodeActivity.this,getString(R.string.code_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Created with the no-argument constructor while the activity is being built, so countdown
     * ticks run on the UI thread and may update getCodeButton.
     */
    Handler timerHandler = new Handler();

    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // countdown is static, so its value outlives this activity instance. Each tick
            // subtracts one and reschedules itself a second later while the value stays positive.
            // From 100 the button first shows 99 followed by the resend text. The tick that
            // reaches 0 re-enables the button with the send-again text and stops the chain.
            countdown--;
            if (countdown > 0) {
                getCodeButton.setText(countdown + getString(R.string.resend));
                getCodeButton.setTextColor(getResources().getColor(R.color.gray));
                getCodeButton.setEnabled(false);
                timerHandler.postDelayed(this,1000);
            } else {
                getCodeButton.setText(getString(R.string.send_again));
                getCodeButton.setTextColor(getResources().getColor(R.color.theme_color));
                getCodeButton.setEnabled(true);
            }
        }
    };

    /** 将设备信息保存进xml文件 */
    private void saveDevices(String devicesString){
        // Requires the parsed data list to be non-null. The list size is saved even when no device
        // matches below.
        deviceData = gson.fromJson(devicesString,DeviceData.class);
        devices = deviceData.getData();
        SpUtil.put(this,"deviceSize",devices.size());
        for(int i=0;i<devices.size();i++){
            // Only the first device whose sn starts with "zt" is saved under "device". With no
            // match, that key keeps whatever was stored earlier.
            if(devices.get(i).getSn().startsWith("zt")){
                device = devices.get(i);
                SpUtil.put(this,"device",device);
                break;
            }
        }
    }
    
    /** 处理登录信息 */
    private void handleLogin(String result,String phone) {
        try {
            JSONObject obj = new JSONObject(result);
            // Only code 0 continues. Any other code, or a reply that will not parse, ends the
            // sign-in here with no message shown.
            int code = obj.getInt("code");
            if (code == 0) {
                // The token is stored before the device request, because that request reads it
                // back from preferences; the user-info request uses it directly. The two replies
                // may reach onEventMainThread in either order.
                loginData = gson.fromJson(result, LoginData.class);
                //将token保存进xml文件
                SpUtil.put(this,"token",loginData.getData().getToken());
                //根据自己的token获取对应的设备信息
                HttpRequest.post(this, "https://m.vendor.example/app/binding/getbinddev","token",SpUtil.getString(VertifyCodeActivity.this,"token",""));
                //获取自己的个人信息
                HttpRequest.post(this, "https://m.vendor.example/app/user/getinfo","token",loginData.getData().getToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /** 注册发送验证码接口 */
    private void registerSmsHandler(){
        try {
            // Each callback is forwarded as a Message to resultHandler, so the UI work runs on
            // that handler's thread rather than on the thread calling afterEvent.
            EventHandler eh = new EventHandler() {
                @Override
                public void afterEvent(int event, int result, Object data) {
                    super.afterEvent(event, result, data);
                    Message msg = new Message();
                    msg.arg1 = event;
                    msg.arg2 = result;
                    msg.obj = data;
                    resultHandler.sendMessage(msg);
                }
            };
            // Registered before onCreate first calls getVerificationCode, so the send result is
            // caught. onDestroy removes it with unregisterAllEventHandler.
            SMSSDK.registerEventHandler(eh);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /** 初始化信息 */
    private void initViews() {
        countryCode = CountryUtil.getCountryCode(this);
        if (StringUtil.isEmpty(countryCode)) {
            countryCode = "86";
        }
        backView = findViewById(R.id.tv_back);
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_desc);
        codeInput = findViewById(R.id.et_code);
        getCodeButton = findViewById(R.id.btn_getCode);
        nextButton = findViewById(R.id.btn_next);
        // Shows the target as +country-phone in a highlighted font between two string resources.
        // phone must already be read from the intent, which onCreate does before calling this.
        descView.setText(Html.fromHtml(getString(R.string.we)+"<font color='#5c9eff'>+"+countryCode+"-"+ phone +"</font>"+getString(R.string.send_code)));
        titleView.setText(getString(R.string.fill_code));
        backView.setOnClickListener(clickListener);
        getCodeButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vertify_code);
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Registered before any request is posted so every reply reaches onEventMainThread.
        EventBus.getDefault().register(this);
        //获取手机IMEI号码
        imei = AppUtils.getImei(this);
        gson = new Gson();
        //获取手机号码和操作类型
        phone = getIntent().getStringExtra("phone");
        type = getIntent().getStringExtra("type");
        if(type!=null&&!StringUtil.isEmpty("type")){
            if(type.equals("exception")){
                password = getIntent().getStringExtra("password");
                //不同设备的推送标识符
                pushId = getIntent().getStringExtra("pushId");
                //手机品牌
                phoneBrand = getIntent().getIntExtra("phoneBrand",0);
            }
        }
        // Both calls must precede the countdown and the first code request. The request's result
        // needs the SMS handler, and the first tick writes to getCodeButton.
        registerSmsHandler();
        initViews();
        // Because countdown is static, a new screen continues a countdown left by an earlier
        // instance, for example from 40. It restarts at 100 only when the old countdown had
        // reached 0.
        if (countdown > 0) {
            timerHandler.postDelayed(countdownTask,1000);
        }else {
            countdown = 100;
            timerHandler.postDelayed(countdownTask,1000);
        }
        //请求验证码
        SMSSDK.getVerificationCode(countryCode, phone);

    }

    @Override
    protected void onDestroy() {
        // Removes every SMSSDK handler, not just the one this activity registered. Removing the
        // tick next stops the chain touching this button; countdown keeps its value.
        SMSSDK.unregisterAllEventHandler();
        timerHandler.removeCallbacks(countdownTask);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(ResultEvent event) {
        String result = event.getMsg();
        String tag = event.getTag();
        // Shows success whatever the reply body holds, clears the login data, starts
        // SplashActivity and exits the app.
        if (tag.equals("https://m.vendor.example/app/user/improveinfo")) {
            //完善信息
            ToastUtil.show(this, getString(R.string.change_success));
            AppConfig.clearLoginInfo(this);
            startActivity(new Intent(this, SplashActivity.class));
            MyApplication.getInstance().exitApp();
        }else if(tag.equals("https://m.vendor.example/app/user/signin")){
            //登录
            handleLogin(result,phone);
        }else if(tag.equals("https://m.vendor.example/app/binding/getbinddev")){
            // The raw reply is stored before it is parsed. Once deviceData is set, a user-info
            // event held back earlier is replayed, so the login can finish.
            SpUtil.put(this,"deviceData",result);
            saveDevices(result);
            if (userInfoEvent != null) {
                onEventMainThread(userInfoEvent);
            }
        }else if(tag.equals("https://m.vendor.example/app/user/getinfo")){
            // The two requests run in parallel: the user info waits for the devices.
            if (deviceData == null) {
                userInfoEvent = event;
                return;
            }
            // Assumes the reply carries data. Telephone and icon are stored separately as well as
            // the whole JSON.
            userInfo = gson.fromJson(result, UserInfoData.class);
            SpUtil.put(this, "myPhone", userInfo.getData().getTelephone());
            SpUtil.put(this, "myIcon", userInfo.getData().getIcon());
            // Next, phone must be at least 11 characters with digits in positions 8 to 11, which
            // become the push alias sequence number. For 13812345678 that sequence is 5678. Push
            // silence then covers 0:00 to 23:59.
            SpUtil.put(this, "userInfoData", result);
            //设置推送的别名
            JPushInterface.setAlias(this, Integer.parseInt(phone.substring(7, 11)), phone);
            //设置静止推送时间
            JPushInterface.setSilenceTime(this, 0, 0, 23, 59);
            MiPushClient.setUserAccount(this, phone, null);
            // isLogin is set only after the token, devices and user info are stored; then
            // MainActivity replaces this screen.
            SpUtil.put(this, "isLogin", true);
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current. The extras were read in onCreate and are not read again here.
        setIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs whenever the screen is left, including when a verified code opens the next screen.
        nextButton.setClickable(true);
    }
}
