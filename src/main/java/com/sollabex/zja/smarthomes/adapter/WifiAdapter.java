/*
 * Lists scanned Wi-Fi networks by SSID, one row per ScanResult in the given list, which is held by
 * reference.
 */
package com.sollabex.zja.smarthomes.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;

import java.util.List;

/** One row a scanned Wi-Fi network: its SSID. */
public class WifiAdapter extends BaseAdapter {
    private Context context;
    private List<ScanResult> scanResults;

    public WifiAdapter(Context context, List<ScanResult> scanResults) {
        this.context = context;
        this.scanResults = scanResults;
    }

    @Override
    public int getCount() {
        return scanResults.size();
    }

    @Override
    public Object getItem(int position) {
        return scanResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row layout's root is itself a TextView, as the cast below requires. No parent is
            // passed, so no parent layout params apply to the row.
            convertView = View.inflate(context, R.layout.item_wifi, null);
        }
        ((TextView) convertView).setText(scanResults.get(position).SSID);
        return convertView;
    }
}
