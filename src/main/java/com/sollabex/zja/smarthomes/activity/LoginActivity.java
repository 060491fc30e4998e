/*
 * Signs a user in by checking the phone and password fields, posting them with the device IMEI, a
 * push id and a brand code, and showing a progress dialog. Responses come back as EventBus
 * ResultEvents, which are routed by their tag: a sign-in code of 0 triggers two parallel requests
 * for the bound devices and the user info. Because the user info is processed only after the
 * devices have been parsed, an early user-info event is held in userInfoEvent and replayed once
 * the devices arrive. The results are stored through SpUtil, push aliases are registered, and the
 * main screen opens. Five quick taps on the logo open NoLoginActivity, and two back presses within
 * 1.5 s exit the app.
 */
package com.sollabex.zja.smarthomes.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.application.MyApplication;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.data.LoginData;
import com.sollabex.zja.smarthomes.data.UserInfoData;
import com.sollabex.zja.smarthomes.event.ResultEvent;
import com.sollabex.zja.smarthomes.util.net.HttpRequest;
import com.sollabex.zja.smarthomes.util.AppUtils;
import com.sollabex.zja.smarthomes.util.ErrorCodeHelper;
import com.sollabex.zja.smarthomes.util.PhoneValidator;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.StringUtil;
import com.talririo.entity.jniCall.JFGResult;
import com.google.gson.Gson;
import com.superlog.SLog;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LoginActivity extends AppCompatActivity
{
    @ViewInject(R.id.iv_logo)
    private ImageView logoImage;//图标
    @ViewInject(R.id.phoneLayout)
    private TextInputLayout phoneLayout;
    @ViewInject(R.id.passwordLayout)
    private TextInputLayout passwordLayout;
    @ViewInject(R.id.et_phone)
    private EditText phoneInput;//电话输入
    @ViewInject(R.id.et_password)
    private EditText passwordInput;//密码输入
    @ViewInject(R.id.btn_login)
    private Button loginButton;//登录按钮
    @ViewInject(R.id.tv_register)
    private TextView registerText;//注册文本
    @ViewInject(R.id.tv_find_password)
    private TextView findPasswordText;//找回密码文本
    @ViewInject(R.id.iv_delete)
    private ImageView clearPhoneButton;//删除按钮
    @ViewInject(R.id.cb_check)
    private CheckBox showPasswordCheck;//显示密码
    private DeviceData deviceData;//绑定的设备
    private ArrayList<DeviceData.DeviceList> deviceList;//设备列表
    /**
     * Holds the first bound device whose serial starts with "zt", and stays null when there is
     * none.
     */
    private DeviceData.DeviceList ztDevice;//以zt开头的设备
    private LoginData loginData;
    private UserInfoData userInfo;//用户数据
    /**
     * Set only when the user-info response comes before the device list; the device handler
     * replays it.
     */
    private ResultEvent userInfoEvent;//user info that came before the devices
    String imei;
    /**
     * Starts at 1 because the tap that opens a new window counts as the first of five.
     */
    int secretTapCount = 1;//图标连续点击次数
    long lastTapTime = 0;//上次点击时间
    MyApplication app;
    Gson gson;
    /**
     * Static and recreated by each login attempt; the login and user-info handlers dismiss it.
     */
    public static ProgressDialog loadingDialog;//进度框
    String phone;
    String password;
    /**
     * Filled in by attemptLogin, either from the stored value or from JPush depending on the
     * brand, and set to the text "null" when empty, so the server always receives a value.
     */
    String pushId = "";//推送的id
    /**
     * 0 for most brands, 2 or 3 for the two brands handled by name in attemptLogin; the value is
     * sent with the sign-in request and passed to VertifyCodeActivity.
     */
    int phoneBrand = 0;//手机品牌
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                // lastTapTime is reset only when a new window starts, so all five taps must come
                // within 1500 ms of the first one: for example, taps at 0, 300, 600, 900 and 1200
                // ms bring the count from 1 to 5. Setting lastTapTime to 0 afterwards makes the
                // next tap start a new count.
                case R.id.iv_logo:
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - lastTapTime > 1500)
                    {
                        secretTapCount = 1;
                        lastTapTime = System.currentTimeMillis();
                    } else
                    {
                        secretTapCount++;
                        if (secretTapCount >= 5)
                        {
                            Intent intent = new Intent(LoginActivity.this, NoLoginActivity.class);
                            startActivity(intent);
                            lastTapTime = 0;
                        }
                    }

                    break;
                case R.id.iv_delete:
                    phoneInput.setText("");
                    break;
                case R.id.btn_login:
                    attemptLogin();//登录
                    break;
                case R.id.tv_register:
                    Intent intent = new Intent(LoginActivity.this, VertifyPhoneActivity.class);
                    intent.putExtra("type", "register");
                    startActivity(intent);
                    break;
                case R.id.tv_find_password:
                    intent = new Intent(LoginActivity.this, VertifyPhoneActivity.class);
                    intent.putExtra("type", "findPassword");
                    startActivity(intent);
                    break;
            }

        }
    };
    /**
     * 上次按返回键的时间
     */
    private long lastBackTime = 0;

    /**
     * 解析设备列表
     *
     * @param rawText
     */
    private void parseDeviceList(String rawText)
    {
        // Saves the device count, then stores the first device whose serial starts with "zt"; the
        // break stops at that first match, and when nothing matches no device is stored.
        deviceData = gson.fromJson(rawText, DeviceData.class);
        deviceList = deviceData.getData();
        //记录用户设备数量
        SpUtil.put(this, "deviceSize", deviceList.size());

        //遍历设备，找以zt开头的设备
        for (int i = 0; i < deviceList.size(); i++)
        {

            if (deviceList.get(i).getSn().startsWith("zt"))
            {
                //记录设备
                ztDevice = deviceList.get(i);
                SpUtil.put(this, "device", ztDevice);
                break;
            }
        }
    }

    /**
     * 登录后
     *
     * @param rawText
     * @param myPhone
     */
    private void handleLoginResult(String rawText, String myPhone)
    {
        try
        {
            // A response that is not JSON or has no integer code lands in the catch, which closes
            // the loading dialog and shows a request failure.
            JSONObject jsonObject = new JSONObject(rawText);
            // 0 triggers the two follow-up requests and 109 opens the verification dialog. Any
            // other code (a wrong password, for example) is told, and the loading dialog closes.
            int resultCode = jsonObject.getInt("code");

            if (resultCode == 0)
            {
                //解析用户信息
                loginData = gson.fromJson(rawText, LoginData.class);
                //记录用户信息
                SpUtil.put(this, "token", loginData.getData().getToken());
                //获取绑定信息
                HttpRequest.post(this, "https://m.smarthome.example/api/binding/getbinddev", "token", SpUtil.getString(this, "token", ""));
                //获取用户信息
                HttpRequest.post(this, "https://m.smarthome.example/api/user/getinfo", "token", loginData.getData().getToken());
            } else if (resultCode == 109)
            {
                showAccountErrorDialog(myPhone);
                if (loadingDialog.isShowing())
                {
                    LoginActivity.loadingDialog.dismiss();
                }
            } else
            {
                LoginActivity.loadingDialog.dismiss();
                ErrorCodeHelper.showError(this, resultCode);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            LoginActivity.loadingDialog.dismiss();
            Toast.makeText(this, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 温馨提示
     */
    private void showAccountErrorDialog(final String myPhone)
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this);
        builder.setTitle(getString(R.string.attention));

        builder.setMessage(getString(R.string.account_error));
        builder.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Opens verification in "exception" mode, passing the phone, password, push id and
                // brand from the last attempt, so the next screen can sign in again without asking
                // for them.
                Intent intent = new Intent(LoginActivity.this, VertifyCodeActivity.class);
                intent.putExtra("type", "exception");
                intent.putExtra("phone", myPhone);
                intent.putExtra("password", password);
                intent.putExtra("pushId", pushId);
                intent.putExtra("phoneBrand", phoneBrand);
                startActivity(intent);
                //清除原先的密码
                passwordInput.setText("");
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void bindListeners()
    {
        // Pre-fills the phone saved by the last successful login, or leaves the field empty if no
        // login has succeeded yet.
        phoneInput.setText(SpUtil.getString(this, "myPhone", ""));
        logoImage.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        registerText.setOnClickListener(clickListener);
        findPasswordText.setOnClickListener(clickListener);
        clearPhoneButton.setOnClickListener(clickListener);
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // A plain text class shows the password, and adding the password variation masks
                // it again.
                if (isChecked)
                {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                } else
                {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        //文本变化监听
        phoneInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Checks the field on every keystroke; once the phone is valid,
                // setErrorEnabled(false) clears the message and removes the space it took up.
                boolean valid = PhoneValidator.isValidPhone(phoneInput.getText().toString().trim());
                if (!valid)
                {
                    phoneLayout.setError(getString(R.string.input_true_phone));
                } else
                {
                    phoneLayout.setError("");
                    phoneLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        //文本变化监听
        passwordInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // A password of 6 or more characters passes, the same limit that attemptLogin
                // applies.
                boolean valid = passwordInput.getText().toString().length() > 5;
                if (!valid)
                {
                    passwordLayout.setError(getString(R.string.pwd_less));
                } else
                {
                    passwordLayout.setError("");
                    passwordLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    private void attemptLogin()
    {
        // Saved in fields because handleLoginResult, the verification dialog and the user-info
        // handler read them after the asynchronous reply.
        phone = phoneInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();

        // The phone is checked first and the password only if the phone passes, so at most one of
        // the two errors appears per attempt.
        boolean valid = PhoneValidator.isValidPhone(phone);
        if (!valid)
        {
            phoneLayout.setError(getString(R.string.input_true_phone));
        } else
        {
            phoneLayout.setError("");
            phoneLayout.setErrorEnabled(false);
            if (passwordInput.getText().toString().length() < 6)
            {
                passwordLayout.setError(getString(R.string.pwd_less));
            } else
            {
                passwordLayout.setError("");
                passwordLayout.setErrorEnabled(false);

                // The brand string decides both the code sent to the server and where the push id
                // comes from: one brand uses the id stored under "miId", and all other brands use
                // the JPush registration id.
                String brand = AppUtils.getBrand();
                Log.d("brand", brand);
                if (brand.equals("Xiaomi"))
                {
                    phoneBrand = 2;//2--小米
                    pushId = SpUtil.getString(this, "miId", "");

                } else if (brand.equals("Huawei"))
                {
                    phoneBrand = 3;//3--华为
                    pushId = JPushInterface.getRegistrationID(this);
                } else
                {
                    phoneBrand = 0;
                    pushId = JPushInterface.getRegistrationID(this);

                }
                if (StringUtil.isEmpty(pushId))
                {
                    pushId = "null";
                }

                // The response arrives as a ResultEvent whose tag is this address; see
                // onEventMainThread.
                HttpRequest.post(this, "https://m.smarthome.example/api/user/signin", "username", phone, "password", password,
                        "imei", imei, "pushId", pushId, "osType", "0",
                        "phoneBrand", "" + phoneBrand, "smsValidate", "0");
                showLoadingDialog();
            }
        }
    }

    //显示进度框
    public void showLoadingDialog()
    {
        // Cancelable with back but not by touching outside it, so a tap beside it does not close
        // it while the request is running.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setTitle(getString(R.string.attention));
        loadingDialog.setMessage(getString(R.string.loging));
        loadingDialog.show();
    }

    /**
     * 1.5秒内连按两次返回键退出应用
     */
    public void handleBackPress()
    {
        // The first press, or any press more than 1500 ms after the last toast, shows the toast
        // and restarts the window; a second press inside the window finishes the activity and ends
        // the process.
        if (System.currentTimeMillis() - lastBackTime > 1500)
        {
            Toast.makeText(getApplicationContext(), getString(R.string.press_again),
                    Toast.LENGTH_SHORT).show();
            lastBackTime = System.currentTimeMillis();
        } else
        {
            LoginActivity.this.finish();
            System.exit(0);
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Registered before any request can be sent, so no reply is missed; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);//注册事件
        // Fills the @ViewInject fields; bindListeners would hit null views if it ran before this.
        x.view().inject(this);
        imei = AppUtils.getImei(this);
        app = (MyApplication) getApplication();
        gson = new Gson();
        bindListeners();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//注销事件
    }

    @Subscribe
    public void onEventMainThread(ResultEvent event)
    {
        final String rawText = event.getMsg();//服务器传回数据
        String eventTag = event.getTag();

        // Replies are told apart only by their request address, which each one carries as its tag.
        if (eventTag.equals("https://m.smarthome.example/api/user/signin"))
        {
            //登录结果
            handleLoginResult(rawText, phone);
        } else if (eventTag.equals("https://m.smarthome.example/api/binding/getbinddev"))
        {
            //获取绑定设备
            SpUtil.put(this, "deviceData", rawText);
            parseDeviceList(rawText);
            // When the user info came first and was parked, it is handled now, since deviceData
            // has just been set.
            if (userInfoEvent != null)
            {
                onEventMainThread(userInfoEvent);
            }
        } else if (eventTag.equals("https://m.smarthome.example/api/user/getinfo"))
        {//获取个人信息
            // The two requests run in parallel: the user info waits for the devices.
            if (deviceData == null)
            {
                // The event is kept unchanged and processed later from the device branch.
                userInfoEvent = event;
                return;
            }
            //隐藏进度条
            if (LoginActivity.loadingDialog.isShowing())
            {
                LoginActivity.loadingDialog.dismiss();
            }

            userInfo = gson.fromJson(rawText, UserInfoData.class);
            //记录电话
            SpUtil.put(this, "myPhone", userInfo.getData().getTelephone());
            SpUtil.put(this, "myIcon", userInfo.getData().getIcon());
            //记录个人信息
            SpUtil.put(this, "userInfoData", rawText);
            //JPush 设置方法
            final int aliasSequence = Integer.parseInt(phone.substring(7, 11));
            JPushInterface.setAlias(this, aliasSequence, phone);

            //设置静默推送
            JPushInterface.setSilenceTime(this, 0, 0, 23, 59);
            MiPushClient.setUserAccount(LoginActivity.this, phone, null);

            // Recorded only after the devices and the user info have both been stored.
            SpUtil.put(this, "isLogin", true);

            //跳转到主界面
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 监听到返回按钮点击事件
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {// 表示按返回键 时的操作

            handleBackPress();
            // Returning false after handleBackPress keeps the default back action from closing the
            // activity on the first press.
            return false;// 已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取登录结果
     *
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResult(JFGResult jfgResult)
    {
        // Event 2 reports a login code and event 1 a register code; both are shown in a toast, and
        // any other event is only logged.
        if (jfgResult.event == 2)
        {
            Toast.makeText(this, "login result: " + jfgResult.code, Toast.LENGTH_SHORT).show();
            SLog.i("login result: " + jfgResult.code);
            if (jfgResult.code == 0)
            {
            }
        } else if (jfgResult.event == 1)
        {
            Toast.makeText(this, "register: " + jfgResult.code, Toast.LENGTH_SHORT).show();
        } else
        {
            SLog.i("login result: " + jfgResult.code);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        //判断当前版本在4.4以上并且hasFocus是true  Build.VERSION_CODES包含一些当前版本号常量
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            //需要设置的内容
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }
}
