/*
 * Builds the videos page the same way ImagePage builds the pictures page: StorageUtil is
 * initialised, the .mp4 paths are listed newest name first by ImagePage.listFiles, and showGrid's
 * adapter is kept in a static field.
 */
package com.sollabex.zja.smarthomes.pager;

import android.app.Activity;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.adapter.FileImageAdapter;
import com.sollabex.zja.smarthomes.util.StorageUtil;

import java.util.ArrayList;

/** The videos page of LocalFileActivity: a grid of the .mp4 files in StorageUtil's video folder. */
public class VideoFileLoader extends MsgJson {

    public static FileImageAdapter adapter;

    public VideoFileLoader(Activity activity) {
        // Needed before getVideoList, which reads the folder through StorageUtil.getInstance().
        StorageUtil.init(activity);
        adapter = showGrid(activity, R.layout.page_file_video, R.id.gv_video, R.id.ll_noMsg2, getVideoList());
    }

    public static ArrayList<String> getVideos() {
        // The video folder is not created here; if it does not exist, the list is empty.
        return ImagePage.listFiles(StorageUtil.getInstance().getVideoDir(), ".mp4");
    }

    public static ArrayList<String> getVideoList() {
        return getVideos();
    }
}
