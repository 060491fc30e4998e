/*
 * Shows one row per device with its alias and serial, and for each row it posts the serial and the
 * saved token to a power endpoint, then writes online or offline text into the row's status view.
 * When the adapter's tag is "msg", the action buttons and status are hidden and a badge is shown
 * instead. The badge total comes from the JSON saved under the "message" preference. Rows are
 * reused through ViewHolder, and the status TextView's tag always holds the serial of the device
 * the row currently shows, so the row and its async reply stay matched. The share and setting
 * buttons open their activities with the serial as the "sn" extra.
 */
package com.sollabex.zja.smarthomes.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.activity.DeviceSettingActivity;
import com.sollabex.zja.smarthomes.activity.ShareActivity;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.data.DeviceOnlineData;
import com.sollabex.zja.smarthomes.util.SslUtil;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Binds every row from the shared deviceLists and decides its mode once, from tag, for all rows.
 */
public class DeviceListAdapter extends BaseAdapter {
    /**
     * The caller's list is stored as the same reference, so the caller must call
     * notifyDataSetChanged after changing it.
     */
    ArrayList<DeviceData.DeviceList> deviceLists;
    Activity mActivity;
    /**
     * Compared only against "msg"; any other value gives the full device row with buttons and
     * online status.
     */
    String tag;
    public DeviceListAdapter(Activity mActivity, ArrayList<DeviceData.DeviceList> deviceLists, String tag){
        this.mActivity=mActivity;
        this.deviceLists=deviceLists;
        this.tag=tag;
    }

    @Override
    public int getCount() {
        return deviceLists.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The child views are looked up only when a row is first inflated; reused rows take them
        // back from the tag.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.item_device_list ,null);
            viewHolder.iv_device = convertView.findViewById(R.id.iv_device);
            viewHolder.iv_play = convertView.findViewById(R.id.iv_play);
            viewHolder.tv_device_nick = convertView.findViewById(R.id.tv_device_nick);
            viewHolder.tv_deviceID = convertView.findViewById(R.id.tv_deviceID);
            viewHolder.tv_state = convertView.findViewById(R.id.tv_state);
            viewHolder.btn_share = convertView.findViewById(R.id.btn_share);
            viewHolder.btn_setting = convertView.findViewById(R.id.btn_setting);
            viewHolder.btn_lock = convertView.findViewById(R.id.btn_lock);
            viewHolder.rl_red = convertView.findViewById(R.id.rl_red);
            viewHolder.tv_red = convertView.findViewById(R.id.tv_red);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every bind resets the image to the default, so a reused row never keeps another device's
        // picture.
        viewHolder.iv_device.setImageResource(R.drawable.default_img);
        viewHolder.tv_device_nick.setText(deviceLists.get(position).getDev_alias());
        viewHolder.tv_deviceID.setText(deviceLists.get(position).getSn());
        // Only rows whose is_admin is not "0" show the settings button; the else branch restores
        // it on reused rows.
        if (deviceLists.get(position).getIs_admin().equals("0")){
            viewHolder.btn_setting.setVisibility(View.GONE);
        }else {
            viewHolder.btn_setting.setVisibility(View.VISIBLE);
        }
        // New listeners are attached on every bind so they hold this position, not the one a
        // reused row had before.
        viewHolder.btn_share.setOnClickListener(new ButtonClickListener(position));
        viewHolder.btn_setting.setOnClickListener(new ButtonClickListener(position));
        viewHolder.btn_lock.setOnClickListener(new ButtonClickListener(position));
        // In "msg" mode these views are hidden but never made visible again, which works only
        // because tag is the same for every row.
        if (tag .equals("msg")){
            viewHolder.iv_play.setVisibility(View.INVISIBLE);
            viewHolder.btn_share.setVisibility(View.GONE);
            viewHolder.btn_setting.setVisibility(View.GONE);
            viewHolder.btn_lock.setVisibility(View.GONE);
            viewHolder.tv_state.setVisibility(View.GONE);
            parseMessage(position,viewHolder.rl_red,viewHolder.tv_red);
        }
        // Runs on every bind, in "msg" mode too, so scrolling sends a new request for each row
        // that comes into view.
        getPower(position, viewHolder.tv_state);
        return convertView;
    }

    /**
     * One listener class serves all three buttons and tells them apart by view id; the position is
     * fixed when the row is bound.
     */
    public class ButtonClickListener implements View.OnClickListener {
        int position;
        public ButtonClickListener(int position){
            this.position=position;
        }
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // An id with no matching case, such as btn_lock, builds the Intent but starts nothing.
            switch (v.getId()){
                 case R.id.btn_share:
                     intent.setClass(mActivity, ShareActivity.class);
                     intent.putExtra("sn",deviceLists.get(position).getSn());
                     mActivity.startActivity(intent);
                     break;
                case R.id.btn_setting:
                      intent.setClass(mActivity, DeviceSettingActivity.class);
                      intent.putExtra("sn",deviceLists.get(position).getSn());
                      mActivity.startActivity(intent);
                      break;
            }
        }
    }

    /**
     * Caches the row's child views so getView does not search the layout again on each bind.
     */
    public class ViewHolder {
         private ImageView iv_device,iv_play;
         private TextView tv_device_nick,tv_deviceID,tv_state,tv_red;
         private Button btn_share,btn_setting,btn_lock;
         private RelativeLayout rl_red;
    }

    /**
     * Clears or keeps the status text, stamps the view with the serial, and then posts sn and
     * token; the reply only writes to the view if the stamp still matches.
     */
    private void getPower(final int position, final TextView textView){
        RequestParams params = new RequestParams("https://m.smarthome.example/app/device/getpower");
        final String sn = deviceLists.get(position).getSn();
        // A recycled row drops the other device's status, and a late reply for another device is
        // not shown.
        if (!sn.equals(textView.getTag()))
            textView.setText("");
        // The tag must be set before the request goes out, because onSuccess compares against it.
        textView.setTag(sn);
        params.addBodyParameter("sn",sn);
        // A missing token is sent as an empty string.
        params.addBodyParameter("token", SpUtil.getString(mActivity, "token",""));

        SSLContext sslContext = SslUtil.getSslContext(mActivity);
        // Without an SSL context no request is made, so the status stays cleared or keeps its
        // earlier text.
        if (sslContext == null) {
            if (AppConfig.DEBUG) {
                Log.d("ssl","ssl error");
            }

            return;
        }

        params.setSslSocketFactory(sslContext.getSocketFactory());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!sn.equals(textView.getTag()))
                    return;
                try {
                    JSONObject obj = new JSONObject(result);
                    // Only code 0 is parsed further; getInt throws JSONException if "code" is
                    // missing or is not a number.
                    int code = obj.getInt("code");
                    if(code==0){
                        Gson gson = new Gson();
                        DeviceOnlineData data = gson.fromJson(result, DeviceOnlineData.class);
                        String state = data.getData().getState();
                        // Any state other than exactly "online" counts as offline.
                        if(state.equals("online")){
                            textView.setText(mActivity.getString(R.string.on_line));
                        }else {
                            textView.setText(mActivity.getString(R.string.off_line));
                        }
                    }else {
                        textView.setText(mActivity.getString(R.string.off_line));
                        Log.d("smartHome","deviceOnline"+code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors and cancellations change nothing on screen; the status keeps
                // whatever the bind left there.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Adds up eight counters stored in one JSON object, each under a key made of the serial plus a
     * suffix. For serial "AB" the keys are "AB6", "AB7", "AB11" and so on. Keys that are absent
     * count as zero.
     */
    private void parseMessage(int position, RelativeLayout relativeLayout, TextView textView){
        String message = SpUtil.getString(mActivity, "message","");
        int count6=0;
        int count7=0;
        int count11=0;
        int count12=0;
        int count13=0;
        int count14=0;
        int count15=0;
        int count25=0;
        // If the stored text does not parse, or a value is not an int, the catch leaves the counts
        // not yet read at zero, and any counts already read are kept.
        try {
            JSONObject obj = new JSONObject(message);
            if(obj.has(deviceLists.get(position).getSn()+"6")){
                count6 = obj.getInt(deviceLists.get(position).getSn()+"6");
            }
            if(obj.has(deviceLists.get(position).getSn()+"7")){
                count7 = obj.getInt(deviceLists.get(position).getSn()+"7");
            }
            if(obj.has(deviceLists.get(position).getSn()+"14")){
                count14 = obj.getInt(deviceLists.get(position).getSn()+"14");
            }
            if(obj.has(deviceLists.get(position).getSn()+"11")){
                count11 = obj.getInt(deviceLists.get(position).getSn()+"11");
            }
            if(obj.has(deviceLists.get(position).getSn()+"12")){
                count12 = obj.getInt(deviceLists.get(position).getSn()+"12");
            }
            if(obj.has(deviceLists.get(position).getSn()+"13")){
                count13 = obj.getInt(deviceLists.get(position).getSn()+"13");
            }
            if(obj.has(deviceLists.get(position).getSn()+"15")){
                count15 = obj.getInt(deviceLists.get(position).getSn()+"15");
            }
            if (obj.has(deviceLists.get(position).getSn()+"25")){
                count25 = obj.getInt(deviceLists.get(position).getSn()+"25");
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        // For example, counts of 40 and 70 under two suffixes sum to 110, which takes the ">99"
        // branch.
        int count = count6 + count7 + count11 + count12 + count13 + count14 + count15 + count25;

        // A total from 1 to 99 is shown as a number, more than 99 is shown as "...", and zero or
        // less hides the badge.
        if (count>0 && count<=99){
            relativeLayout.setVisibility(View.VISIBLE);
            textView.setText(count+"");
        }else if (count>99){
            relativeLayout.setVisibility(View.VISIBLE);
            textView.setText("...");
        }else {
            relativeLayout.setVisibility(View.GONE);
        }
    }
}
