/*
 * Fills a list or grid with one cell per device member. It inflates item_member only when there is
 * no view to reuse, then binds that member's icon and nickname. Positions map straight onto the
 * members list, which is held by reference rather than copied.
 */
package com.sollabex.zja.smarthomes.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.data.DeviceUserData;
import com.sollabex.zja.smarthomes.util.StringUtil;
import com.sollabex.zja.smarthomes.view.RoundImageView;

import org.xutils.x;

import java.util.ArrayList;

/**
 * The members of a device (the admin already taken out): one cell per member with icon and nick.
 */
public class MemberAdapter extends BaseAdapter {

    private ArrayList<DeviceUserData.MemberData> members;
    private Activity mActivity;
    private boolean isAdmin;
    private String adminPhone;
    private String sn;

    public MemberAdapter(ArrayList<DeviceUserData.MemberData> members, Activity activity, boolean isAdmin,
                         String adminPhone, String sn) {
        this.members = members;
        this.mActivity = activity;
        this.isAdmin = isAdmin;
        this.adminPhone = adminPhone;
        this.sn = sn;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells skip inflation. Every shown field is set again below, so a reused cell
        // keeps nothing of its old member.
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_member, parent, false);
        }
        RoundImageView iconView = convertView.findViewById(R.id.iv_icon);
        TextView nickView = convertView.findViewById(R.id.tv_nick);
        DeviceUserData.MemberData member = members.get(position);
        // A non-empty icon is loaded by the xUtils image loader. Otherwise the default picture has
        // to be set explicitly, or a reused cell would keep the previous member's icon.
        if (!StringUtil.isEmpty(member.getIcon())) {
            x.image().bind(iconView, member.getIcon());
        } else {
            iconView.setImageResource(R.drawable.default_user_icon);
        }
        nickView.setText(member.getNickname());
        return convertView;
    }
}
