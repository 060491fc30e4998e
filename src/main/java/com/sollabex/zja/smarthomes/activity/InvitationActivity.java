/*
 * Shows one device-binding notification and lets the user answer it; the notification arrives as a
 * JSON string in the "message" intent extra. setupViews parses the JSON, picks title, text and
 * buttons by its "type", and for some types asks the server for the bound device list at once.
 * Meanwhile locateDevice reverse-geocodes the last known position into address fields, which the
 * agree button later reports along with the device's sn. Server replies come back as ResultEvents
 * whose tag is the request URL, and onEventMainThread saves the device list and closes the screen
 * for the types that wait on a reply, so EventBus must be registered before setupViews sends
 * anything.
 */
package com.sollabex.zja.smarthomes.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.event.ResultEvent;
import com.sollabex.zja.smarthomes.util.net.HttpRequest;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.sollabex.zja.smarthomes.util.StringUtil;
import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class InvitationActivity extends Activity {
    @ViewInject(R.id.tv_back)
    private TextView backText;
    @ViewInject(R.id.tv_title)
    private TextView titleText;
    @ViewInject(R.id.tv_admin)
    private TextView adminText;
    @ViewInject(R.id.iv_deviceIcon)
    private ImageView deviceIcon;
    @ViewInject(R.id.tv_deviceNick)
    private TextView deviceNick;
    @ViewInject(R.id.btn_agree)
    private Button agreeButton;
    @ViewInject(R.id.btn_refuse)
    private Button refuseButton;
    /**
     * intentMessage and the message fields are set in onCreate and setupViews. latitude,
     * longitude, address and semanticDescription are set by reverseGeocode, the last two only
     * after its request succeeds, so a click before that sees them empty.
     */
    String intentMessage,nickname,telephone,sn,devAlias,type,address,semanticDescription,latitude,longitude;
    Gson gson;
    int code;
    private LocationManager locationManager;
    private String providerName;
    private Location lastLocation;
    /**
     * Created on the first click and re-enabled in onDestroy, so the keyguard stays disabled from
     * that click until the screen is destroyed.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock;
    /**
     * org.json getString throws when a key is missing. A message lacking telephone therefore
     * leaves telephone, sn and devAlias unset, while type and nickname keep the values already
     * read. activateBind messages carry only type and sn.
     */
    private void setupViews(){
        deviceIcon.setImageResource(R.drawable.type_mini_one);
        if (!StringUtil.isEmpty(intentMessage)){
            try {
                JSONObject jsonObject = new JSONObject(intentMessage);
                type = jsonObject.getString("type");
                if (type.equals("activateBind")){
                    sn= jsonObject.getString("sn");
                }else{
                    nickname = jsonObject.getString("nickname");
                    telephone = jsonObject.getString("telephone");
                    sn = jsonObject.getString("sn");
                    devAlias = jsonObject.getString("devAlias");
                }
                if (sn == null){
                    sn = "";
                }
            } catch (JSONException e) {
               e.printStackTrace();
            }
        }
        // activateBind never sets devAlias, so it falls back to the cat_eye text here; the
        // branches below then overwrite the nick with devAlias for most types.
        if (StringUtil.isEmpty(devAlias)){
            deviceNick.setText(getString(R.string.cat_eye));
        }else{
            deviceNick.setText(devAlias);
        }
        // An unknown or null type keeps the layout's title and both buttons. Types that only
        // inform the user hide refuse and turn agree into a back button; of these, adminAgree,
        // adminDeleteBind, removeBind and activateBind also refresh the bound device list right
        // away.
        if(type!=null){
             if (type.equals("inviteBind")){
                 titleText.setText(getString(R.string.bind_invitation));
                 adminText.setText(nickname+getString(R.string.invate_bind)+"：");
                 deviceNick.setText(devAlias);
             } else if (type.equals("scanBind")){
                 titleText.setText(getString(R.string.bind_request));
                 adminText.setText(nickname+getString(R.string.request_bind)+"：");
                 deviceNick.setText(devAlias);
             } else if (type.equals("adminAgree")){
                 titleText.setText(getString(R.string.agree_bind));
                 adminText.setText(nickname+getString(R.string.agree_bind)+"："); 
                 deviceNick.setText(devAlias);
                 refuseButton.setVisibility(View.GONE);
                 agreeButton.setText(getString(R.string.back));
                 // The reply reaches onEventMainThread with this URL as its tag, and the device
                 // list is stored in SpUtil there.
                 HttpRequest.post(this, "https://m.vendor.example/app/binding/getbinddev",
                         "token", SpUtil.getString(this,"token",""));
             } else if (type.equals("userDeleteBind")){
                 titleText.setText(getString(R.string.delete_device));
                 adminText.setText(nickname+getString(R.string.delete_device)+"："); 
                 deviceNick.setText(devAlias);
                 refuseButton.setVisibility(View.GONE);
                 agreeButton.setText(getString(R.string.back));
             } else if (type.equals("adminDeleteBind")){
                 titleText.setText(getString(R.string.disband_device));
                 adminText.setText(nickname+getString(R.string.disband_device)+"："); 
                 deviceNick.setText(devAlias);
                 refuseButton.setVisibility(View.GONE);
                 agreeButton.setText(getString(R.string.back));
                 HttpRequest.post(this, "https://m.vendor.example/app/binding/getbinddev",
                         "token", SpUtil.getString(this,"token",""));
             } else if (type.equals("removeBind")){
                 titleText.setText(getString(R.string.delete_member));
                 adminText.setText(nickname+getString(R.string.delete_you)+"："); 
                 deviceNick.setText(devAlias);
                 refuseButton.setVisibility(View.GONE);
                 agreeButton.setText(getString(R.string.back));
                 HttpRequest.post(this, "https://m.vendor.example/app/binding/getbinddev",
                         "token", SpUtil.getString(this,"token",""));
             } else if (type.equals("transferAdmin")){
                 titleText.setText(getString(R.string.admin_change));
                 adminText.setText(nickname+getString(R.string.admin_you)+"："); 
                 deviceNick.setText(devAlias);
                 refuseButton.setVisibility(View.GONE);
                 agreeButton.setText(getString(R.string.back));
             } else if (type.equals("activateBind")){
                 titleText.setText(getString(R.string.activate_device));
                 adminText.setText(getString(R.string.activate_success));
                 deviceNick.setText(getString(R.string.cat_eye));
                 refuseButton.setVisibility(View.GONE);
                 agreeButton.setText(getString(R.string.back));
                 HttpRequest.post(this, "https://m.vendor.example/app/binding/getbinddev",
                         "token", SpUtil.getString(this,"token",""));
             }else if (type.equals("acceptBind")){
                 titleText.setText(getString(R.string.activate_device));
                 adminText.setText(nickname+getString(R.string.had_accept));
                 deviceNick.setText(devAlias);
                 refuseButton.setVisibility(View.GONE);
                 agreeButton.setText(getString(R.string.back));
             }
        }
        backText.setOnClickListener(clickListener);
        agreeButton.setOnClickListener(clickListener);
        refuseButton.setOnClickListener(clickListener);
    }
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every click, back included, disables the keyguard through one lazily created lock,
            // which onDestroy re-enables.
            KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (mKeyguardLock == null){
                mKeyguardLock = mKeyguardManager.newKeyguardLock("");
            }
            mKeyguardLock.disableKeyguard();
            switch (view.getId()){
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.btn_agree:
                    // Without a parsed type the agree button does nothing.
                    if (type == null){
                        break;
                    }
                    if (type.equals("inviteBind")){
                        // The location report is sent only when all four geocode fields are
                        // non-empty, meaning reverseGeocode has succeeded; either way the accept
                        // request follows. addr joins address and semanticDescription with no
                        // separator, and coordinate puts longitude first, as in "lon,lat".
                        if (!StringUtil.isEmpty(address) && !StringUtil.isEmpty(semanticDescription)&&
                                !StringUtil.isEmpty(longitude) && !StringUtil.isEmpty(latitude)){
                            HttpRequest.post(InvitationActivity.this, "https://m.vendor.example/app/device/reportlocation",
                                    "sn", sn,
                                    "addr", address+semanticDescription,
                                    "coordinate",longitude+","+latitude);
                        }
                        // The screen stays open here; when this reply arrives onEventMainThread
                        // requests the device list, and it finishes once that list comes back.
                        HttpRequest.post(InvitationActivity.this, "https://m.vendor.example/app/binding/acceptbind",
                                "telephone", telephone, "sn", sn, "token", SpUtil.getString(InvitationActivity.this,"token",""));
                    }else if (type.equals("scanBind")){
                        // Closed by onEventMainThread when the agreebind reply arrives.
                        HttpRequest.post(InvitationActivity.this, "https://m.vendor.example/app/binding/agreebind",
                                "telephone", telephone, "sn", sn, "token", SpUtil.getString(InvitationActivity.this,"token",""));
                    }else if (type.equals("adminAgree")){
                        if (!StringUtil.isEmpty(address) && !StringUtil.isEmpty(semanticDescription)&&
                                !StringUtil.isEmpty(longitude) && !StringUtil.isEmpty(latitude)){
                            HttpRequest.post(InvitationActivity.this, "https://m.vendor.example/app/device/reportlocation",
                                    "sn", sn,
                                    "addr", address+semanticDescription,
                                    "coordinate",longitude+","+latitude);
                        }
                        finish();
                    }else if (type.equals("userDeleteBind")){
                        finish();
                    }else if (type.equals("adminDeleteBind")){
                        finish();
                    }else if (type.equals("removeBind")){
                        finish();
                    }else if (type.equals("transferAdmin")){
                        finish();
                    }else if (type.equals("activateBind")){
                        if (!StringUtil.isEmpty(address) && !StringUtil.isEmpty(semanticDescription)&&
                                !StringUtil.isEmpty(longitude) && !StringUtil.isEmpty(latitude)){
                            HttpRequest.post(InvitationActivity.this, "https://m.vendor.example/app/device/reportlocation",
                                    "sn", sn,
                                    "addr", address+semanticDescription,
                                    "coordinate",longitude+","+latitude);
                        }
                        // The door password is read from SpUtil under "doorPwd" plus sn, falling
                        // back to "admin" when none is stored, and is passed on together with the
                        // sn.
                        Intent intent = new Intent(InvitationActivity.this, ChooseChangePwdActivity.class);
                        intent.putExtra("sn",sn);
                        intent.putExtra("pwd",SpUtil.getString(InvitationActivity.this,"doorPwd"+sn,"admin"));
                        startActivity(intent);
                        finish();
                    }
                    break;
                case R.id.btn_refuse:
                    finish();
                    break;
            }
        }
    };
    /**
     * Only enabled providers are listed; the network provider wins over GPS, and null means
     * neither is enabled.
     */
    private String getBestProvider(LocationManager locationManager) {
        List<String> list = locationManager.getProviders(true);
        if (list.contains(LocationManager.NETWORK_PROVIDER))
            return LocationManager.NETWORK_PROVIDER;
        else if (list.contains(LocationManager.GPS_PROVIDER))
            return LocationManager.GPS_PROVIDER;
        else
            return null;
    }
    /**
     * Uses only the last cached fix and never requests updates. With no provider or no cached fix,
     * reverseGeocode is not called and the location reports in the click handler are skipped.
     */
    private void locateDevice(){
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        providerName = getBestProvider(locationManager);
        if (null != providerName) {
            lastLocation = locationManager.getLastKnownLocation(providerName);
            if (lastLocation != null){
                reverseGeocode(lastLocation);
            }
        }
    }
    public void reverseGeocode(Location location) {
        // Fixed offsets are added to both coordinates before they are stored; the shifted values
        // are both the ones sent to the geocoder and the ones later reported as coordinate.
        latitude = (location.getLatitude()+0.00333)+"";
        longitude = (location.getLongitude()+0.0117)+"" ;
        // The reply is JSONP wrapped in the renderReverse callback, which onSuccess unwraps before
        // parsing.
        String url = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&callback=renderReverse&location="
                +latitude+","+longitude+"&output=json&pois=0";
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // strip the JSONP callback wrapper to get plain JSON
                    String replace = result.replace("renderReverse&&renderReverse","");
                    // Keeps the text between the first "(" and the last ")"; for example,
                    // renderReverse&&renderReverse({"result":{...}}) becomes ({"result":{...}})
                    // after the replace and then {"result":{...}}.
                    String resultJson = replace.substring(replace.indexOf("(")+1, replace.lastIndexOf(")"));
                    JSONObject jsonObject = new JSONObject(resultJson);
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    // On a parse error the address fields keep their previous values, which on a
                    // first failure are still null and so block the location report.
                    address = resultObject.getString("formatted_address");
                    semanticDescription = resultObject.getString("sematic_description");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                throwable.printStackTrace();
            }
            @Override
            public void onCancelled(CancelledException e) {
                e.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the screen appear over the lock screen, wake the display and keep it on
        // while visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_invitation);
        // Registered before setupViews because some types post requests from there, and their
        // replies arrive as events.
        EventBus.getDefault().register(this);
        x.view().inject(this);
        gson = new Gson();
        intentMessage = getIntent().getStringExtra("message");
        setupViews();
        // Runs after setupViews; the geocoding result arrives later through its own callback.
        locateDevice();
    }
    @Override
    protected void onDestroy() {
        // Unregistering stops further replies from reaching a destroyed screen; the keyguard is
        // re-enabled only if a click created the lock.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mKeyguardLock != null){
            mKeyguardLock.reenableKeyguard();
        }
    }
    @Subscribe
    public void onEventMainThread(ResultEvent event){
        String msg = event.getMsg();
        String tag = event.getTag();
        if (tag.equals("https://m.vendor.example/app/binding/acceptbind")){
            ToastUtil.show(InvitationActivity.this, getString(R.string.bind_success));
            HttpRequest.post(InvitationActivity.this, "https://m.vendor.example/app/binding/getbinddev",
                    "token", SpUtil.getString(InvitationActivity.this,"token",""));
        }else if (tag.equals("https://m.vendor.example/app/binding/getbinddev")){
            try {
                code = new JSONObject(msg).getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (code ==0){
                // Stores the raw response, the list size and its last entry; for example, a list
                // of three devices stores deviceSize 3 and the device at index 2.
                SpUtil.put(InvitationActivity.this, "deviceData", msg);
                DeviceData deviceData = gson.fromJson(msg,DeviceData.class);
                SpUtil.put(InvitationActivity.this, "deviceSize", deviceData.getData().size());
                SpUtil.put(InvitationActivity.this, "device",
                        deviceData.getData().get(deviceData.getData().size()-1));
                // Only inviteBind closes here; the other types that fetch the list close through
                // their back button.
                if (type.equals("inviteBind")){
                    finish();
                }
            }else if (code == 107){
            }
        }else if (tag.equals("https://m.vendor.example/app/binding/agreebind")){
            // An agreebind reply always closes the screen, whatever its content.
            finish();
        }
    }
}
