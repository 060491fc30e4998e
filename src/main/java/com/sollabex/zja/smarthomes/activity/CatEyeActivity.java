/*
 * Hosts a two-page pager, a video fragment and a message fragment, kept in step with a radio
 * group. A popup menu opens the bind, device-select, local-device and device-list screens, and a
 * red dot shows unread counts for the saved device. onCreate connects the shared ClientCore to the
 * server and reads "deviceSize". When that count is positive, onStart then loads the saved
 * "device" from preferences and recomputes the red dot. Pressing a key in landscape returns the
 * layout to portrait instead of leaving.
 */
package com.sollabex.zja.smarthomes.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Player.web.response.ResponseServer;
import com.Player.web.websocket.ClientCore;
import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.activity.bindguide.SelectDeviceActivity;
import com.sollabex.zja.smarthomes.adapter.FragmentAdapter;
import com.sollabex.zja.smarthomes.application.MyApplication;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.fragment.CatMsgFragment;
import com.sollabex.zja.smarthomes.fragment.CatVideoFragment;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.sollabex.zja.smarthomes.util.NetUtil;
import com.sollabex.zja.smarthomes.view.LazyViewPager;
import com.sollabex.zja.smarthomes.view.NoScrollViewPager;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CatEyeActivity extends AppCompatActivity
{

    @ViewInject(R.id.tv_back)
    private TextView tvBack;
    @ViewInject(R.id.rg_cat)
    private RadioGroup rgCat;
    @ViewInject(R.id.vp_cat)
    private NoScrollViewPager vpCat;
    @ViewInject(R.id.iv_add)
    private ImageView ivAdd;
    @ViewInject(R.id.tv_red)
    private TextView tvRed;


    /**
     * Page 0 is video and page 1 is message. This order must match the order of rgCat's children,
     * because pages and radio buttons are mapped to each other by index.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Read from preferences in onStart. Its serial number is the prefix of every message key that
     * updateRedDot reads.
     */
    private DeviceData.DeviceList device;
    /**
     * Read once in onCreate from the "deviceSize" preference that BindActivity writes. At zero,
     * onStart loads no device and leaves the red dot as the layout sets it.
     */
    int deviceSize = 0;
    
    private void initView()
    {
        tvBack.setOnClickListener(clickListener);
        ivAdd.setOnClickListener(clickListener);
        // rb_video is checked before the checked-change listener is attached below, so this call
        // does not move the pager.
        rgCat.check(R.id.rb_video);
        
        fragments = new ArrayList<>();
        fragments.clear();
        
        fragments.add(new CatVideoFragment());
        fragments.add(new CatMsgFragment());
        
        vpCat.setOffscreenPageLimit(0);
        vpCat.setScroll(true);
        
        FragmentAdapter adapter = new FragmentAdapter(fragments, getSupportFragmentManager());
        vpCat.setAdapter(adapter);
        vpCat.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                
            }
            
            @Override
            public void onPageSelected(int position)
            {
                // Checks the radio child at the same index as the page. That fires the
                // checked-change listener, which then asks for the page already shown.
                rgCat.check(rgCat.getChildAt(position).getId());
            }
            
            @Override
            public void onPageScrollStateChanged(int state)
            {
                
            }
        });
        rgCat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Turns the checked button's ID back into its child index: the second button gives
                // 1 and shows the message page. Passing false switches without the sliding
                // animation.
                int index = group.indexOfChild(group.findViewById(checkedId));
                vpCat.setCurrentItem(index, false);
                
            }
        });
    }
    
    /**
     * A new popup is built on each showPopup call, and popupClickListener dismisses it.
     */
    @SuppressLint("InflateParams")
    PopupWindow popupWindow;
    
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
                case R.id.iv_add:
                	// The window is dimmed to half opacity while the popup is up; the popup's
                	// dismiss listener sets it back to 1.
                	showPopup(v);
                    setWindowAlpha(0.5f);
                    break;
                default:
                    break;
            }
        }
    };
    
    private void showPopup(View parent)
    {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup, null);
        popupView.findViewById(R.id.btn_add).setOnClickListener(popupClickListener);
        popupView.findViewById(R.id.btn_scan).setOnClickListener(popupClickListener);
        popupView.findViewById(R.id.btn_deviceList).setOnClickListener(popupClickListener);
        popupView.findViewById(R.id.btn_local_device).setOnClickListener(popupClickListener);
        // The last argument makes the popup focusable. With the background drawable set below,
        // touches outside the popup and the back key dismiss it.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // The interceptor only logs and returns false, so touches go on to the popup's normal
        // handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Log.i("popupTouch", "onTouch : ");
                return false;
            }
        });
        // After this, the popup opens below the anchor, shifted 300 pixels left of the anchor's
        // left edge.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg));
        
        // 设置好参数之后再show
        popupWindow.showAsDropDown(parent,-300,0);
        // 添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                setWindowAlpha(1f);
            }
        });
        
    }
    
    View.OnClickListener popupClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	// Dismissing first triggers onDismiss, which restores the window alpha before the next
        	// screen starts. This activity stays in the back stack under that screen.
        	popupWindow.dismiss();
        	Intent intent = new Intent();
            switch (v.getId())
            {
                case R.id.btn_add:
                	intent.setClass(CatEyeActivity.this, BindActivity.class);
                	startActivity(intent);
                    break;
                case R.id.btn_scan:
                	intent.setClass(CatEyeActivity.this, SelectDeviceActivity.class);
                	startActivity(intent);
                    break;
                case R.id.btn_local_device:
                	intent.setClass(CatEyeActivity.this, LocalDeviceActivity.class);
                	startActivity(intent);
                    break;
                case R.id.btn_deviceList:
                	intent.setClass(CatEyeActivity.this, DeviceListActivity.class);
                	startActivity(intent);
                    break;
                default:
                    break;
            }
            
        }
    };
    
    /**
     * Reads the "message" preference as a JSON object keyed by the device serial number followed
     * by a numeric suffix. Suffixes 6, 7 and 25 are read as single counts, and 11 through 15 are
     * added together. The dot shows when the total is above zero. For example, with serial "AB"
     * and {"AB6":0,"AB13":2}, the total is 2 and the dot is visible.
     */
    private void updateRedDot(){
		int msgUnread6 = 0;
		int msgUnread7 = 0;
		int msgReminder = 0;
		int msgRemind = 0;
		int msgUnreadLeaveMessage = 0;
		String message = SpUtil.getString(this, "message", "");
		try
		{
			// An empty or malformed string, or a non-integer value, throws inside the try. Counts
			// read before the throw are kept and the rest stay 0. A null device throws on its
			// first getSn call, leaving every count at 0 and the dot hidden.
			JSONObject jsonObject = new JSONObject(message);
			if (jsonObject.has(device.getSn()+"6")) {
				msgUnread6 = jsonObject.getInt(device.getSn()+"6");
			}
			if (jsonObject.has(device.getSn()+"7")) {
				msgUnread7 = jsonObject.getInt(device.getSn()+"7");
			}
			if (jsonObject.has(device.getSn()+"14")) {
				msgReminder += jsonObject.getInt(device.getSn()+"14");
			}
			if (jsonObject.has(device.getSn()+"11")) {
				msgReminder += jsonObject.getInt(device.getSn()+"11");
			}
			if (jsonObject.has(device.getSn()+"12")) {
				msgReminder += jsonObject.getInt(device.getSn()+"12");
			}
			if (jsonObject.has(device.getSn()+"13")) {
				msgReminder += jsonObject.getInt(device.getSn()+"13");
			}
			if (jsonObject.has(device.getSn()+"15")) {
				msgRemind += jsonObject.getInt(device.getSn()+"15");
			}
			if (jsonObject.has(device.getSn()+"25")) {
				msgUnreadLeaveMessage = jsonObject.getInt(device.getSn()+"25");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		if ((msgReminder+msgRemind+msgUnread6+msgUnread7+msgUnreadLeaveMessage) > 0) {
			tvRed.setVisibility(View.VISIBLE);
		}else {
			tvRed.setVisibility(View.GONE);
		}
    }
    
    /**
     * Sets the alpha of the whole activity window: 0.5 while the popup is shown, 1 for full
     * opacity again.
     */
    public void setWindowAlpha(float alpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }
    
    
    /**
     * Assigned in onCreate before connectServer runs, since connectServer's first line uses it.
     */
    MyApplication app;
    /**
     * Stores the client on the application, then configures its host and asks for the best server.
     * Connect type is 2 on Wi-Fi and 1 otherwise. The host also gets the NetUtil device ID as the
     * user ID, AppConfig.customName, the MAC address and an empty app token.
     */
    public void connectServer(ClientCore client)
    {
        
        app.setClientCore(client);
        
        String appToken = "";
        int connectType = 0;
        if (NetUtil.isWifi(this))
        {
            connectType = 2;
        }
        else
        {
            connectType = 1;
        }
        String userID = NetUtil.getDeviceId(this);
        
        client.setupHost(this, AppConfig.host, 0, userID, connectType, AppConfig.customName, NetUtil.getMacAddress(this), appToken);
        Log.d("loginServerStart", "" + System.currentTimeMillis());
        // 获取最佳服务器
        client.getCurrentBestServer(this, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // The Handler is created on the main thread during onCreate, so this runs on the
                // main looper, where a toast may be shown. Only a reply with a header whose code
                // is not 200 shows a toast; a missing reply or header is only logged.
                ResponseServer rsp = (ResponseServer)msg.obj;
                if (null != rsp)
                {
                    if (null != rsp.h)
                    {
                        if (rsp.h.e == 200)
                        {
                            Log.d("loginServerSuccess", "" + System.currentTimeMillis());
                        }
                        else
                        {
                            ToastUtil.show(CatEyeActivity.this, getString(R.string.connectserverfail));
                            Log.d("loginServerFailed", "" + System.currentTimeMillis());
                            
                        }
                    }
                    else
                    {
                        Log.d("loginServerFailed", "" + System.currentTimeMillis());
                    }
                }
                else
                {
                    Log.d("loginServerFailed", "" + System.currentTimeMillis());
                }
                
                super.handleMessage(msg);
            }
        });
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_cat_eye);
        // Must be set before connectServer, which passes it to setupHost.
        AppConfig.customName = getString(R.string.custom_name);
        x.view().inject(this);
        app = (MyApplication)getApplication();
        connectServer(ClientCore.getInstance());
        deviceSize = SpUtil.getInt(this, "deviceSize", 0);
        initView();
    }
 
    
 
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Any key pressed in landscape returns the screen to portrait. The title, title bar,
        // management and function views become visible again, and the full-screen icon and text
        // are restored. The fullscreen and no-limits flags are cleared. The event is consumed, so
        // back in landscape leaves the activity open.
        int orientation = getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_titleBar).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_managerMent).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_function).setVisibility(View.VISIBLE);
            TextView tvFull = findViewById(R.id.tv_full);
            Drawable drawable = getResources().getDrawable(R.drawable.full_screen);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvFull.setCompoundDrawables(null, drawable, null, null);
            tvFull.setText(getString(R.string.full_screen));
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // Height 0 with weight 2 gives the video area its weighted share of the parent's
            // height instead of the full screen.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2);
            findViewById(R.id.rl_catVideo).setLayoutParams(layoutParams);
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        // "device" is read only when at least one device is bound. Because each start reloads it,
        // a device saved to preferences by another screen while this one was stopped is picked up
        // on return.
        if (deviceSize > 0)
        {
            device = (DeviceData.DeviceList) SpUtil.getObject(this, "device");
            updateRedDot();
        }
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
}
