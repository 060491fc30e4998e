/*
 * setAdapter wraps the caller's adapter in LazyAdapter, which gives ViewPager an empty LazyItem
 * for every page it asks to create. Only when ViewPager marks a page primary does the wrapper call
 * the real instantiateItem and keep the result in that LazyItem, and later calls reuse it.
 * Destroy, view-matching and position calls reach the real adapter only for built pages, so it
 * sees only objects it made. Its data changes reach ViewPager through a forwarded observer.
 */
package com.sollabex.zja.smarthomes.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager that builds a page only when it is shown: the pages around the current one are held
 * by placeholders, and the adapter builds a page when it becomes the current (primary) one.
 */
public class LazyViewPager extends ViewPager {

    /** The page listener the callers implement; set with setOnPageChangeListener. */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // null is passed straight through, so clearing the adapter still works.
        super.setAdapter(adapter == null ? null : new LazyAdapter(adapter));
    }

    /** A page that is not built yet, or the adapter's object once it is. */
    private static class LazyItem {
        /**
         * Stays null until setPrimaryItem builds the page; destroyItem, isViewFromObject and
         * getItemPosition all branch on that null.
         */
        Object object;
    }

    private static class LazyAdapter extends PagerAdapter {
        private final PagerAdapter adapter;

        LazyAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            // Changes in the inner adapter's data are relayed, so that ViewPager asks again for
            // counts and positions.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // No view is added here. For example, with page 2 current and one page kept on each
            // side, pages 1, 2 and 3 get LazyItems, but only page 2 is built.
            return new LazyItem();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            LazyItem item = (LazyItem) object;
            if (item.object == null) {
                // The real adapter adds its view to the container at this point, so neighbouring
                // pages have no view until each one becomes primary.
                item.object = adapter.instantiateItem(container, position);
            }
            adapter.setPrimaryItem(container, position, item.object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LazyItem item = (LazyItem) object;
            if (item.object != null) {
                adapter.destroyItem(container, position, item.object);
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            LazyItem item = (LazyItem) object;
            // An unbuilt placeholder owns no child view, so it never matches.
            return item.object != null && adapter.isViewFromObject(view, item.object);
        }

        @Override
        public int getItemPosition(Object object) {
            LazyItem item = (LazyItem) object;
            // Unbuilt pages give the real adapter nothing to judge, so they stay where they are.
            return item.object == null ? POSITION_UNCHANGED : adapter.getItemPosition(item.object);
        }

        @Override
        public Parcelable saveState() {
            return adapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            adapter.restoreState(state, loader);
        }
    }
}
