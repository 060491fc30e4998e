/*
 * Profile tab showing the user's avatar, nickname and a top background built from the avatar, plus
 * rows that open account screens. initViews shows any user-info JSON already stored under
 * "userInfoData". onStart then posts the stored token to the user-info service, and a reply with
 * code 0 is stored and shown. showUserInfo parses with Gson, binds the avatar through xUtils and
 * fills the top image from the memory cache, then the disk cache, or else from a background load.
 * That load posts its bitmap to handler, which builds the background bitmap, shows it and stores
 * it in both caches under the icon URL.
 */
package com.sollabex.zja.smarthomes.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.activity.AboutActivity;
import com.sollabex.zja.smarthomes.activity.DeviceListActivity;
import com.sollabex.zja.smarthomes.activity.HelpActivity;
import com.sollabex.zja.smarthomes.activity.PersionActivity;
import com.sollabex.zja.smarthomes.activity.SystemSettingActivity;
import com.sollabex.zja.smarthomes.activity.WiFiActivity;
import com.sollabex.zja.smarthomes.data.UserInfoData;
import com.sollabex.zja.smarthomes.util.BitmapUtil;
import com.sollabex.zja.smarthomes.util.ErrorCodeHelper;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.SslUtil;
import com.sollabex.zja.smarthomes.util.StringUtil;
import com.sollabex.zja.smarthomes.util.image.DiskImageCache;
import com.sollabex.zja.smarthomes.util.image.ImageLoader;
import com.sollabex.zja.smarthomes.util.image.MemoryImageCache;
import com.google.gson.Gson;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MeFragment extends Fragment implements View.OnClickListener {
    Activity activity;
    View rootView;
    DiskImageCache diskCache;
    MemoryImageCache memoryCache;
    Gson gson;
    private RelativeLayout topLayout;
    private ImageView topImage,iconImage;
    private TextView nickText;
    private LinearLayout deviceListLayout,settingLayout;
    private RelativeLayout helpLayout,wifiLayout,aboutLayout;
    private UserInfoData userInfo;
    /**
     * Handler() with no arguments uses the looper of the thread that constructs the fragment.
     * handleMessage sets views on it, and the loading thread only posts here.
     */
    Handler handler=new Handler(){
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            Object obj=msg.obj;
            // Only arg1 1 is handled, which is what loadIconAsync sends. A null bitmap, from a
            // failed load, falls back to the me_top drawable.
            switch (msg.arg1){
                case 1:
                    if(obj!=null){
                        Bitmap bitmap= BitmapUtil.createBackgroundBitmap((Bitmap) obj,activity);
                        topImage.setImageBitmap(bitmap);
                        // Both caches store the processed background bitmap, not the raw icon, so
                        // getCachedBitmap hits can go straight into topImage.
                        diskCache.putBitmap(userInfo.getData().getIcon(),bitmap);
                        memoryCache.putBitmap(userInfo.getData().getIcon(),bitmap);
                    }else{
                        topImage.setBackgroundResource(R.drawable.me_top);
                    }
                    break;
            }
        }
    };
    /**
     * A stored profile is shown before onStart's request returns. This uses gson and the caches,
     * so onCreateView must create them before calling initViews.
     */
    private void initViews(){
        topLayout=rootView.findViewById(R.id.rl_top);
        topImage=rootView.findViewById(R.id.iv_top);
        iconImage=rootView.findViewById(R.id.iv_icon);
        nickText=rootView.findViewById(R.id.tv_nick);
        deviceListLayout=rootView.findViewById(R.id.ll_deviceList);
        settingLayout=rootView.findViewById(R.id.ll_setting);
        helpLayout=rootView.findViewById(R.id.rl_help);
        wifiLayout=rootView.findViewById(R.id.rl_wifi);
        aboutLayout=rootView.findViewById(R.id.rl_about);
        String userInfoData=SpUtil.getString(activity,"userInfoData","");
        topLayout.setOnClickListener(this);
        deviceListLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        if(!StringUtil.isEmpty(userInfoData)){
             showUserInfo(userInfoData);
        }

    }
    /**
     * If SslUtil gives no SSLContext, the method returns without sending and logs only when
     * AppConfig.DEBUG is set. Otherwise the reply is handled in onSuccess: code 0 stores and shows
     * it, any other code goes to ErrorCodeHelper, and unparsable JSON is only printed.
     */
    private void requestUserInfo() {
        RequestParams userParams=new RequestParams("https://api.smarthome.example/app/user/getinfo");
        userParams.addBodyParameter("token",SpUtil.getString(activity,"token",""));
        SSLContext sslContext= SslUtil.getSslContext(activity);
        if(sslContext==null){
            if(AppConfig.DEBUG){
                Log.d("ssl","ssl error");
            }
            return;
        }
        userParams.setSslSocketFactory(sslContext.getSocketFactory());
        x.http().post(userParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject object= null;
                try {
                    object = new JSONObject(result);
                    int code=object.getInt("code");
                    if(code==0){
                        // The raw response is stored so that initViews can show it on the next
                        // view creation.
                        SpUtil.put(activity,"userInfoData",result);
                        showUserInfo(result);
                    }else{
                        ErrorCodeHelper.showError(activity,code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * An empty icon shows the default avatar and the me_top background. In the cached case
     * getCachedBitmap runs twice, and the second call hits memory because the first copied any
     * disk hit there.
     */
    private void showUserInfo(String result) {
        userInfo=gson.fromJson(result,UserInfoData.class);
        if(StringUtil.isEmpty(userInfo.getData().getIcon())){
            iconImage.setImageResource(R.drawable.default_user_icon);
        }else{
            x.image().bind(iconImage, userInfo.getData().getIcon());
        }
        nickText.setText(userInfo.getData().getNickname());
        if(!StringUtil.isEmpty(userInfo.getData().getIcon())){
            if(getCachedBitmap( userInfo.getData().getIcon())==null){
                loadIconAsync( userInfo.getData().getIcon());
            }else{
                topImage.setImageBitmap(getCachedBitmap(userInfo.getData().getIcon()));
            }
        }else{
            topImage.setBackgroundResource(R.drawable.me_top);
        }
    }
    /**
     * Loads on a plain new thread and always posts the result with arg1 1, even when the bitmap is
     * null, so the handler can choose the fallback.
     */
    public void loadIconAsync(final String url){
        new Thread(){
            @Override
            public void run() {
                Bitmap bitmap= ImageLoader.loadBitmap(url,null);
                Message message=Message.obtain();
                message.obj=bitmap;
                message.arg1=1;
                handler.sendMessage(message);
            }
        }.start();
    }
    /**
     * Two-level lookup: memory first, then disk, copying a disk hit into memory. Example: after a
     * restart, the first call for a URL misses memory and hits disk, and later calls hit memory.
     * It returns null when both miss.
     */
    public Bitmap getCachedBitmap(String path){
        Bitmap bitmap=memoryCache.getBitmap(path);
        if(bitmap==null){
            bitmap=diskCache.getBitmap(path);
            if(bitmap!=null){
                memoryCache.putBitmap(path,bitmap);
            }
        }
        return bitmap;
    }
    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        switch (v.getId()){
            case R.id.rl_top:
                intent.setClass(activity,PersionActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_deviceList:
                intent.setClass(activity,DeviceListActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_setting:
                intent.setClass(activity,SystemSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_wifi:
                intent.setClass(activity, WiFiActivity.class);
                // The WiFi and About screens get a "type" extra, "connectNet" and "about", as
                // their mode; the other targets get none.
                intent.putExtra("type","connectNet");
                startActivity(intent);
                break;
            case R.id.rl_help:
                intent.setClass(activity, HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_about:
                intent.setClass(activity, AboutActivity.class);
                intent.putExtra("type","about");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView=inflater.inflate(R.layout.fragment_me,container,false);
        // The caches and gson must exist before initViews, which may call showUserInfo straight
        // away.
        diskCache = new DiskImageCache();
        memoryCache = new MemoryImageCache();
        gson=new Gson();
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        requestUserInfo();
    }
}
