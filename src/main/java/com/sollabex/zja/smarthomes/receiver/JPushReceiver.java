/*
 * Handles JPush custom messages only: it parses the extras, merges the unread counts saved in
 * preferences into GlobalData.messageCountMap, raises the count for this device and alarm type,
 * and saves the whole map back as JSON. For a call it also starts CallActivity, after the counts
 * are saved.
 */
package com.sollabex.zja.smarthomes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.sollabex.zja.smarthomes.activity.CallActivity;
import com.sollabex.zja.smarthomes.common.GlobalData;
import com.sollabex.zja.smarthomes.util.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import cn.jpush.android.api.JPushInterface;

/**
 * A device message pushed as a JPush custom message, its extras {"sn", "alarmType", "devAlias"}:
 * counted as unread under sn + alarmType in GlobalData.messageCountMap and SP "message" (what the
 * red dots read); a call (alarmType 7) opens CallActivity.
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, from JPush or not, is ignored.
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        try {
            // A missing "sn" or "alarmType" throws JSONException, so nothing is counted and no
            // call screen opens.
            JSONObject extra = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            String sn = extra.getString("sn");
            String alarmType = extra.getString("alarmType");
            // Counts stored before a restart are not in the map yet; take them in first, so that
            // writing the map back keeps them.
            JSONObject stored = new JSONObject(SpUtil.getString(context, "message", "{}"));
            for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!GlobalData.messageCountMap.containsKey(key)) {
                    // Entries already in the map win over the stored ones; a stored value that is
                    // not a number throws and stops handling of the whole message.
                    GlobalData.messageCountMap.put(key, stored.getInt(key));
                }
            }
            // The key joins serial and type with no separator: sn "A1" with alarmType "25" gives
            // "A125"; a count of 2 there becomes 3, and an absent key starts at 1.
            Integer count = GlobalData.messageCountMap.get(sn + alarmType);
            GlobalData.messageCountMap.put(sn + alarmType, count == null ? 1 : count + 1);
            SpUtil.put(context, "message", new Gson().toJson(GlobalData.messageCountMap));
            if ("7".equals(alarmType)) {
                Intent call = new Intent(context, CallActivity.class);
                // Needed to start an activity from a receiver's context, which is not an Activity.
                call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // optString gives an empty alias when the extras have no devAlias, instead of
                // throwing.
                call.putExtra("devAlias", extra.optString("devAlias"));
                call.putExtra("sn", sn);
                context.startActivity(call);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
