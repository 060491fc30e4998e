/*
 * Supplies the low-power variant of the PIRMsgFragment list through its overridden hooks: a fixed
 * alarm type, cache key, refresh tag and layout ids, plus a pair of static slots for the list and
 * adapter. Because the slots are static, every PowerMsgFragment instance reads and writes the same
 * list and adapter.
 */
package com.sollabex.zja.smarthomes.fragment.catmsg;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.adapter.MsgAdapter;
import com.sollabex.zja.smarthomes.data.MsgData;

import java.util.ArrayList;

/**
 * Lists a device's low-power messages, alarmType 25, with refresh and paging, as PIRMsgFragment
 * does. The first page is cached per device serial under "powerMsg".
 */
public class PowerMsgFragment extends PIRMsgFragment {

    /**
     * Null until keep first runs; keep replaces both fields together, so list() and adapter()
     * return the pair stored last.
     */
    public static ArrayList<MsgData.MsgList> powerList; // 数据列表
    public static MsgAdapter powerAdapter;

    @Override
    String alarmType() { return "25"; }

    @Override
    String msgType() { return "powerMsg"; }

    @Override
    String refreshType() { return "power"; }

    @Override
    int layoutId() { return R.layout.fragment_power_msg; }

    @Override
    int listViewId() { return R.id.lv_powerMsg; }

    @Override
    ArrayList<MsgData.MsgList> list() { return powerList; }

    @Override
    MsgAdapter adapter() { return powerAdapter; }

    @Override
    void keep(ArrayList<MsgData.MsgList> list, MsgAdapter adapter) {
        powerList = list;
        powerAdapter = adapter;
    }
}
