/*
 * Feeds a ViewPager with views that were built beforehand and held in each MsgJson's pagerView.
 * instantiateItem adds the page's view and returns that same view as the page key.
 * isViewFromObject matches by identity, and destroyItem removes the view again.
 */
package com.sollabex.zja.smarthomes.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.sollabex.zja.smarthomes.pager.MsgJson;

import java.util.ArrayList;

public class MsgPagerAdapter extends PagerAdapter
{
    private ArrayList<MsgJson> pagerList;

    public MsgPagerAdapter( ArrayList<MsgJson> pagerList )
    {
        this.pagerList = pagerList;
    }

    @Override
    public void destroyItem( ViewGroup container , int position , Object object )
    {
        container.removeView( pagerList.get( position ).pagerView );
    }

    @Override
    public int getCount()
    {
        return pagerList.size();
    }

    @Override
    public Object instantiateItem( ViewGroup container , int position )
    {
        container.addView( pagerList.get( position ).pagerView );

        return pagerList.get( position ).pagerView;
    }

    @Override
    public boolean isViewFromObject( View view , Object object )
    {
        // The key returned by instantiateItem is the view itself, so plain reference equality is
        // enough.
        return view == object;
    }
}
