/*
 * Shows a message menu for the stored device, with four rows (call, PIR, lock and bind), each with
 * a red badge holding an unread count, or a bind prompt when no device is stored. On every start,
 * onStart reads the stored device count. With at least one device it loads the stored device
 * object and calls updateRedDots, which merges the stored "message" JSON into
 * GlobalData.messageCountMap and totals this device's counts from it. Clicking a row opens
 * CatEyeMsgActivity at that row's position, zeroes the row's keys in the shared map and writes the
 * whole map back to "message", so the next updateRedDots reads those counts as zero.
 */
package com.sollabex.zja.smarthomes.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.common.GlobalData;
import com.sollabex.zja.smarthomes.activity.CatEyeMsgActivity;
import com.sollabex.zja.smarthomes.activity.bindguide.SelectDeviceActivity;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.Iterator;

public class CatMsgFragment extends Fragment{
    private LinearLayout noBindLayout;
    private Button bindButton;
    /**
     * Message rows; their clicks open CatEyeMsgActivity with positions 0 to 3 in this order.
     */
    private RelativeLayout callMsgLayout,pirMsgLayout,lockMsgLayout,bindMsgLayout;
    private LinearLayout catMsgLayout;
    /**
     * Badge containers, matched in updateRedDots as 1 call, 2 PIR, 3 lock and 4 bind; redText1 to
     * redText4 follow the same order.
     */
    private RelativeLayout redLayout1,redLayout2,redLayout3,redLayout4;
    private TextView redText1,redText2,redText3,redText4;
    Activity activity;
    View rootView;
    /**
     * Read in onStart; a value below 1 shows noBindLayout and hides catMsgLayout.
     */
    int deviceSize=0;
    /**
     * Loaded in onStart only when deviceSize is at least 1, which is also the only case in which
     * catMsgLayout is shown; the row handlers and updateRedDots both call getSn on it.
     */
    private DeviceData.DeviceList device;
    Gson gson;

    /**
     * Needs rootView already inflated, so it runs from onCreateView. The four message rows and
     * noBindLayout share clickListener, which tells them apart by view id.
     */
    private void initViews(){
        noBindLayout=rootView.findViewById(R.id.ll_noBind);
        bindButton=rootView.findViewById(R.id.btn_bind);
        callMsgLayout=rootView.findViewById(R.id.rl_callMsg);
        pirMsgLayout=rootView.findViewById(R.id.rl_pirMsg);
        lockMsgLayout=rootView.findViewById(R.id.rl_lockMsg);
        bindMsgLayout=rootView.findViewById(R.id.rl_bindMsg);
        catMsgLayout=rootView.findViewById(R.id.ll_catMsg);
        redLayout1=rootView.findViewById(R.id.rl_red1);
        redLayout2=rootView.findViewById(R.id.rl_red2);
        redLayout3=rootView.findViewById(R.id.rl_red3);
        redLayout4=rootView.findViewById(R.id.rl_red4);
        redText1=rootView.findViewById(R.id.tv_red1);
        redText2=rootView.findViewById(R.id.tv_red2);
        redText3=rootView.findViewById(R.id.tv_red3);
        redText4=rootView.findViewById(R.id.tv_red4);
        noBindLayout.setOnClickListener(clickListener);
        callMsgLayout.setOnClickListener(clickListener);
        pirMsgLayout.setOnClickListener(clickListener);
        lockMsgLayout.setOnClickListener(clickListener);
        bindMsgLayout.setOnClickListener(clickListener);

    }
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Built for every click but used only by the four message rows; the no-bind case
            // starts SelectDeviceActivity with its own intent.
            Intent intent=new Intent(activity, CatEyeMsgActivity.class);
            String dataStr;
            switch (view.getId()){
                case R.id.ll_noBind:
                    Intent selectDeviceIntent=new Intent(activity,SelectDeviceActivity.class);
                    startActivity(selectDeviceIntent);
                    break;
                case R.id.rl_callMsg:
                    intent.putExtra("position",0);
                    startActivity(intent);
                    // Keys are sn plus type, so type 7 for a device with sn "A1" is "A17". The
                    // whole map is then serialised over "message", which is why updateRedDots
                    // merges stored entries into the map first.
                    GlobalData.messageCountMap.put(device.getSn() + "7", 0);
                    dataStr=gson.toJson(GlobalData.messageCountMap);
                    SpUtil.put(activity, "message", dataStr);
                    break;
                case R.id.rl_pirMsg:
                    intent.putExtra("position",1);
                    startActivity(intent);
                    GlobalData.messageCountMap.put(device.getSn()+"6",0);
                    dataStr=gson.toJson(GlobalData.messageCountMap);
                    SpUtil.put(activity, "message", dataStr);
                    break;
                case R.id.rl_lockMsg:
                    intent.putExtra("position",2);
                    startActivity(intent);
                    // The lock row covers types 11 to 15, the same five keys that updateRedDots
                    // sums into lockMsgCount.
                    GlobalData.messageCountMap.put(device.getSn()+"11",0);
                    GlobalData.messageCountMap.put(device.getSn()+"12",0);
                    GlobalData.messageCountMap.put(device.getSn()+"13",0);
                    GlobalData.messageCountMap.put(device.getSn()+"14",0);
                    GlobalData.messageCountMap.put(device.getSn()+"15",0);
                    dataStr=gson.toJson(GlobalData.messageCountMap);
                    SpUtil.put(activity, "message", dataStr);
                    break;
                case R.id.rl_bindMsg:
                    intent.putExtra("position",3);
                    startActivity(intent);
                    GlobalData.messageCountMap.put(device.getSn()+"25",0);
                    dataStr=gson.toJson(GlobalData.messageCountMap);
                    SpUtil.put(activity, "message", dataStr);
                    break;
            }
        }
    };
    /**
     * Missing keys leave their count at 0. An empty or malformed "message" string makes the
     * JSONObject constructor throw; the catch then leaves every count at 0, so all four badges are
     * hidden. Example: sn "A1" with stored {"A111":2,"A114":3} gives lockMsgCount 5, and badge 3
     * shows "5".
     */
    private void updateRedDots() {
        int callMsgCount=0,pirMsgCount=0,lockMsgCount=0,bindMsgCount=0;
        String messageDatas=SpUtil.getString(activity, "message", "");
        try {
            JSONObject object=new JSONObject(messageDatas);
            // The row clicks write the whole map back, so stored counts (e.g. from before a
            // restart) must be in it.
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                GlobalData.messageCountMap.put(key, object.getInt(key));
            }

            // keys are the device sn followed by the message type
            if(object.has(device.getSn()+"6")){
                pirMsgCount=object.getInt(device.getSn()+"6");
            }
            if(object.has(device.getSn() + "7")){
                callMsgCount= object.getInt(device.getSn() + "7");
            }
            if(object.has(device.getSn()+"14")){
                lockMsgCount+=object.getInt(device.getSn() + "14");
            }
            if(object.has(device.getSn()+"11")){
                lockMsgCount+=object.getInt(device.getSn() + "11");
            }
            if(object.has(device.getSn()+"12")){
                lockMsgCount+=object.getInt(device.getSn() + "12");
            }
            if(object.has(device.getSn()+"13")){
                lockMsgCount+=object.getInt(device.getSn() + "13");
            }
            if(object.has(device.getSn()+"15")){
                lockMsgCount+=object.getInt(device.getSn() + "15");
            }
            if(object.has(device.getSn()+"25")){
                bindMsgCount=object.getInt(device.getSn() + "25");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Each badge follows the same rule: a count of 0 or less hides it, 1 to 98 shows the
        // number, and 99 or more shows "...".
        if (pirMsgCount > 0) {
            redLayout2.setVisibility(View.VISIBLE);
            if (pirMsgCount<99) {
                redText2.setText(pirMsgCount + "");
            } else {
                redText2.setText("...");
            }
        }else{
            redLayout2.setVisibility(View.GONE);
        }
        if (callMsgCount > 0) {
            redLayout1.setVisibility(View.VISIBLE);
            if(callMsgCount<99){
                redText1.setText(callMsgCount + "");
            }else {
                redText1.setText("...");
            }
        }else{
            redLayout1.setVisibility(View.GONE);
        }
        if (lockMsgCount > 0) {
            redLayout3.setVisibility(View.VISIBLE);
            if (lockMsgCount<99) {
                redText3.setText(lockMsgCount + "");
            } else {
                redText3.setText("...");
            }
        }else{
            redLayout3.setVisibility(View.GONE);
        }
        if (bindMsgCount > 0) {
            redLayout4.setVisibility(View.VISIBLE);
            if (bindMsgCount<99) {
                redText4.setText(bindMsgCount + "");
            } else {
                redText4.setText("...");
            }
        }else{
            redLayout4.setVisibility(View.GONE);
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cached host activity serves as the Context for intents and SpUtil reads and writes.
        activity=getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_cat_msg,container,false);
        // Used only by clickListener to serialise the shared count map.
        gson=new Gson();
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        deviceSize=SpUtil.getInt(activity, "deviceSize", 0);
        if(deviceSize<1){
            noBindLayout.setVisibility(View.VISIBLE);
            catMsgLayout.setVisibility(View.GONE);
        }else{
            noBindLayout.setVisibility(View.GONE);
            catMsgLayout.setVisibility(View.VISIBLE);
            // The cast assumes the object stored under "device" is a DeviceData.DeviceList.
            device=(DeviceData.DeviceList)SpUtil.getObject(activity,"device");
            updateRedDots();
        }
    }
}
