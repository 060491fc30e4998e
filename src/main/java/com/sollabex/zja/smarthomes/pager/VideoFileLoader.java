package com.sollabex.zja.smarthomes.pager;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.adapter.FileImageAdapter;
import com.sollabex.zja.smarthomes.util.StorageUtil;

import java.util.ArrayList;

/** The videos page of LocalFileActivity: a grid of the .mp4 files in StorageUtil's video folder. */
public class VideoFileLoader extends MsgJson {

    public static FileImageAdapter adapter;

    public VideoFileLoader(Activity activity) {
        StorageUtil.init(activity);
        pagerView = View.inflate(activity, R.layout.page_file_video, null);
        GridView gridView = (GridView) pagerView.findViewById(R.id.gv_video);
        adapter = new FileImageAdapter(activity, getVideoList());
        gridView.setAdapter(adapter);
        if (adapter.getCount() < 1) {
            gridView.setVisibility(View.GONE);
            pagerView.findViewById(R.id.ll_noMsg2).setVisibility(View.VISIBLE);
        }
    }

    public static ArrayList<String> getVideos() {
        return ImagePage.listFiles(StorageUtil.getInstance().getVideoDir(), ".mp4");
    }

    public static ArrayList<String> getVideoList() {
        return getVideos();
    }
}
