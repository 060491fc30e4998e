package com.sollabex.zja.smarthomes.fragment.catmsg;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.adapter.MsgAdapter;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.data.MsgData;
import com.sollabex.zja.smarthomes.event.MsgEvent;
import com.sollabex.zja.smarthomes.util.ErrorCodeHelper;
import com.sollabex.zja.smarthomes.util.SslUtil;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.sollabex.zja.smarthomes.util.StringUtil;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.b.a;
import com.scwang.smartrefresh.layout.b.c;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;

import javax.net.ssl.SSLContext;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Lists a device's low-power messages, alarmType 25, with refresh and paging. The first page is
 * cached per device serial under "powerMsg".
 */
public class PowerMsgFragment extends Fragment {
    private Activity activity;
    private View rootView;

    private ListView listView;
    DeviceData.DeviceList deviceInfo;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout noMsgLayout;

    public static ArrayList<MsgData.MsgList> powerList; // 数据列表
    public static MsgAdapter powerAdapter;
    int pageNum; // 页码
    String since;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        deviceInfo = (DeviceData.DeviceList) SpUtil.getObject(activity, "device");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_power_msg, container, false);
        listView = (ListView) rootView.findViewById(R.id.lv_powerMsg);
        noMsgLayout = (LinearLayout) rootView.findViewById(R.id.ll_noMsg);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);

        String msgCache = SpUtil.getString(activity, "powerMsg" + deviceInfo.getSn(), null);
        if (!StringUtil.isEmpty(msgCache)) {
            parseMsgs(msgCache, 1, false);
        }

        ClassicsHeader header = new ClassicsHeader(activity);
        refreshLayout.a(header);
        refreshLayout.getRefreshHeader().setPrimaryColors(activity.getResources().getColor(R.color.login_edit));
        ClassicsFooter footer = new ClassicsFooter(activity);
        refreshLayout.a(footer);
        refreshLayout.getRefreshFooter().setPrimaryColors(activity.getResources().getColor(R.color.login_edit));
        refreshLayout.a(new c() {
            @Override
            public void a_(h refreshlayout) {
                // 下拉刷新
                pageNum = 1;
                loadPage(pageNum, "", false);
            }
        });
        refreshLayout.a(new a() {
            @Override
            public void a(h refreshlayout) {
                // 上拉加载
                loadPage(pageNum, since, true);
            }
        });

        pageNum = 1;
        loadPage(pageNum, "", false);
        return rootView;
    }

    /**
     * 加载低电量消息，alarmType=25
     */
    private void loadPage(final int pageNum, String dateSince, final boolean isMore) {
        RequestParams params = new RequestParams("https://m.server.example/api/devmsg/getmsg");
        params.addBodyParameter("sn", deviceInfo.getSn());
        params.addBodyParameter("alarmType", "25");
        params.addBodyParameter("pageNum", pageNum + "");
        params.addBodyParameter("pageSize", "20");
        params.addBodyParameter("since", dateSince);
        params.addBodyParameter("token", SpUtil.getString(activity, "token", ""));

        SSLContext sslContext = SslUtil.getSslContext(activity);
        if (sslContext == null) {
            if (AppConfig.debug) Log.d("ssl", "ssl error");
            return;
        }
        params.setSslSocketFactory(sslContext.getSocketFactory());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException arg0) {
                ToastUtil.show(activity, activity.getString(R.string.request_fail));
                finishRefresh();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                ToastUtil.show(activity, activity.getString(R.string.request_fail));
                finishRefresh();
            }

            @Override
            public void onFinished() {
                finishRefresh();
            }

            @Override
            public void onSuccess(String arg0) {
                finishRefresh();
                try {
                    int code = new JSONObject(arg0).getInt("code");
                    if (code == 0) {
                        if (pageNum == 1)
                            SpUtil.putString(activity, "powerMsg" + deviceInfo.getSn(), arg0);
                        parseMsgs(arg0, pageNum, isMore);
                    } else
                        ErrorCodeHelper.showError(activity, code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void parseMsgs(final String msgString, final int pageNum, final boolean isMore) {
        MsgData msgData = new Gson().fromJson(msgString, MsgData.class);

        if (!isMore) {
            since = msgData.getData().getSince();
            powerList = msgData.getData().getList();
            if (pageNum == 1 && powerList.size() < 1) {
                noMsgLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            } else {
                noMsgLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                powerAdapter = new MsgAdapter(activity, powerList, "powerMsg");
                listView.setAdapter(powerAdapter);
                EventBus.getDefault().post(new MsgEvent("0", "chooseMapSize"));
            }
        } else {
            if (powerList.size() > 0) {
                powerList.addAll(msgData.getData().getList());
                powerAdapter.notifyDataSetChanged();
            }
        }
        ++this.pageNum;
    }

    /**
     * 结束刷新
     */
    public void finishRefresh() {
        if (refreshLayout.o()) {
            refreshLayout.m();
        } else if (refreshLayout.p()) {
            refreshLayout.n();
        }
    }

    /**
     * 删除选中的消息，未选中时重新加载第一页
     *
     * @param deleteList 需要删除List (ascending positions)
     */
    public void removeItems(ArrayList<Integer> deleteList) {
        if (deleteList != null && deleteList.size() > 0) {
            for (int i = 0; i < deleteList.size(); ++i) {
                powerList.remove(deleteList.get(i) - i);
            }
            powerAdapter.notifyDataSetChanged();
            noMsgLayout.setVisibility(powerList.size() < 1 ? View.VISIBLE : View.GONE);
        } else {
            pageNum = 1;
            loadPage(pageNum, "", false);
        }
        if (powerAdapter != null) {
            powerAdapter.refreshAdapter("power");
        }
    }
}
