/*
 * Lists devices found by a search, one row each, showing a fixed caption plus the device's IP
 * address, device id and channel count. Tapping a row's add button opens BindActivity with that
 * device id in the "result" extra and closes the current activity. setNodeList swaps in a new
 * result list and redraws.
 */
package com.sollabex.zja.smarthomes.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.activity.BindActivity;
import com.sollabex.zja.smarthomes.data.SearchDeviceInfo;

import java.util.List;

public class SearchDeviceAdapter extends BaseAdapter {

    private List<SearchDeviceInfo> nodeList;
    private Activity mActivity;

    public SearchDeviceAdapter(Activity mActivity, List<SearchDeviceInfo> list) {
        this.nodeList = list;
        this.mActivity = mActivity;
    }

    @Override
    public int getCount() {
        return this.nodeList.size();
    }

    @Override
    public Object getItem(int position) {
        return nodeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the live list, not a copy, so changes made through it show after the next redraw.
     */
    public List<SearchDeviceInfo> getNodeList() {
        return nodeList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final SearchDeviceInfo node = nodeList.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity,R.layout.search_device_item, null);
            holder.tv = convertView.findViewById(R.id.tvCaption);
            holder.info = convertView.findViewById(R.id.tvInfo);
            holder.imgaArrow = convertView.findViewById(R.id.imgArrow);
            holder.add = convertView.findViewById(R.id.btn_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv.setText(mActivity.getString(R.string.cat_eye));
        // The three fields are joined with two spaces each.
        holder.info.setText(node.getsIpaddr_1() + "  " + node.getsDevId() + "  " + node.usChNum);
        // A fresh listener per bind ties both buttons to this row's current device, so a recycled
        // row never acts on the device it showed before.
        OnClickListstener listener = new OnClickListstener(node, position);
        holder.imgaArrow.setOnClickListener(listener);
        holder.add.setOnClickListener(listener);
        return convertView;

    }

    class ViewHolder {
        TextView tv;
        TextView info;
        ImageView imgaArrow;
        Button add;
    }

    public void setNodeList(List<SearchDeviceInfo> list) {
        this.nodeList = list;
        notifyDataSetChanged();
    }

    /**
     * One listener serves both the arrow and the add button of a row and tells them apart by view
     * id.
     */
    public class OnClickListstener implements android.view.View.OnClickListener {
        SearchDeviceInfo node;
        int position;

        public OnClickListstener(SearchDeviceInfo node, int position) {
            this.node = node;
            this.position = position;

        }

        @Override
        public void onClick(View v) {
            // Only btn_add acts; a click on the arrow is a no-op.
            switch (v.getId()) {
                case R.id.imgArrow:
                    break;
                case R.id.btn_add:
                    Intent intent = new Intent(mActivity, BindActivity.class);
                    intent.putExtra("result", node.getsDevId());
                    mActivity.startActivity(intent);
                    // Finishing removes this screen from the back stack, so going back from
                    // BindActivity skips it.
                    mActivity.finish();
                    break;
            }

        }

    }

}
