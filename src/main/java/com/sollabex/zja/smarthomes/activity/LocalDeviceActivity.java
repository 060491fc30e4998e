/*
 * Searches the local network for devices with PlayerClient and lists what it finds. The screen
 * starts with a logo, a description and a search button. startSearch swaps these for the progress
 * layout, the list and a pull-to-refresh wrapper, then runs DeviceSearchTask. The task collects
 * results on a background thread; back on the UI thread it hides the progress layout and shows
 * either a fresh adapter over the results or the empty layout. Pulling down runs the same task
 * again.
 */
package com.sollabex.zja.smarthomes.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TSearchDev;
import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.adapter.SearchDeviceAdapter;
import com.sollabex.zja.smarthomes.data.SearchDeviceInfo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LocalDeviceActivity extends AppCompatActivity {
    @ViewInject(R.id.tv_back)
    private TextView backText;
    @ViewInject(R.id.tv_title)
    private TextView titleText;
    @ViewInject(R.id.lv_local_device)
    private ListView deviceList;
    @ViewInject(R.id.iv_logo)
    private ImageView logoImage;
    @ViewInject(R.id.tv_desc)
    private TextView descText;
    @ViewInject(R.id.btn_search)
    private Button searchButton;
    @ViewInject(R.id.ll_search)
    private LinearLayout searchLayout;
    @ViewInject(R.id.lay_no_device)
    private LinearLayout emptyLayout;
    @ViewInject(R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    /**
     * Replaced with a new list on every search run, from the background thread.
     */
    public ArrayList<SearchDeviceInfo> devices;
    SearchDeviceAdapter adapter;
    /**
     * Requires the injected fields; the refresh header is tinted with the login_edit color.
     */
    private void setupViews(){
        titleText.setText(getString(R.string.search_device));
        backText.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.getRefreshHeader().setPrimaryColors(getResources().getColor(R.color.login_edit));
        // Each pull starts a new DeviceSearchTask, and its onPostExecute ends the refresh
        // animation.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                DeviceSearchTask searchTask = new DeviceSearchTask();
                searchTask.execute();
            }
        });
    }
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.btn_search:
                    startSearch();
                    break;
            }
        }
    };
    /**
     * The intro views stay gone after the first search, so later searches come only from
     * pull-to-refresh.
     */
    private void startSearch(){
        searchLayout.setVisibility(View.VISIBLE);
        deviceList.setVisibility(View.VISIBLE);
        logoImage.setVisibility(View.GONE);
        descText.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        DeviceSearchTask searchTask = new DeviceSearchTask();
        searchTask.execute();
    }
    public class DeviceSearchTask extends AsyncTask<Void,Void,List<SearchDeviceInfo>>{
        @Override
        protected List<SearchDeviceInfo> doInBackground(Void... voids) {
            devices = new ArrayList<>();
            PlayerClient mPlayClient = new PlayerClient();
            // The returned count bounds the index loop below; a count of 0 yields an empty list.
            int devCount = mPlayClient.StartSearchDev(10);
            for(int i=0;i<devCount;i++)
            {
                TSearchDev device = mPlayClient.SearchDevByIndex(i);
                // Copies the fields of each TSearchDev into a SearchDeviceInfo, so the adapter
                // works with the app's own data type.
                SearchDeviceInfo deviceInfo = new SearchDeviceInfo(device.dwVendorId,device.sDevName,device.sDevId,
                        device.sDevUserName,device.bIfSetPwd,device.bIfEnableDhcp,device.sAdapterName_1,
                        device.sAdapterMac_1,device.sIpaddr_1,device.sNetmask_1,device.sGateway_1,device.usChNum);
                devices.add(deviceInfo);
            }
            // Stops the search only after every result has been read by index.
            mPlayClient.StopSearchDev();
            return devices;
        }

        @Override
        protected void onPostExecute(List<SearchDeviceInfo> devices) {
            // finishRefresh is needed only when the run came from a pull; a run from the search
            // button has no refresh in progress.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            searchLayout.setVisibility(View.GONE);
            // A fresh adapter is built for each non-empty result; an empty result shows
            // emptyLayout and leaves the list's adapter as it was.
            if (devices.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                adapter = new SearchDeviceAdapter(LocalDeviceActivity.this, devices);
                deviceList.setAdapter(adapter);
            }else{
                emptyLayout.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(devices);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_device);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Injection must come before setupViews, which uses the injected views.
        x.view().inject(this);
        setupViews();
    }
}
