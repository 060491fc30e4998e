/*
 * Binds push messages to list rows. Each message's JSON content is decoded into a time, a device
 * serial, and a sentence made from the sender's nickname plus a string resource chosen by message
 * type, with an avatar loaded through the xUtils image loader. In edit mode each row shows a
 * checkbox. Picks are kept in a position-keyed map, mirrored into the static deleteId and
 * deletePosition lists and capped at nine. Every change posts the current pick count on EventBus
 * under "chooseMapSize". refreshAdapter("bindMsg") reloads the rows from BindMsgFragment.pushList
 * and clears all picks.
 */
package com.sollabex.zja.smarthomes.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.data.PushData;
import com.sollabex.zja.smarthomes.event.MsgEvent;
import com.sollabex.zja.smarthomes.fragment.catmsg.BindMsgFragment;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.StringUtil;
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.sollabex.zja.smarthomes.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class PushAdapter extends BaseAdapter {

    /**
     * Ids of picked messages in pick order; public static, so they are reachable without the
     * adapter, and each new adapter replaces them with an empty list.
     */
    public static ArrayList<String> deleteId;
    /**
     * Positions of picked rows, kept in step with deleteId; they are boxed Integers, so removal
     * must pass an Integer object rather than an int index.
     */
    public static ArrayList<Integer> deletePosition;
    private ArrayList<PushData.PushList> lists;
    private Activity mActivity;
    /**
     * Maps row position to pick; only true is ever stored, so containsKey marks a picked row and
     * size() is the pick count.
     */
    private Map<Integer, Boolean> map = new HashMap<>();
    
    public PushAdapter(Activity mActivity, ArrayList<PushData.PushList> lists) {
        this.mActivity = mActivity;
        this.lists = lists;
        deleteId = new ArrayList<>();
        deletePosition = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId( int position) {
        // The row position doubles as the item id; ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position,  View convertView, ViewGroup parent) {
        // Child views are looked up only when a new row is inflated; a recycled row carries its
        // ViewHolder in its tag.
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_push, null);
            vh = new ViewHolder();
            vh.tv_time = convertView.findViewById(R.id.tv_time);
            vh.tv_deviceSn = convertView.findViewById(R.id.tv_deviceSn);
            vh.tv_userNick = convertView.findViewById(R.id.tv_userNick);
            vh.iv_icon = convertView.findViewById(R.id.iv_icon);
            vh.iv_right = convertView.findViewById(R.id.iv_right);
            vh.cb_delete_bind = convertView.findViewById(R.id.cb_delete_bind);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        String content = lists.get(position).getContent();

        vh.iv_right.setVisibility(View.VISIBLE);
 
        try {
            // Content must be a JSON object with type, time and sn; a missing key makes getString
            // throw JSONException, which skips the rest of this block while the checkbox steps
            // below still run.
            JSONObject object = new JSONObject(content);
            String type = object.getString("type");
            String time = object.getString("time");
            String sn = object.getString("sn");
            vh.tv_time.setText(time);
            vh.tv_deviceSn.setText(sn);
            // Only activateBind shows the current user's own avatar, read from preferences under
            // "myIcon". Every other listed type takes nickname and icon from the message and
            // appends a type-specific string; for example, nickname N with type inviteBind shows N
            // followed by invate_you_bind. An unlisted type leaves the nick text and icon as the
            // reused row had them.
            if (type.equals("activateBind")) {
                vh.tv_userNick.setText(mActivity.getString(R.string.you_activate_device));
                String myIcon = SpUtil.getString(mActivity, "myIcon", "");
                if (!StringUtil.isEmpty(myIcon)) {
                    x.image().bind(vh.iv_icon, myIcon);
                } else {
                    // An empty icon path falls back to the bundled default avatar instead of
                    // leaving the recycled row's previous image.
                    vh.iv_icon.setImageResource(R.drawable.default_user_icon);
                }

            } else if (type.equals("inviteBind")) {
                String name = object.getString("nickname");
                vh.tv_userNick.setText(name + mActivity.getString(R.string.invate_you_bind));
                String icon = object.getString("icon");
                if (!StringUtil.isEmpty(icon)) {
                    x.image().bind(vh.iv_icon, icon);
                } else {
                    vh.iv_icon.setImageResource(R.drawable.default_user_icon);
                }
            } else if (type.equals("scanBind")) {
                String name = object.getString("nickname");
                vh.tv_userNick.setText(name + mActivity.getString(R.string.request_bind_device));
                String icon = object.getString("icon");
                if (!StringUtil.isEmpty(icon)) {
                    x.image().bind(vh.iv_icon, icon);
                } else {
                    vh.iv_icon.setImageResource(R.drawable.default_user_icon);
                }
            } else if (type.equals("transferAdmin")) {
                String name = object.getString("nickname");
                vh.tv_userNick.setText(name + mActivity.getString(R.string.set_admin));
                String icon = object.getString("icon");
                if (!StringUtil.isEmpty(icon)) {
                    x.image().bind(vh.iv_icon, icon);
                } else {
                    vh.iv_icon.setImageResource(R.drawable.default_user_icon);
                }
            } else if (type.equals("removeBind")) {
                String name = object.getString("nickname");
                vh.tv_userNick.setText(name + mActivity.getString(R.string.remove_you));
                String icon = object.getString("icon");
                if (!StringUtil.isEmpty(icon)) {
                    x.image().bind(vh.iv_icon, icon);
                } else {
                    vh.iv_icon.setImageResource(R.drawable.default_user_icon);
                }
            } else if (type.equals("adminAgree")) {
                String name = object.getString("nickname");
                vh.tv_userNick.setText(name + mActivity.getString(R.string.agree_bind_device));
                String icon = object.getString("icon");
                if (!StringUtil.isEmpty(icon)) {
                    x.image().bind(vh.iv_icon, icon);
                } else {
                    vh.iv_icon.setImageResource(R.drawable.default_user_icon);
                }
            } else if (type.equals("userDeleteBind")) {
                String name = object.getString("nickname");
                vh.tv_userNick.setText(name + mActivity.getString(R.string.deleted_device));
                String icon = object.getString("icon");
                if (!StringUtil.isEmpty(icon)) {
                    x.image().bind(vh.iv_icon, icon);
                } else {
                    vh.iv_icon.setImageResource(R.drawable.default_user_icon);
                }
            } else if (type.equals("adminDeleteBind")) {
                String name = object.getString("nickname");
                vh.tv_userNick.setText(name + mActivity.getString(R.string.dismiss_device));
                String icon = object.getString("icon");
                if (!StringUtil.isEmpty(icon)) {
                    x.image().bind(vh.iv_icon, icon);
                } else {
                    vh.iv_icon.setImageResource(R.drawable.default_user_icon);
                }
            } else if (type.equals("acceptBind")) {
                String name = object.getString("nickname");
                vh.tv_userNick.setText(name + mActivity.getString(R.string.receive_invate));
                String icon = object.getString("icon");
                if (!StringUtil.isEmpty(icon)) {
                    x.image().bind(vh.iv_icon, icon);
                } else {
                    vh.iv_icon.setImageResource(R.drawable.default_user_icon);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Leaving edit mode unchecks the box. On a reused row the listener from the row's earlier
        // position is still attached at this point, so the pick for that earlier position is
        // dropped.
        if (AppConfig.isEditMode) {
            vh.cb_delete_bind.setVisibility(View.VISIBLE);
        } else {
            vh.cb_delete_bind.setVisibility(View.INVISIBLE);
            vh.cb_delete_bind.setChecked(false);
        }

        // The listener captures this row's position, which is why the parameter is final; it
        // replaces the listener left by the row's earlier binding.
        vh.cb_delete_bind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChose) {
                // Redrawing a reused row sets the state map already holds; that is no new pick.
                if (isChose == map.containsKey(position)) return;
                if (isChose) {
                    map.put(position, true);
                    deleteId.add(lists.get(position).getId());
                    deletePosition.add(position);
                    // The pick is added first and rolled back if it made ten. With nine picked, a
                    // tenth raises the size to 10, is removed again, and notifyDataSetChanged
                    // redraws so the restore step unchecks the box; the count posted next is then
                    // still 9.
                    if (map.size() > 9) {
                        ToastUtil.show(mActivity, "最多选择9条记录");
                        map.remove(position);
                        // remove(Object) drops the first equal id, and Integer.valueOf makes the
                        // next call remove the value rather than the element at index position.
                        deleteId.remove(lists.get(position).getId());
                        deletePosition.remove(Integer.valueOf(position));
                        notifyDataSetChanged();
                    }

                    // Subscribers receive the pick count as a string.
                    EventBus.getDefault().post(new MsgEvent(map.size() + "", "chooseMapSize"));
                } else {
                    // Given the guard above, this branch runs only when the map holds this
                    // position.
                    map.remove(position);

                    deleteId.remove(lists.get(position).getId());
                    deletePosition.remove(Integer.valueOf(position));
                    EventBus.getDefault().post(new MsgEvent(map.size() + "", "chooseMapSize"));
                }

            }
        });

        // Restores the checked state on reused views. It runs after the listener is set, so a
        // change here also goes through onCheckedChanged for this position, which ignores it.
        if (map == null || !map.containsKey(position)) {
            vh.cb_delete_bind.setChecked(false);
        } else {
            vh.cb_delete_bind.setChecked(true);
        }
        return convertView;
    }

    /**
     * Holds the child views found once per inflated row, so rebinding skips findViewById.
     */
    private class ViewHolder {
        private TextView tv_time, tv_deviceSn, tv_userNick;
        private RoundImageView iv_icon;
        private ImageView iv_right;
        private CheckBox cb_delete_bind;
    }

    /**
     * Only "bindMsg" swaps in BindMsgFragment.pushList, and drops the picks, whose positions no
     * longer match its rows; any other key just redraws the current list.
     */
    public void refreshAdapter(String key) {
        // key must not be null, since equals is called on it. The pick lists are cleared in place,
        // so anything holding deleteId or deletePosition sees them empty.
        if (key.equals("bindMsg")) {
            lists = BindMsgFragment.pushList;
            map.clear();
            deleteId.clear();
            deletePosition.clear();
        }
        notifyDataSetChanged();
    }
}
