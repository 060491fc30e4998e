/*
 * Lists the user's bound devices whose serial number starts with "zt". Tapping one saves it in
 * preferences under "device" and opens CatEyeActivity. onCreate posts a fresh request, and onStart
 * renders any reply cached under "deviceData" from an earlier load. Each new reply is cached first
 * and then parsed by loadDevices with Gson into DeviceData.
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
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.sollabex.zja.smarthomes.util.net.HttpRequest;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DeviceListActivity extends AppCompatActivity {

    @ViewInject(R.id.tv_back)
    private TextView tvBack;
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.lv_device)
    private ListView lvDevice;
    private DeviceData deviceData;
    private ArrayList<DeviceData.DeviceList> deviceList;
    DeviceListAdapter deviceAdapter;
    private DeviceData.DeviceList selectedDevice;
    /**
     * The filtered subset that the adapter is built on, so its indexes match ListView positions;
     * the click handler relies on this.
     */
    private ArrayList<DeviceData.DeviceList> boundDeviceList;
    Gson gson;
    private void initView(){
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle.setText(getString(R.string.device_list));
        lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before any reply with devices has been loaded the list is null, so a tap only
                // closes the screen.
                if(boundDeviceList!=null){
                    selectedDevice = boundDeviceList.get(position);
                    // The chosen entry is saved before CatEyeActivity starts, and this screen then
                    // finishes.
                    SpUtil.put(DeviceListActivity.this,"device",selectedDevice);
                    Intent intent = new Intent(DeviceListActivity.this, CatEyeActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    finish();
                }
            }
        });
    }
    private void loadDevices(String msg){
        deviceData = gson.fromJson(msg,DeviceData.class);
        deviceList = deviceData.getData();
        // A null or empty data list only shows the not-bound toast and leaves any earlier list as
        // it was.
        if(deviceList !=null&& deviceList.size()>0){
            // The same list is reused and cleared on reload, so a cached render followed by a
            // fresh reply does not duplicate entries.
            if(boundDeviceList ==null){
                boundDeviceList = new ArrayList<>();
            }else {
                boundDeviceList.clear();
            }
            for(int i = 0;i< deviceList.size();i++){
                // Only serial numbers beginning with "zt" are kept: "zt0012" is added, "ab0012" is
                // skipped.
                if( deviceList.get(i).getSn().startsWith("zt")){
                    boundDeviceList.add(deviceList.get(i));
                }
                if(boundDeviceList.size()>0){
                    // "deviceSize" records the count of all devices in the reply, not only the
                    // filtered ones.
                    SpUtil.put(this,"deviceSize",deviceData.getData().size());
                    deviceAdapter = new DeviceListAdapter(this, boundDeviceList,"deviceList");
                    lvDevice.setAdapter(deviceAdapter);
                }else if(deviceAdapter!=null){
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        }else {
            ToastUtil.show(this,getString(R.string.not_bind_device));
        }
    }
    private void requestDeviceList(){
        HttpRequest.post(this, "https://m.smarthome.example/cxqj/binding/getbinddev","token",SpUtil.getString(this,"token",""));
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        EventBus.getDefault().register(this);
        x.view().inject(this);
        gson = new Gson();
        initView();
        requestDeviceList();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe
    public void onEventMainThread(ResultEvent event){
        String msg = event.getMsg();
        // 1.我的设备
        if(event.getTag().equals("https://m.smarthome.example/cxqj/binding/getbinddev")){
            // The raw reply is cached before parsing so onStart can render it on later starts
            // without waiting for the network.
            SpUtil.put(this,"deviceData",msg);
            loadDevices(msg);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen re-renders from the cached reply
        // whenever one exists.
        String msg = SpUtil.getString(this, "deviceData", null);
        if(!StringUtil.isEmpty(msg)){
            loadDevices(msg);
        }
    }
}
