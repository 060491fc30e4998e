/*
 * Lets the user bind a device by its ID. The entered ID goes out in a bind request, and the reply
 * comes back over EventBus as a ResultEvent tagged with the request address; that reply decides
 * the next step. A reply whose "isAdmin" is "0" shows a wait message and closes the screen. Any
 * other reply fetches the bound-device list, saves its size and last entry to preferences, and
 * opens CatEyeActivity.
 */
package com.sollabex.zja.smarthomes.activity;

import android.content.Intent;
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
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.event.ResultEvent;
import com.sollabex.zja.smarthomes.util.net.HttpRequest;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.sollabex.zja.smarthomes.util.StringUtil;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BindActivity extends AppCompatActivity
{
    /**
     * Holds the "result" intent extra. onCreate reads it before calling initView, which pre-fills
     * both the nickname and the ID fields with it. A null value leaves both fields empty.
     */
    String resultExtra;
    Gson gson;
    String city,street,latitude,longitude;
    
    @ViewInject(R.id.tv_back)
    private TextView tvBack;
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.et_deviceNick)
    private EditText etDeviceNick;
    @ViewInject(R.id.et_device_id)
    private EditText etDeviceId;
    @ViewInject(R.id.btn_bind)
    private Button btnBind;
    
    private void initView()
    {
    	tvBack.setOnClickListener(clickListener);
    	btnBind.setOnClickListener(clickListener);
    	tvTitle.setText(getString(R.string.bind_device));
    	if (resultExtra!=null) {
    		etDeviceNick.setText(resultExtra);
        	etDeviceId.setText(resultExtra);
		}
    }
    
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.btn_bind:
                    // Nothing is posted unless the trimmed device ID has text; checkInput shows
                    // the toast when it does not.
                    if(checkInput()){
                    	//绑定
                    	if (!StringUtil.isEmpty(city)&&
                    			!StringUtil.isEmpty(street)&&
                    				!StringUtil.isEmpty(latitude)&&
                    					!StringUtil.isEmpty(longitude)) {
                    		// The address is city and street joined with no separator. The
                    		// coordinate puts longitude first, so longitude "116.4" and latitude
                    		// "39.9" give "116.4,39.9". onEventMainThread matches only the bind
                    		// and device-list tags, so nothing acts on this request's reply.
                    		HttpRequest.post(BindActivity.this, "https://m.vendor.example/cxqj/device/reportlocation", 
                				  "sn", etDeviceId.getText().toString().trim(),
                				  "addr", city + street,
                				  "coordinate", longitude + "," + latitude);
						}
                    	
    		    		// The token comes from preferences and is an empty string when none is
    		    		// stored. The reply arrives later as a ResultEvent tagged with this
    		    		// request's address.
    		    		HttpRequest.post(BindActivity.this, "https://m.vendor.example/cxqj/binding/scanbind", 
    		    				"sn",etDeviceId.getText().toString().trim(),
    		    				"token",SpUtil.getString(BindActivity.this, "token", ""));
                    }
                   
                    break;
                
                default:
                    break;
            }
        }
    };
    
    /**
     * Requests the bound devices for the stored token. It is called only after a bind reply whose
     * "isAdmin" is not "0", and its reply is handled in the device-list branch of
     * onEventMainThread.
     */
    private void loadBoundDevices(){
		HttpRequest.post(BindActivity.this, "https://m.vendor.example/cxqj/binding/getbinddev", 
				"token",SpUtil.getString(BindActivity.this, "token", ""));
    }
    
    /**
     * Returns false, after showing a toast, when the device ID is empty or only whitespace;
     * otherwise returns true with no other checks.
     */
    private boolean checkInput(){
    	
    	String deviceId = etDeviceId.getText().toString().trim();
    	boolean isInputComplete = true;
                
        if (TextUtils.isEmpty(deviceId))
        {
            ToastUtil.show(BindActivity.this, getString(R.string.input_ID));
            isInputComplete = false;
        }

    	return isInputComplete;
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Injection must follow setContentView, because the annotated fields are looked up in that
        // layout. It must also come before initView, which uses those fields.
        x.view().inject(this);
        // Registration lets onEventMainThread receive request results. onDestroy unregisters, so a
        // closed screen gets no more events.
        EventBus.getDefault().register(this);
        resultExtra = getIntent().getStringExtra("result");
        gson = new Gson();
        initView();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    

    /**
     * No thread mode is given, so EventBus calls this on the thread that posts the event. Events
     * with any other tag are ignored.
     */
    @Subscribe
    public void onEventMainThread(ResultEvent event)
    {
    	String msg = event.getMsg();
        String tag = event.getTag();
        DeviceData deviceData = null;
        if (tag.equals("https://m.vendor.example/cxqj/binding/scanbind")) {
    		try {
				// A reply missing "data" or "isAdmin" throws JSONException. The exception is only
				// logged, and the screen stays open with nothing else done.
				if (new JSONObject(msg).getJSONObject("data").getString("isAdmin").equals("0")) {
					ToastUtil.show(this, getString(R.string.wait_agree));
					finish();
				}else {
					loadBoundDevices();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		
    		
		}else if (tag.equals("https://m.vendor.example/cxqj/binding/getbinddev")) {
			deviceData = gson.fromJson(msg, DeviceData.class);
			// CatEyeActivity reads "deviceSize" in onCreate to decide whether to load the saved
			// "device". For example, a list of three devices stores 3 and saves the entry at index
			// 2.
			SpUtil.put(this, "deviceSize", deviceData.getData().size());
			//更新本地的绑定设备列表
    		SpUtil.put(this, "device", deviceData.getData().get(deviceData.getData().size()-1));
    		startActivity(new Intent(BindActivity.this, CatEyeActivity.class));
    		finish();
		}
    }
}
