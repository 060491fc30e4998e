/*
 * Shows one device's pushed messages from the server in a pull-to-refresh list, drops entries
 * whose content type is OK or FAIL, and opens InvitationActivity for a tapped row. onCreateView
 * picks the device from the "type" argument and fills the list at once from a cached first page if
 * one exists. It then wires the refresh header and footer and requests page 1. loadPage posts the
 * request, and its success callback caches page 1 and hands the JSON to parseMsgs. parseMsgs
 * either rebuilds the list and adapter or appends to them, then advances pageNum. The list and
 * adapter are static, so removeItems, item clicks and other classes all act on the same objects.
 */
package com.sollabex.zja.smarthomes.fragment.catmsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.activity.InvitationActivity;
import com.sollabex.zja.smarthomes.activity.CatEyeMsgActivity;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.adapter.PushAdapter;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.data.PushData;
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

public class BindMsgFragment extends Fragment {

    /**
     * Host activity taken in onCreate. It is the context for storage, requests, toasts and
     * adapters, so it must be set before onCreateView runs.
     */
    private Activity activity;
    private View rootView;

    /**
     * Device whose serial number keys both the request and the cache. It is chosen in onCreateView
     * from the "type" argument.
     */
    DeviceData.DeviceList deviceInfo;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout noMsgLayout;

    /**
     * Static, so one list is shared by every instance of this fragment and by other classes.
     * parseMsgs replaces it on refresh and appends to it on load-more, and item clicks read it by
     * position.
     */
    public static ArrayList<PushData.PushList> pushList; // 数据列表
    public static PushAdapter pushAdapter; // 通知消息的Adapter
    /**
     * Next page to request. It is reset to 1 before each first-page load and raised by one at the
     * end of every parseMsgs call, the cached pass included. Example: after page 1 is parsed it
     * becomes 2, so the next load-more asks for page 2.
     */
    int pageNum; // 页码
    PushData pushData; // 全部消息数据
    String msgType; // 所在页面类型
    /**
     * Cut-off value from the latest refreshed response. Every load-more sends it unchanged, since
     * only the refresh branch of parseMsgs updates it.
     */
    String since;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取Activity
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_bind_msg, container, false);
        listView = rootView.findViewById(R.id.lv_push); // 消息列表
        noMsgLayout = rootView.findViewById(R.id.ll_noMsg); // 无消息提示
        refreshLayout = rootView.findViewById(R.id.refreshLayout); // 刷新控件

        // 获取设备信息
        msgType = getArguments().getString("type");

        // The "type" argument must be "fragment" or "pager". With any other value deviceInfo stays
        // null, and the getSn call below then throws.
        if(msgType.equals("fragment")){
            deviceInfo = (DeviceData.DeviceList) SpUtil.getObject(activity, "device");
        }else if(msgType.equals("pager")){
            deviceInfo = CatEyeMsgActivity.getDevice();
        }

        // The cache holds the raw JSON of the last successful page 1 for this serial number, so
        // stored rows show before the network answers.
        String msgCache = SpUtil.getString(activity, "pushMsg" + deviceInfo.getSn(), null);
        // 如果有缓存，则填充缓存数据
        if(!StringUtil.isEmpty(msgCache)) {
            // On this pass the field pageNum is still 0, and parseMsgs raises it to 1. The
            // assignment before the first loadPage sets it to 1 either way.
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
        // Load-more requests the current pageNum with the saved since value and isMore true, so
        // the result is appended instead of replacing the list.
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

        // 消息选中的情况
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, InvitationActivity.class);
                // position indexes the static pushList that backs the adapter. The entry's raw
                // content string is passed on as the "message" extra.
                intent.putExtra("message", pushList.get(position).getContent());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });

        return  rootView;
    }

    /**
     * 加载推送消息中的绑定消息部分
     *
     */
    private void loadPage(final int pageNum, String dateSince, final boolean isMore) {

        // The request carries the device serial, the page number, a page size of 20, the since
        // value, a fixed pushType and the stored login token, or an empty string if there is none.
        RequestParams params = new RequestParams("https://m.server.example/api/pushmsg/getmsg");
        params.addBodyParameter("sn", deviceInfo.getSn());
        params.addBodyParameter("pageNum", pageNum + "");
        params.addBodyParameter("pageSize", "20");
        params.addBodyParameter("since", dateSince);
        params.addBodyParameter("pushType", "0");
        params.addBodyParameter("token", SpUtil.getString(activity, "token", ""));

        SSLContext sslContext = SslUtil.getSslContext(activity);
        // Without an SSL context the method returns before sending anything, so none of the
        // callbacks run.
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
                // finishRefresh acts only while a refresh or load-more is active. When it runs
                // here after onSuccess, onError or onCancelled has already run it, the layout is
                // left unchanged.
                finishRefresh();// 刷新控件停止
            }

            @Override
            public void onSuccess(String result) {
                // 刷新控件停止
                finishRefresh();
                try {
                    JSONObject response = new JSONObject(result);
                    int code = response.getInt("code");
                    // Only code 0 counts as success. Page 1 is then cached as raw JSON under
                    // "pushMsg" plus the serial, and parsed. Any other code goes to
                    // ErrorCodeHelper, and the list stays as it was.
                    if (code == 0) {
                        // 更新数据
                        if (pageNum == 1)
                            SpUtil.put(activity, "pushMsg" + deviceInfo.getSn(), result);
                        // 解析Json数据
                        parseMsgs(result, pageNum, isMore);
                    } else
                        ErrorCodeHelper.showError(activity, code);
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks an integer code, is only logged. The
                    // list and pageNum stay unchanged.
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
        // Both branches read data.list from this parse. pushData keeps the last parsed response.
        pushData = new Gson().fromJson(msgString, PushData.class);

        if(!isMore || pushList == null || pushList.size() < 1){//如果不是加载更多则刷新
            // A refresh starts from a new list object, while load-more below appends to the
            // existing one. A page that comes while no entry is shown is taken as a refresh, so
            // that it gets an adapter of its own.
            pushList = new ArrayList<>();
            since = pushData.getData().getSince();
            ArrayList<PushData.PushList> pushListAll;//所有的Push消息

            pushListAll = pushData.getData().getList();//data中的推送消息集合

            // Each entry's content is itself a JSON string. Entries whose content fails to parse
            // or has no type throw inside the try and are skipped. Example: types A, OK and B keep
            // A and B.
            for(int i=0;i<pushListAll.size();i++){//过滤data
                try {
                    JSONObject json = new JSONObject(pushListAll.get(i).getContent());//分类过滤推送选项
                    String contentType = json.getString("type");//取类型
                    if(!contentType.equals("OK") && !contentType.equals("FAIL")){
                        pushList.add(pushListAll.get(i));//其他类型，加入到新的pushlist中
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The empty view shows only when the filtered list is empty and either the field
            // pageNum is 1 or a load-more was turned into a refresh. In every other case a new
            // adapter is built over the new list, replacing the old one, and a MsgEvent is posted.
            if ((this.pageNum == 1 || isMore) && pushList.size() < 1) {
                noMsgLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            } else {
                noMsgLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                pushAdapter = new PushAdapter(activity, pushList);
                listView.setAdapter(pushAdapter);
                org.greenrobot.eventbus.EventBus.getDefault().post(new MsgEvent("0", "chooseMapSize"));
            }
        }else {//加载更多消息部分
            ArrayList<PushData.PushList> pushListAll;//所有的Push消息
            pushListAll = pushData.getData().getList();//data中的推送消息集合
            // An empty page changes nothing. A page whose entries are all filtered out still calls
            // notifyDataSetChanged, with no new rows.
            if (pushListAll.size() > 0) {
                for(int i=0;i<pushListAll.size();i++){//过滤data
                    try {
                        JSONObject json = new JSONObject(pushListAll.get(i).getContent());//分类过滤推送选项
                        String contentType = json.getString("type");//取类型
                        if(!contentType.equals("OK") && !contentType.equals("FAIL")){
                            pushList.add(pushListAll.get(i));//其他类型，加入到新的pushlist中
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                pushAdapter.notifyDataSetChanged();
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
        // Closes whichever gesture is active, checking refresh first. When neither is active it
        // does nothing.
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

        // deleteList must hold positions in ascending order, as they stood before any removal.
        // Each earlier removal shifts later rows down by one, and subtracting i corrects for that.
        // Example: [2, 5] removes index 2, then 5 - 1 = 4, the row first at 5. The int result
        // selects remove by index.
        if (deleteList != null && deleteList.size() > 0) {
            // 删除指定的list项
            for (int i = 0; i < deleteList.size(); ++i) {
                pushList.remove(deleteList.get(i) - i);
                pushAdapter.notifyDataSetChanged();
            }

            // Only the empty view is toggled here; the list view keeps its current visibility.
            if (pushList.size() < 1)
                noMsgLayout.setVisibility(View.VISIBLE);
            else
                noMsgLayout.setVisibility(View.GONE);

        } else {
            // A null or empty deleteList reloads page 1 instead, and parseMsgs rebuilds the list
            // from that response.
            pageNum = 1;
            loadPage(pageNum,"",false);
        }

        // pushAdapter is null until parseMsgs has built one, so the check covers the case where no
        // page has been shown yet.
        if (pushAdapter != null)
            pushAdapter.refreshAdapter("bindMsg");

    }

}
