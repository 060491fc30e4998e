/*
 * Lists the bound devices whose sn starts with "zt" and opens the message screen for the one
 * tapped. The full device list is kept as JSON in SpUtil under "deviceData". initViews and onStart
 * draw from that cached copy, onCreate posts a request for a fresh list, and the ResultEvent reply
 * overwrites the cache and redraws through loadDevices. A tap saves the chosen device under
 * "device" before starting CatEyeMsgActivity, which reads it back from SpUtil.
 */
package com.sollabex.zja.smarthomes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.adapter.DeviceListAdapter;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.event.ResultEvent;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.StringUtil;
import com.sollabex.zja.smarthomes.util.net.HttpRequest;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 猫眼消息
 */

public class CatEyeDeviceActivity extends AppCompatActivity{

    @ViewInject(R.id.tv_back)private TextView backView;
    @ViewInject(R.id.tv_title)private TextView titleView;
    @ViewInject(R.id.lv_device)private ListView deviceListView;

    ArrayList<DeviceData.DeviceList> deviceList;//设备列表
    /**
     * Holds only the "zt" devices; ListView positions index into this list, not into deviceList,
     * so the two must not be mixed up.
     */
    private ArrayList<DeviceData.DeviceList> catEyeList;//猫眼设备列表
    DeviceData deviceData;
    DeviceListAdapter adapter;

    private void initViews(){
        titleView.setText(getString(R.string.cat_eye_msg));
        backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // Draws the last cached reply straight away; the request posted in onCreate replaces it
        // when its reply arrives.
        String devicedata = SpUtil.getString(this,"deviceData",null);
        if(!StringUtil.isEmpty(devicedata)){
            loadDevices(devicedata);
        }
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position is safe to use here because the adapter was built from catEyeList
                // itself.
                DeviceData.DeviceList device = catEyeList.get(position);
                // Saved to SpUtil as well as to the extra, because CatEyeMsgActivity loads its
                // device from SpUtil "device" and does not read the intent extra.
                SpUtil.put(CatEyeDeviceActivity.this, "device", device);
                Intent intent = new Intent(CatEyeDeviceActivity.this, CatEyeMsgActivity.class);
                intent.putExtra("device", device);
                startActivity(intent);
            }
        });
    }
    /**
     * Parses the JSON and refills catEyeList in place. When the parsed data is null or empty,
     * nothing changes and the list already on screen stays.
     */
    private void loadDevices(String deviceGsonStr){
        deviceData = new Gson().fromJson(deviceGsonStr, DeviceData.class);
        deviceList = deviceData.getData();
        if(deviceList!=null&&deviceList.size()>0){
            if(catEyeList==null){
                catEyeList = new ArrayList<>();
            }else{
                catEyeList.clear();
            }
            for(int i = 0;i<deviceList.size();i++){
                // Only the sn prefix decides membership, e.g. "zt01" is kept and "ab02" is
                // skipped.
                if(deviceList.get(i).getSn().startsWith("zt")){
                    catEyeList.add(deviceList.get(i));
                }
                // Runs once for each device in the loop, so with several matches the adapter is
                // rebuilt each time until the loop ends.
                if(catEyeList.size()>0){
                    // Stores the size of the whole device list, not the filtered one: 5 devices
                    // with 2 "zt" ones stores 5.
                    SpUtil.put(CatEyeDeviceActivity.this,"deviceSize",deviceData.getData().size());
                    adapter = new DeviceListAdapter(CatEyeDeviceActivity.this,catEyeList,"msg");
                    deviceListView.setAdapter(adapter);
                }else{
                    // While no device has matched yet, an adapter left from an earlier load is
                    // notified instead of replaced.
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_eye_device);
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        x.view().inject(this);
        // Registered before the request below so that its reply event is received; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        initViews();

        // The URL doubles as the request tag, and onEventMainThread uses it to pick out this
        // reply.
        HttpRequest.post(this,"https://m.smarthome.example/api/binding/getbinddev","token",SpUtil.getString(CatEyeDeviceActivity.this,"token",""));//获取设备列表
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Receives every ResultEvent posted; only the device-list tag is acted on.
     */
    @Subscribe
    public void onEventMainThread(ResultEvent event)
    {
        String resultDataStr = event.getMsg();
        String tag = event.getTag();
        if(tag.equals("https://m.smarthome.example/api/binding/getbinddev")){
            // The reply is cached before the emptiness check, so an empty reply also overwrites
            // the earlier cached list.
            SpUtil.put(this,"deviceData",resultDataStr);
            if(!StringUtil.isEmpty(resultDataStr)){
                loadDevices(resultDataStr);
            }
        }
    }
    /**
     * Runs after onCreate as well, so on first start the cached list is drawn twice; it also
     * redraws on return from the message screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        String devicedata = SpUtil.getString(this,"deviceData","");
        if(!StringUtil.isEmpty(devicedata)){
            loadDevices(devicedata);
        }
    }
}
