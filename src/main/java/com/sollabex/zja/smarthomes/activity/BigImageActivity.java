/*
 * Pages through several images full screen. The 'type' extra decides whether they are local files
 * ('local') or alarm messages (any other value). onCreate reads the start position and the
 * serialized list. For messages, it also builds netList by putting 'https:' before each file URL.
 * The page counter and ImagePagerAdapter both branch on type, so the matching list must be filled.
 * Each page is a PictureSlideFragment that gets an image path and a time label.
 */
package com.sollabex.zja.smarthomes.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.data.MsgData;
import com.sollabex.zja.smarthomes.fragment.PictureSlideFragment;
import com.sollabex.zja.smarthomes.view.LazyViewPager;

import java.util.ArrayList;

/**
 * 类描述：大图(多图查看)
 */
public class BigImageActivity extends AppCompatActivity {
    private int position;
    private String type;
    /**
     * Only the list that matches type is filled; the others stay null.
     */
    private ArrayList<String> localList;//本地图片
    private ArrayList<String> netList;//联网图片
    private ArrayList<MsgData.MsgList> msgList;

    private TextView indicatorView;
    private LazyViewPager viewPager;

    private void initView() {
        indicatorView = findViewById(R.id.tv_indicator);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Shows a 1-based counter, for example '3/10' while page index 2 of 10 scrolls.
                if (type.equals("local")) {
                    indicatorView.setText(String.valueOf(position + 1) + "/" + localList.size());
                } else {
                    indicatorView.setText(String.valueOf(position + 1) + "/" + netList.size());
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        position = getIntent().getIntExtra("position", 0);
        type = getIntent().getStringExtra("type");
        // type must be present in the intent, since it is compared here and in every branch below.
        if (type.equals("local")) {
            localList = (ArrayList<String>) getIntent().getSerializableExtra("list");
        } else {
            msgList = (ArrayList<MsgData.MsgList>) getIntent().getSerializableExtra("list");
            netList = new ArrayList<>();
            for (int i = 0; i < msgList.size(); i++) {
                netList.add("https:" + msgList.get(i).getFileUrl());
            }
        }

        initView();
    }


    /**
     * FragmentStatePagerAdapter keeps only the saved state of pages that scroll out of reach, so
     * getItem may be called again for the same position.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            if (type.equals("local")) {
                return localList.size();
            } else {
                return netList.size();
            }
        }

        @Override
        public Fragment getItem(int position) {
            PictureSlideFragment fragment;
            if (type.equals("local")) {
                // The part after the last '/' must start with 14 digits in yyyyMMddHHmmss order.
                // For example, '/x/12345678901234.jpg' gets the label '1234-56-78  90:12:34'.
                String fileName = localList.get(position).substring(localList.get(position).lastIndexOf("/") + 1);
                String time = fileName.substring(0, 4) + "-" + fileName.substring(4, 6) + "-" + fileName.substring(6, 8)
                        + "  " + fileName.substring(8, 10) + ":" + fileName.substring(10, 12) + ":"
                        + fileName.substring(12, 14);
                fragment = PictureSlideFragment.newInstance(localList.get(position), time);
            } else {
                // Message pages use the alarm time exactly as the server sent it, without
                // reformatting.
                fragment = PictureSlideFragment.newInstance(netList.get(position), msgList.get(position).getAlarmTime());
            }
            return fragment;
        }
    }
}
