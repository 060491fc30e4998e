/*
 * Shows one device's messages in a four-page pager opened at the "position" extra, and lets an
 * admin delete the chosen messages or every message of the page's alarm type. The delete button
 * toggles the global AppConfig.isEditMode, and each change is followed by refreshFragment so that
 * the current page's adapter redraws. Selections come from MsgAdapter's static deleteId and
 * deletePosition lists. A delete posts to the server, and the ResultEvent reply tells the current
 * fragment to drop the saved row positions. The device is read from SpUtil "device", where the
 * device list screen stores it.
 */
package com.sollabex.zja.smarthomes.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.adapter.FragmentAdapter;
import com.sollabex.zja.smarthomes.adapter.MsgAdapter;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.event.MsgEvent;
import com.sollabex.zja.smarthomes.event.ResultEvent;
import com.sollabex.zja.smarthomes.fragment.catmsg.CallMsgFragment;
import com.sollabex.zja.smarthomes.fragment.catmsg.LockMsgFragment;
import com.sollabex.zja.smarthomes.fragment.catmsg.PIRMsgFragment;
import com.sollabex.zja.smarthomes.fragment.catmsg.PowerMsgFragment;
import com.sollabex.zja.smarthomes.fragment.catmsg.PushAndPowerFragment;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.sollabex.zja.smarthomes.util.net.HttpRequest;
import com.sollabex.zja.smarthomes.view.NoScrollViewPager;
import com.superlog.SLog;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 猫眼消息
 */

public class CatEyeMsgActivity extends AppCompatActivity
{

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.tv_set)
    private TextView editButton;
    @ViewInject(R.id.vp_catMsg)
    private NoScrollViewPager viewPager;
    @ViewInject(R.id.ll_delete)
    private LinearLayout deleteBar;
    @ViewInject(R.id.rl_delete_all)
    private RelativeLayout deleteAllLayout;
    @ViewInject(R.id.rl_delete_choose)
    private RelativeLayout deleteChooseLayout;
    @ViewInject(R.id.tv_delete_choose)
    private TextView deleteChooseText;
    /**
     * Indexed by position, so the CatEyeMsg array needs at least position + 1 entries.
     */
    String[] titles;
    ArrayList<Fragment> fragments;
    /**
     * Set once from the intent. It picks the title, alarmType, pager page and the fragment that
     * refreshFragment and the reply handler work on.
     */
    int position;
    CallMsgFragment callFragment;
    PIRMsgFragment pirFragment;
    LockMsgFragment lockFragment;
    PushAndPowerFragment pushAndPowerFragment;
    /**
     * Static so that getDevice can reach it from outside; each onCreate replaces it.
     */
    static DeviceData.DeviceList device;
    /**
     * The default matches page 0; page 3 deletes its low-power messages (25).
     */
    String alarmType = "7";
    /**
     * Becomes the very list MsgAdapter.deleteId once "delete chosen" is pressed.
     */
    ArrayList<String> selectedIds;
    /**
     * Kept from the delete request until its reply so that removeItems knows which rows to drop;
     * cleared after the reply, on delete-all and in onStop.
     */
    ArrayList<Integer> selectedPositions;

    /**
     * Needs position, titles and device set first, which onCreate does before calling it.
     */
    private void initViews()
    {
        titleView.setText(titles[position]);
        // Page index to alarmType: 0 gives "7", 1 gives "6", 2 gives "11", 3 gives "25". Any other
        // position keeps the field default.
        if (position == 0)
        {
            alarmType = "7";
        }
        else if (position == 1)
        {
            alarmType = "6";
        }
        else if (position == 2)
        {
            alarmType = "11";
        }
        else if (position == 3)
        {
            alarmType = "25";
        }
        // Only an is_admin of exactly "1" shows the button; otherwise it is INVISIBLE, so it keeps
        // its space in the layout.
        if (device.getIs_admin().equals("1"))
        {
            editButton.setVisibility(View.VISIBLE);
        }
        else
        {
            editButton.setVisibility(View.INVISIBLE);
        }
        editButton.setText("删除");
        backView.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        deleteChooseLayout.setOnClickListener(clickListener);
        deleteAllLayout.setOnClickListener(clickListener);
        // The order added must match position 0 to 3, because refreshFragment and the reply
        // handler pick fragments by that index.
        fragments = new ArrayList<>();
        fragments.clear();
        callFragment = new CallMsgFragment();
        fragments.add(callFragment);
        pirFragment = new PIRMsgFragment();
        fragments.add(pirFragment);
        lockFragment = new LockMsgFragment();
        fragments.add(lockFragment);
        pushAndPowerFragment = new PushAndPowerFragment();
        fragments.add(pushAndPowerFragment);
        // ViewPager keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        FragmentAdapter adapter = new FragmentAdapter(fragments, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
    }

    /**
     * Shared by the back button, the edit toggle and both delete rows, and told apart by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.rl_delete_all:
                    confirmDeleteAll();
                    break;
                case R.id.rl_delete_choose:
                    // selectedIds is the same list object as MsgAdapter.deleteId, not a copy, so
                    // clearing ids in the dialog also clears the adapter's selection. Positions
                    // are copied afresh and sorted ascending for removeItems.
                    selectedIds = MsgAdapter.deleteId;
                    selectedPositions.clear();
                    for (int i = 0; i < MsgAdapter.deletePosition.size(); i++)
                    {
                        selectedPositions.add(MsgAdapter.deletePosition.get(i));
                    }
                    // For example, deletePosition [5, 1, 3] gives selectedPositions [1, 3, 5].
                    Collections.sort(selectedPositions);
                    // Only the ids are checked. With nothing chosen, a toast appears and no dialog
                    // opens.
                    if (selectedIds != null && selectedIds.size() > 0)
                    {
                        confirmDelete(selectedIds);
                    }
                    else
                    {
                        ToastUtil.show(CatEyeMsgActivity.this, "请选择删除的记录");
                    }
                    break;
                case R.id.tv_set:
                    // Entering edit mode shows the delete bar and the "完成" label; leaving restores
                    // "删除". Both then redraw the page so that rows can show or hide their
                    // selection state.
                    if (AppConfig.isEditMode)
                    {
                        editButton.setText("删除");
                        deleteBar.setVisibility(View.GONE);
                        AppConfig.isEditMode = false;
                    }
                    else
                    {
                        editButton.setText("完成");
                        deleteBar.setVisibility(View.VISIBLE);
                        AppConfig.isEditMode = true;
                    }
                    refreshFragment();
                    break;
            }
        }
    };

    /**
     * The negative button carries the OK label and performs the delete; the positive one carries
     * the cancel label. Both end edit mode.
     */
    private void confirmDelete(final ArrayList<String> ids)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.attention));
        builder.setMessage(getString(R.string.sure_delete));
        builder.setNegativeButton(getString(R.string.OK),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Joins the ids with commas and no trailing comma, e.g. ["12","15","20"]
                        // becomes "12,15,20".
                        String idStr = "";
                        for (int i = 0; i < ids.size(); i++)
                        {
                            if (i == ids.size() - 1)
                            {
                                idStr += ids.get(i);
                            }
                            else
                            {
                                idStr += ids.get(i) + ",";
                            }
                        }
                        SLog.d(idStr);
                        String tag = "https://m.smarthome.example/api/devmsg/delmsg";
                        HttpRequest.post(CatEyeMsgActivity.this, tag, "sn", device.getSn(), "alarmType", alarmType, "ids", idStr, "token", SpUtil.getString(CatEyeMsgActivity.this, "token", ""));
                        // Clears the shared selection only after idStr was built;
                        // selectedPositions is left intact for the reply handler.
                        ids.clear();
                        dialog.dismiss();
                        editButton.setText("删除");
                        deleteBar.setVisibility(View.GONE);
                        AppConfig.isEditMode = false;
                        refreshFragment();
                    }
                });
        builder.setPositiveButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Cancelling also drops the chosen ids but leaves selectedPositions, which
                        // the next "delete chosen" press overwrites or onStop clears.
                        ids.clear();
                        dialog.dismiss();
                        editButton.setText("删除");
                        deleteBar.setVisibility(View.GONE);
                        AppConfig.isEditMode = false;
                        refreshFragment();
                    }
                });
        builder.show();
    }

    /**
     * Posts sn and alarmType with no ids field at all.
     */
    private void confirmDeleteAll()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.attention));
        builder.setMessage(getString(R.string.sure_delete));
        builder.setNegativeButton(getString(R.string.OK),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String tag = "https://m.smarthome.example/api/devmsg/delmsg";
                        // No positions, so the reply reloads the page instead of removing rows.
                        selectedPositions.clear();
                        HttpRequest.post(CatEyeMsgActivity.this, tag, "sn", device.getSn(), "alarmType", alarmType, "token", SpUtil.getString(CatEyeMsgActivity.this, "token", ""));
                        dialog.dismiss();
                        editButton.setText("删除");
                        deleteBar.setVisibility(View.GONE);
                        AppConfig.isEditMode = false;
                        refreshFragment();
                    }
                });
        builder.setPositiveButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Cancelling here leaves MsgAdapter's selection lists untouched.
                        dialog.dismiss();
                        editButton.setText("删除");
                        deleteBar.setVisibility(View.GONE);
                        AppConfig.isEditMode = false;
                        refreshFragment();
                    }
                });
        builder.show();
    }

    /**
     * Redraws only the current page, through the adapter each fragment keeps in a static field. A
     * null adapter means that fragment has not set it, so nothing is redrawn.
     */
    private void refreshFragment()
    {
         if(position==0){
            if(CallMsgFragment.callAdapter!=null){
                CallMsgFragment.callAdapter.refreshAdapter("doorfragment");
            }
        }else if(position==1){
            if(PIRMsgFragment.pirAdapter!=null){
                PIRMsgFragment.pirAdapter.refreshAdapter("pirfragment");
            }
        }else if(position==2){
            if(LockMsgFragment.lockAdapter!=null){
                LockMsgFragment.lockAdapter.refreshAdapter("lockfragment");
            }
        }else if(position==3){
            // Page 3 reaches its adapter through PowerMsgFragment, not through
            // pushAndPowerFragment.
            if(PowerMsgFragment.powerAdapter!=null){
                PowerMsgFragment.powerAdapter.refreshAdapter("power");
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_eye_msg);
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        // Defaults to page 0 when the extra is absent.
        position = getIntent().getIntExtra("position", 0);
        titles = getResources().getStringArray(R.array.CatEyeMsg);
        // Reads the copy CatEyeDeviceActivity saved just before starting this screen.
        device = (DeviceData.DeviceList) SpUtil.getObject(this, "device");
        // Created before initViews because the click handlers and the reply handler use it.
        selectedPositions = new ArrayList<>();
        initViews();
    }

    /**
     * The device whose messages this screen shows (BindMsgFragment's "pager" type).
     */
    public static DeviceData.DeviceList getDevice()
    {
        return device;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * "chooseMapSize" carries the selection count as a string, e.g. "3" gives "删除所选(3)".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent msgEvent)
    {
        String msg = msgEvent.getMsg();
        String tag = msgEvent.getTag();
        if (tag.equals("chooseMapSize"))
        {
            if (msg.equals("0"))
            {
                deleteChooseText.setText("删除所选");
            }
            else
            {
                deleteChooseText.setText("删除所选(" + msg + ")");
            }
        }

    }

    /**
     * Acts on the tag alone; the message text of the reply is not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent)
    {
        String tag = resultEvent.getTag();
        if (tag.equals("https://m.smarthome.example/api/devmsg/delmsg"))
        {
            if (position == 0)
            {
                callFragment.removeItems(selectedPositions);
            }
            else if (position == 1)
            {
                pirFragment.removeItems(selectedPositions);
            }
            else if (position == 2)
            {
                lockFragment.removeItems(selectedPositions);
            }
            else if (position == 3)
            {
                // The page-3 list lives in powerFragment inside PushAndPowerFragment.
                pushAndPowerFragment.powerFragment.removeItems(selectedPositions);
            }
            // Cleared so that a later reply cannot reuse rows from this delete.
            selectedPositions.clear();
        }
    }

    /**
     * Leaving the screen drops pending row positions and ends edit mode, so the global flag does
     * not stay true after this screen has gone. A delete reply that comes after this finds an
     * empty position list.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (selectedPositions != null)
        {
            selectedPositions.clear();
        }
        if (AppConfig.isEditMode)
        {
            editButton.setText("删除");
            deleteBar.setVisibility(View.GONE);
            AppConfig.isEditMode = false;
            refreshFragment();
        }
    }
}
