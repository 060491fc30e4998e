/*
 * Pages through a fixed list of ImageViews. Each view is added to the container when its page is
 * created and removed when the page is destroyed, and the view itself serves as the page key, so
 * isViewFromObject compares by identity.
 */
package com.sollabex.zja.smarthomes.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class TopPagerAdapter extends PagerAdapter {
	private List<ImageView> mList;
	private Activity mActivity;

	public TopPagerAdapter(List<ImageView> list, Activity activity) {
		this.mList = list;
		this.mActivity = activity;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// A view can have only one parent, so it must be removed here before the same ImageView
		// can be added again.
		container.removeView(mList.get(position));
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mList.get(position));
		return mList.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}


}
