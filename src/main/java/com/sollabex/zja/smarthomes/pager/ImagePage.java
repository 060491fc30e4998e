/*
 * Builds the pictures page when constructed: StorageUtil is initialised, the .jpg paths are
 * gathered by listFiles and handed to MsgJson.showGrid, and the resulting adapter is kept in a
 * static field. listFiles is shared with VideoFileLoader, which lists its own folder with it.
 */
package com.sollabex.zja.smarthomes.pager;

import android.app.Activity;
import android.os.Environment;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.adapter.FileImageAdapter;
import com.sollabex.zja.smarthomes.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;

/** The pictures page of LocalFileActivity: a grid of the .jpg files in the pictures folder. */
public class ImagePage extends MsgJson {

    /**
     * Static, so it holds the adapter of the page built last; each new ImagePage replaces it.
     */
    public static FileImageAdapter adapter;

    public ImagePage(Activity activity) {
        // Must run before getImageList, since getImageDir reads the video folder through
        // StorageUtil.getInstance().
        StorageUtil.init(activity);
        adapter = showGrid(activity, R.layout.page_file_image, R.id.gv_image, R.id.ll_noMsg, getImageList());
    }

    /** The pictures folder, beside StorageUtil's video folder. */
    private static File getImageDir() {
        File dir = new File(StorageUtil.getInstance().getVideoDir().getParentFile(), Environment.DIRECTORY_PICTURES);
        // Created on first use so the folder exists; if that fails, listFiles gets null and
        // returns an empty list.
        dir.mkdirs();
        return dir;
    }

    public static ArrayList<String> getImages() {
        return listFiles(getImageDir(), ".jpg");
    }

    public static ArrayList<String> getImageList() {
        return getImages();
    }

    /** The paths of the files in dir whose names end with suffix, newest name first. */
    static ArrayList<String> listFiles(File dir, String suffix) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // isFile drops folders, and endsWith is case-sensitive, so a name ending in .JPG
                // is left out.
                if (file.isFile() && file.getName().endsWith(suffix)) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        // Reverse string order of whole paths; within one folder that orders by name, so
        // "img_2.jpg" comes before "img_10.jpg" because '2' sorts above '1'.
        java.util.Collections.sort(paths, java.util.Collections.<String>reverseOrder());
        return paths;
    }
}
