/*
 * Home screen with a set of device-type labels and an auto-scrolling banner pager. The cat-eye
 * label opens CatEyeActivity. Every other label opens OtherActivity with a "type" extra holding
 * that device type's localized name. On each start, startBanner builds the banner image views,
 * sets a new TopPagerAdapter and starts a Handler loop that advances the pager every 3000 ms.
 * onStop removes pending messages with what 0, which ends the loop until the next start.
 */
package com.sollabex.zja.smarthomes.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.activity.CatEyeActivity;
import com.sollabex.zja.smarthomes.activity.OtherActivity;
import com.sollabex.zja.smarthomes.adapter.TopPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {
    Activity activity;
    View rootView;
    private ViewPager viewPager;
    private List<ImageView> imageViews;
    private Handler autoScrollHandler;
    private TextView catEyeText,doorLockText,curtainsText,cameraText,smokeAlarmText,gasAlarmText,smartWifiText,securityText;
    /**
     * Four banner pages alternating two drawables; the array length sets the page count and the
     * point where the auto-scroll wraps to 0.
     */
    private static final int[] banners = {R.drawable.banner1,R.drawable.banner2,R.drawable.banner1,R.drawable.banner2};


    /**
     * All eight labels share clickListener, which picks the target screen by view id.
     */
    private void initViews() {
        viewPager = rootView.findViewById(R.id.vp_pager);
        catEyeText=rootView.findViewById(R.id.tv_cat_eye);
        doorLockText=rootView.findViewById(R.id.tv_door_lock);
        curtainsText=rootView.findViewById(R.id.tv_curtains);
        cameraText=rootView.findViewById(R.id.tv_camera);
        smokeAlarmText=rootView.findViewById(R.id.tv_smokeAlarm);
        gasAlarmText=rootView.findViewById(R.id.tv_gasAlarm);
        smartWifiText=rootView.findViewById(R.id.tv_smartWIFI);
        securityText=rootView.findViewById(R.id.tv_security);
        catEyeText.setOnClickListener(clickListener);
        doorLockText.setOnClickListener(clickListener);
        cameraText.setOnClickListener(clickListener);
        smokeAlarmText.setOnClickListener(clickListener);
        gasAlarmText.setOnClickListener(clickListener);
        smartWifiText.setOnClickListener(clickListener);
        curtainsText.setOnClickListener(clickListener);
        securityText.setOnClickListener(clickListener);
    }
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One empty intent per click; each case sets its own target class before starting it.
            Intent intent=new Intent();
            switch (v.getId()){
                case R.id.tv_cat_eye:
                    intent.setClass(activity,CatEyeActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_door_lock:
                    intent.setClass(activity, OtherActivity.class);
                    // The extra carries the resource's text rather than the resource id, so the
                    // receiving screen gets the name in the current locale.
                    intent.putExtra("type",activity.getString(R.string.door_lock));
                    startActivity(intent);
                    break;
                case R.id.tv_camera:
                    intent.setClass(activity,OtherActivity.class);
                    intent.putExtra("type",activity.getString(R.string.camera));
                    startActivity(intent);
                    break;
                case R.id.tv_smartWIFI:
                    intent.setClass(activity,OtherActivity.class);
                    intent.putExtra("type",activity.getString(R.string.WIFI));
                    startActivity(intent);
                    break;
                case R.id.tv_smokeAlarm:
                    intent.setClass(activity,OtherActivity.class);
                    intent.putExtra("type",activity.getString(R.string.smoke_call));
                    startActivity(intent);
                    break;
                case R.id.tv_gasAlarm:
                    intent.setClass(activity,OtherActivity.class);
                    intent.putExtra("type",activity.getString(R.string.gas_call));
                    startActivity(intent);
                    break;
                case R.id.tv_curtains:
                    intent.setClass(activity,OtherActivity.class);
                    intent.putExtra("type",activity.getString(R.string.curtains));//其他
                    startActivity(intent);
                    break;
                case R.id.tv_security:
                    intent.setClass(activity,OtherActivity.class);
                    intent.putExtra("type",activity.getString(R.string.safe_protection));//其他
                    startActivity(intent);
                    break;
            }
        }
    };
    /**
     * Runs on every onStart and recreates the image views, the handler and the adapter each time,
     * so the pager is rebuilt rather than resumed.
     */
    private void startBanner(){

        imageViews=new ArrayList<>();
        for(int i=0;i<banners.length;i++){
            ImageView imageView=new ImageView(activity);
            imageView.setBackgroundResource(banners[i]);
            imageViews.add(imageView);
        }
        // The handler is created on the thread running onStart, so its messages are delivered on
        // that thread's looper. Each message advances one page and reposts itself, so one pending
        // message keeps the loop running.
        autoScrollHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                int currentItem=viewPager.getCurrentItem();
                // Wraps at the last page: with four images, item 1 becomes 2 and item 3 becomes 0.
                // Passing false jumps without the smooth-scroll animation.
                if(currentItem<imageViews.size()-1){
                    currentItem++;
                }else{
                    currentItem=0;
                }
                viewPager.setCurrentItem(currentItem,false);
                autoScrollHandler.sendEmptyMessageDelayed(0,3000);
            }
        };
        // The first advance happens 3000 ms after start, and each later one 3000 ms after the
        // previous.
        autoScrollHandler.sendEmptyMessageDelayed(0,3000);
        TopPagerAdapter topPagerAdapte=new TopPagerAdapter(imageViews,activity);
        viewPager.setAdapter(topPagerAdapte);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cached activity is the Context for the intents, the banner ImageViews and the
        // adapter.
        activity=getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView=inflater.inflate(R.layout.fragment_home,container,false);
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        startBanner();
    }

    @Override
    public void onStop() {
        super.onStop();
        // autoScrollHandler is assigned in startBanner from onStart, so it is set by the time
        // onStop runs; removing what 0 drops the self-reposting message and stops the loop.
        autoScrollHandler.removeMessages(0);
    }
}
