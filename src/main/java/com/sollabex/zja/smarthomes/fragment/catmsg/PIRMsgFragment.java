/*
 * On creation the fragment shows the cached first page, if there is one, and then requests page 1.
 * Pulling down reloads page 1. Pulling up asks for the next page, using the since value from the
 * last first page. Every reply goes through parseMsgs, which replaces or extends the list and
 * moves pageNum on. The list and adapter live in static fields reached only through overridable
 * accessors, so a subclass with its own statics reuses all of this logic. removeItems drops chosen
 * rows locally or, when none are chosen, reloads.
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Lists a device's motion (PIR) messages, alarmType 6, with refresh and paging. The first page is
 * cached per device serial under "pirMsg".
 */
public class PIRMsgFragment extends Fragment {
    private Activity activity;
    private View rootView;

    private ListView listView;
    DeviceData.DeviceList deviceInfo;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout noMsgLayout;

    /**
     * Static and public, so the list is shared by every instance of this class and survives the
     * fragment being recreated. A subclass keeps its own list through keep and list.
     */
    public static ArrayList<MsgData.MsgList> pirList; // 数据列表
    public static MsgAdapter pirAdapter;
    /**
     * The page to request next. parseMsgs raises it after every parse, so once page 1 arrives it
     * is 2.
     */
    int pageNum; // 页码
    /**
     * Taken from the latest non-paging reply and sent with every load-more request.
     */
    String since;

    /** What tells this page from PowerMsgFragment's, which extends it. */
    String alarmType() { return "6"; }
    /**
     * For sn "A1" the cache key is "pirMsgA1".
     */
    String msgType() { return "pirMsg"; } // the cache key and the adapter's type
    String refreshType() { return "pirfragment"; }
    int layoutId() { return R.layout.fragment_pir_msg; }
    int listViewId() { return R.id.lv_pirMsg; }
    ArrayList<MsgData.MsgList> list() { return pirList; }
    MsgAdapter adapter() { return pirAdapter; }
    /**
     * Writing both through one method lets a subclass redirect them to its own static fields.
     */
    void keep(ArrayList<MsgData.MsgList> list, MsgAdapter adapter) { pirList = list; pirAdapter = adapter; }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Read only once, so the sn used for requests and the cache key is fixed for this
        // fragment's life. A device must be stored under "device" before the view is created,
        // because getSn is called without a check.
        deviceInfo = (DeviceData.DeviceList) SpUtil.getObject(activity, "device");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(layoutId(), container, false);
        listView = rootView.findViewById(listViewId());
        noMsgLayout = rootView.findViewById(R.id.ll_noMsg);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);

        String msgCache = SpUtil.getString(activity, msgType() + deviceInfo.getSn(), null);
        if (!StringUtil.isEmpty(msgCache)) {
            // Shows the cached page at once. This parse also raises pageNum, which the reset
            // further down undoes.
            parseMsgs(msgCache, 1, false);
        }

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
                // With isMore false the reply replaces the list instead of being appended.
                loadPage(pageNum, "", false);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // 上拉加载
                loadPage(pageNum, since, true);
            }
        });

        // Reset after the cache parse so that the live request asks for page 1 again.
        pageNum = 1;
        loadPage(pageNum, "", false);
        return rootView;
    }

    /**
     * 加载消息：人体检测 alarmType=6，低电量 alarmType=25
     */
    private void loadPage(final int pageNum, String dateSince, final boolean isMore) {
        RequestParams params = new RequestParams("https://m.server.example/api/devmsg/getmsg");
        // All six values are sent as form body parameters; the page size is fixed at 20 messages.
        params.addBodyParameter("sn", deviceInfo.getSn());
        params.addBodyParameter("alarmType", alarmType());
        params.addBodyParameter("pageNum", pageNum + "");
        params.addBodyParameter("pageSize", "20");
        params.addBodyParameter("since", dateSince);
        params.addBodyParameter("token", SpUtil.getString(activity, "token", ""));

        // Without an SSL context the request is dropped before sending, and none of the callbacks
        // below run.
        SSLContext sslContext = SslUtil.getSslContext(activity);
        if (sslContext == null) {
            if (AppConfig.DEBUG) Log.d("ssl", "ssl error");
            return;
        }
        params.setSslSocketFactory(sslContext.getSocketFactory());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException cex) {
                ToastUtil.show(activity, activity.getString(R.string.request_fail));
                finishRefresh();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.show(activity, activity.getString(R.string.request_fail));
                finishRefresh();
            }

            @Override
            public void onFinished() {
                finishRefresh();
            }

            @Override
            public void onSuccess(String result) {
                // finishRefresh runs here and again from onFinished; each call ends only whichever
                // indicator it finds active at that moment.
                finishRefresh();
                try {
                    int code = new JSONObject(result).getInt("code");
                    if (code == 0) {
                        // The pageNum here is the parameter captured when the request was made,
                        // not the field. Only a successful first page is cached, so later pages
                        // never overwrite it.
                        if (pageNum == 1)
                            SpUtil.put(activity, msgType() + deviceInfo.getSn(), result);
                        parseMsgs(result, pageNum, isMore);
                    } else
                        ErrorCodeHelper.showError(activity, code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void parseMsgs(final String msgString, final int pageNum, final boolean isMore) {
        // Every reply passed in is expected to carry a data object with since and list. Callers
        // pass only replies with code 0, or the cached copy of one.
        MsgData msgData = new Gson().fromJson(msgString, MsgData.class);

        if (!isMore) {
            // Only non-paging replies update since, so paging keeps using the value from the last
            // first page.
            since = msgData.getData().getSince();
            ArrayList<MsgData.MsgList> list = msgData.getData().getList();
            // The new rows are stored at once with the current adapter, so list() reflects this
            // reply even when the empty view is shown and no new adapter is built.
            keep(list, adapter());
            // An empty page 1 swaps the list for the no-messages view. INVISIBLE keeps the list's
            // space in the layout.
            if (pageNum == 1 && list.size() < 1) {
                noMsgLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            } else {
                noMsgLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Each first-page parse with rows builds a fresh adapter over the new list and
                // replaces the old one.
                keep(list, new MsgAdapter(activity, list, msgType()));
                listView.setAdapter(adapter());
                EventBus.getDefault().post(new MsgEvent("0", "chooseMapSize"));
            }
        } else {
            // More rows are appended only onto a list that already has rows. The adapter shares
            // that list, so notifying it is enough to show them.
            if (list() != null && list().size() > 0) {
                list().addAll(msgData.getData().getList());
                adapter().notifyDataSetChanged();
            }
        }
        // Runs for every parse, whether cached or fresh and whether replacing or appending. For
        // example, it becomes 2 after page 1 and 3 after one load-more.
        ++this.pageNum;
    }

    /**
     * 结束刷新
     */
    public void finishRefresh() {
        // Refresh and load-more are closed by different calls, and at most one of them is ended
        // per call.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadmore();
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
                // Each earlier removal shifts later rows up by one, hence the minus i, and the
                // positions must be ascending. Example: positions [1, 3] remove index 1, then 3 -
                // 1 = 2, which is the row that was at 3.
                list().remove(deleteList.get(i) - i);
            }
            adapter().notifyDataSetChanged();
            // The empty view returns once the last row is gone, while the list view itself stays
            // visible.
            noMsgLayout.setVisibility(list().size() < 1 ? View.VISIBLE : View.GONE);
        } else {
            // With nothing chosen, page 1 is fetched again and replaces the list.
            pageNum = 1;
            loadPage(pageNum, "", false);
        }
        if (adapter() != null) {
            // Runs in both cases once an adapter exists, passing refreshType(), which is
            // "pirfragment" here.
            adapter().refreshAdapter(refreshType());
        }
    }
}
