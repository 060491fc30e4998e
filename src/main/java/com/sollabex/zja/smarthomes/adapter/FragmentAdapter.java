/*
 * Feeds a view pager from a list of fragments: position n shows the nth fragment, and the page
 * count is the list size. The list is held by reference, not copied, so the caller must keep its
 * order fixed.
 */
package com.sollabex.zja.smarthomes.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of fragments, in the order of the list (CatEyeActivity, CatEyeMsgActivity).
 */
public class FragmentAdapter extends FragmentPagerAdapter
{
    private ArrayList<Fragment> fragments;

    public FragmentAdapter(ArrayList<Fragment> fragments, FragmentManager fm)
    {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }
}
