/*
 * Shows a swipeable guide of full-screen images, then leads to the login screen. onCreate finds
 * the views and wires the enter button. It then calls initPages, which builds one ImageView per
 * entry in guideImages and attaches the page listener, and only after that hands the built list to
 * MPagerAdapter. The page listener keeps the enter button and the replaceImageView picture in step
 * with the selected page. The enter button records through SpUtil that the guide was seen and then
 * opens LoginActivity.
 */
package com.sollabex.zja.smarthomes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.adapter.MPagerAdapter;
import com.sollabex.zja.smarthomes.util.SpUtil;

import java.util.ArrayList;

public class GuideActivity extends AppCompatActivity {
    private ViewPager viewPager;
    /**
     * Order here is page order, and the index of the last entry is the one that reveals the enter
     * button.
     */
    private static final int[] guideImages = {
            R.drawable.guide1,
            R.drawable.guide2,
            R.drawable.guide3,
    };
    private ArrayList<ImageView> pageViews;
    private Button enterButton;
    private ImageView replaceImageView;

    /**
     * Needs viewPager already assigned because it registers the listener on it, so onCreate calls
     * it after findViewById and before building the adapter from pageViews.
     */
    public void initPages(){
        pageViews = new ArrayList<>();
        for (int i = 0; i < guideImages.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setBackgroundResource(guideImages[i]);
            pageViews.add(iv);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With three images only position 2 shows the button and every other page hides
                // it; the listener fires on page changes, so the state on the first page comes
                // from the layout.
                if (position == guideImages.length-1){
                    enterButton.setVisibility(View.VISIBLE);
                }else{
                    enterButton.setVisibility(View.INVISIBLE);
                }
                // Only positions 0 to 2 have a replacement picture, so a page added to guideImages
                // beyond index 2 would leave the previous picture showing.
                if (position == 0){
                    replaceImageView.setImageResource(R.drawable.replace1);
                }else if (position == 1){
                    replaceImageView.setImageResource(R.drawable.replace2);
                }else if (position == 2){
                    replaceImageView.setImageResource(R.drawable.replace3);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        viewPager = findViewById(R.id.vp_guide);
        enterButton = findViewById(R.id.btn_guide);
        replaceImageView = findViewById(R.id.iv_replace);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpUtil.put(GuideActivity.this, "isFirst", false);
                Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                startActivity(intent);
                // Finishing removes the guide from the back stack, so Back from the login screen
                // does not return here.
                finish();
            }
        });
        initPages();
        MPagerAdapter pagerAdapter = new MPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
    }
}
