/*
 * Lists the messages the server returns for one device and one fixed alarmType in a
 * pull-to-refresh list, with load-more and a cached first page. The device comes from storage in
 * onCreate. onCreateView shows any cached page 1, wires the refresh layout and requests page 1.
 * loadPage's success callback caches page 1 and passes the JSON to parseMsgs. parseMsgs replaces
 * or extends the static lockList and adapter, then raises pageNum. removeItems drops rows by
 * position or reloads page 1.
 */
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
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LockMsgFragment extends Fragment {
    private Activity activity;
    private View rootView;
    private ListView listView;
    /**
     * Loaded from storage under "device" in onCreate. Its serial number is sent with each request
     * and forms part of the cache key.
     */
    DeviceData.DeviceList deviceInfo;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout noMsgLayout;

    /**
     * Static, so every instance and other classes share this list. A refresh swaps in the list
     * parsed from the response, and load-more adds to it in place.
     */
    public static ArrayList<MsgData.MsgList> lockList; // 数据列表
    public static MsgAdapter lockAdapter; // 通知消息的Adapter
    /**
     * Page the next load-more will request. Each first-page load resets it to 1, and each
     * parseMsgs call adds one. Example: page 1 parsed gives 2, and the next load-more fetches page
     * 2.
     */
    int pageNum; // 页码
    /**
     * Taken from the last refreshed response and sent as is with each load-more; load-more never
     * changes it.
     */
    String since;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取Activity
        activity = getActivity();
        deviceInfo = (DeviceData.DeviceList) SpUtil.getObject(activity, "device");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_lock_msg, container, false);
        listView = rootView.findViewById(R.id.lv_unlock);
        noMsgLayout = rootView.findViewById(R.id.ll_noMsg);
        refreshLayout = rootView.findViewById(R.id.refreshLayout); // 刷新控件

        // Keyed by "lockMsg" plus the serial. It stores the raw JSON of the last successful page
        // 1, so old rows appear before the request returns.
        String msgCache = SpUtil.getString(activity, "lockMsg" + deviceInfo.getSn(), null);
        // 如果有缓存，则填充缓存数据
        if(!StringUtil.isEmpty(msgCache)) {
            parseMsgs(msgCache, 1 , false);
        }

        // 设置列表下拉框
        ClassicsHeader header = new ClassicsHeader(activity);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.getRefreshHeader().setPrimaryColors(activity.getResources().getColor(R.color.login_edit));
        ClassicsFooter footer = new ClassicsFooter(activity);
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.getRefreshFooter().setPrimaryColors(activity.getResources().getColor(R.color.login_edit));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // 下拉刷新
                pageNum = 1;
                loadPage(pageNum, "", false);
            }
        });
        // Passes the current pageNum and saved since with isMore true, making parseMsgs append to
        // the list.
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // 上拉加载
                loadPage(pageNum, since, true);
            }
        });

        // 加载第一页
        pageNum = 1;
        loadPage(pageNum, "", false);

        return  rootView;
    }

    /**
     * 加载开锁消息部分,alarmType等于11的表示开锁的信息
     *
     */
    private void loadPage(final int pageNum, String dateSince, final boolean isMore) {

        RequestParams params = new RequestParams("https://m.server.example/api/devmsg/getmsg");
        // The request body holds the serial, a fixed alarmType, the page number, a page size of
        // 20, since, and the stored token, or an empty string if there is none.
        params.addBodyParameter("sn", deviceInfo.getSn());
        params.addBodyParameter("alarmType", "11");
        params.addBodyParameter("pageNum", pageNum + "");
        params.addBodyParameter("pageSize", "20");
        params.addBodyParameter("since", dateSince);
        params.addBodyParameter("token", SpUtil.getString(activity, "token", ""));

        SSLContext sslContext = SslUtil.getSslContext(activity);
        // With no SSL context the method ends before posting, so no callback fires.
        if (sslContext == null) {
            if (AppConfig.DEBUG) Log.d("ssl", "ssl error");
            return;
        }
        params.setSslSocketFactory(sslContext.getSocketFactory());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
                ToastUtil.show(activity, activity.getString(R.string.request_fail));
                finishRefresh();// 刷新控件停止
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                ToastUtil.show(activity, activity.getString(R.string.request_fail));
                finishRefresh();// 刷新控件停止
            }

            @Override
            public void onFinished() {
                finishRefresh();// 刷新控件停止
            }

            @Override
            public void onSuccess(String result) {
                // 刷新控件停止
                finishRefresh();
                try {
                    JSONObject response = new JSONObject(result);
                    int code = response.getInt("code");
                    // Success means code 0: page 1 is stored in the cache, then parsed. Any other
                    // code is shown through ErrorCodeHelper, and the list is untouched.
                    if (code == 0) {
                        // 更新数据
                        if (pageNum == 1)
                            SpUtil.put(activity, "lockMsg" + deviceInfo.getSn(), result);
                        // 解析Json数据
                        parseMsgs(result, pageNum, isMore);
                    } else
                        ErrorCodeHelper.showError(activity, code);
                } catch (JSONException e) {
                    // Non-JSON bodies, or ones without an integer code, are only logged; the list
                    // and pageNum stay as they were.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 解析数据
     *
     */
    private void parseMsgs(final String msgString, final int pageNum, final boolean isMore) {
        // Gson reads the full response; only data.since and data.list are used below.
        MsgData msgData = new Gson().fromJson(msgString, MsgData.class);

        if(!isMore){//如果不是加载更多则刷新
            since = msgData.getData().getSince();
            lockList = msgData.getData().getList();
            // The check uses the pageNum parameter. An empty page 1 shows the empty view.
            // Otherwise a new MsgAdapter tagged "unlockMsg" is built over the fresh list and a
            // MsgEvent is posted.
            if (pageNum == 1 && lockList.size() < 1) {
                noMsgLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            } else {
                noMsgLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                lockAdapter = new MsgAdapter(activity, lockList, "unlockMsg");
                listView.setAdapter(lockAdapter);
                org.greenrobot.eventbus.EventBus.getDefault().post(new MsgEvent("0", "chooseMapSize"));
            }
        }else {//加载更多消息部分
            // Load-more appends only when the list already has entries. Pages arriving while it is
            // empty or not yet built are dropped, yet pageNum still advances.
            if (lockList != null && lockList.size() > 0) {
                ArrayList<MsgData.MsgList> msgs = msgData.getData().getList();
                // The adapter already holds this list, so after addAll notifyDataSetChanged is all
                // it needs.
                lockList.addAll(msgs);
                lockAdapter.notifyDataSetChanged();
            }
        }

        // 页码
        ++this.pageNum;
    }


    /**
     * 结束刷新
     *
     */
    public void finishRefresh() {
        // Ends whichever gesture is running, checking refresh first. If neither is running,
        // nothing happens.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadmore();
        }
    }

    /**
     * 删除选中的消息，未选中时重新加载第一页
     *
     * @param deleteList 需要删除List
     */
    public void removeItems(ArrayList<Integer> deleteList) {

        // Expects ascending positions taken before any removal. Each removal moves later rows up
        // one, and subtracting i corrects for that. Example: [0, 4] removes 0, then 4 - 1 = 3.
        if (deleteList != null && deleteList.size() > 0) {
            // 删除指定的list项
            for (int i = 0; i < deleteList.size(); ++i) {
                lockList.remove(deleteList.get(i) - i);
                lockAdapter.notifyDataSetChanged();
            }

            // Only the empty view changes here; the list view keeps its visibility.
            if (lockList.size() < 1)
                noMsgLayout.setVisibility(View.VISIBLE);
            else
                noMsgLayout.setVisibility(View.GONE);

        } else {
            // With nothing to delete, page 1 is fetched again instead.
            pageNum = 1;
            loadPage(pageNum,"",false);
        }

        // lockAdapter stays null until a refresh creates it, so it is checked first.
        if (lockAdapter != null)
            lockAdapter.refreshAdapter("lockfragment");
    }

}
