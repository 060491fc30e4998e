/*
 * Base class for the file pages: a subclass constructor calls showGrid, which inflates the page
 * into pagerView, fills its grid with a FileImageAdapter and returns that adapter for the subclass
 * to keep.
 */
package com.sollabex.zja.smarthomes.pager;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.sollabex.zja.smarthomes.adapter.FileImageAdapter;

import java.util.ArrayList;

/** One page of a MsgPagerAdapter: the page's view, built by the subclass. */
public class MsgJson {
    /**
     * Null until showGrid runs.
     */
    public View pagerView;

    /** Builds the page as a grid of the given files, or shows its empty view when there are none. */
    FileImageAdapter showGrid(Activity activity, int layoutId, int gridId, int emptyId, ArrayList<String> paths) {
        pagerView = View.inflate(activity, layoutId, null);
        GridView gridView = pagerView.findViewById(gridId);
        FileImageAdapter adapter = new FileImageAdapter(activity, paths);
        gridView.setAdapter(adapter);
        // Checked once while building; if files appear later, the grid stays hidden and the empty
        // view stays shown.
        if (adapter.getCount() < 1) {
            gridView.setVisibility(View.GONE);
            pagerView.findViewById(emptyId).setVisibility(View.VISIBLE);
        }
        return adapter;
    }
}
