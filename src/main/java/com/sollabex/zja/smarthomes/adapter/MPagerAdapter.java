/*
 * Pages through a fixed list of ImageViews that already exist, adding a view to the container when
 * its page is created and removing it when its page is destroyed.
 */
package com.sollabex.zja.smarthomes.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class MPagerAdapter extends PagerAdapter {
    private ArrayList<ImageView> imageList;

    public MPagerAdapter(ArrayList<ImageView> imageList) {
        this.imageList = imageList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the list's own view for that position, so the same instance can be added again
        // later.
        container.removeView(imageList.get(position));
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(imageList.get(position));
        // The view itself is the page key, which is why isViewFromObject compares by identity.
        return imageList.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

}
