/*
 * Lists local photo and video paths in rows, showing a date and a name taken from the file name,
 * with a thumbnail. A tap opens BigImageActivity on the full list at that position. A long press
 * asks whether to delete the file and then reloads the list from ImagePage or VideoFileLoader. In
 * delete mode, checkboxes gather the chosen paths in the static deletePath, and map remembers the
 * checked positions so reused rows show the right tick.
 */
package com.sollabex.zja.smarthomes.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.activity.BigImageActivity;
import com.sollabex.zja.smarthomes.pager.ImagePage;
import com.sollabex.zja.smarthomes.pager.VideoFileLoader;
import com.sollabex.zja.smarthomes.util.VideoThumbLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

/**
 * Binds each path as a video row if it ends with ".mp4", and as an image row otherwise.
 */
public class FileImageAdapter extends BaseAdapter {
    private Activity mActivity;
    private ArrayList<String> list;
    /**
     * Static and replaced by each constructor, so every screen shares one selection and a new
     * adapter clears it.
     */
    public static ArrayList<String> deletePath;
    VideoThumbLoader myVideoThumbLoader;
    /**
     * Holds only checked positions, always mapped to true; refreshAdapter rebuilds it after a
     * reload.
     */
    private Map<Integer,Boolean> map = new HashMap<Integer,Boolean>();
    public FileImageAdapter(Activity mActivity, ArrayList<String> list) {
        this.mActivity = mActivity;
        this.list = list;
        myVideoThumbLoader = new VideoThumbLoader();
        deletePath = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null){
            convertView = View.inflate(mActivity, R.layout.item_file_image,null);
            viewHolder = new ViewHolder();
            viewHolder.tv_time = convertView.findViewById(R.id.tv_time);
            viewHolder.iv_play = convertView.findViewById(R.id.iv_play);
            viewHolder.iv_pic = convertView.findViewById(R.id.iv_pic);
            viewHolder.tv_picName = convertView.findViewById(R.id.tv_picName);
            viewHolder.rl_layout = convertView.findViewById(R.id.rl_layout);
            viewHolder.cb_delete = convertView.findViewById(R.id.cb_delete);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //获取图片名
        String path = list.get(position);
        // The name is the text after the last "/", or the whole path if there is none.
        String picName = path.substring(path.lastIndexOf("/")+1);
        if(path.endsWith(".mp4")){
            // The first eight characters become the date as 4-2-2 digits and the rest is the name;
            // "12345678x.mp4" gives "1234-56-78" and "x.mp4". A name shorter than eight characters
            // throws StringIndexOutOfBoundsException.
            viewHolder.tv_picName.setText(picName.substring(8));
            viewHolder.tv_time.setText(picName.substring(0,4)+"-"+picName.substring(4,6)+"-"+picName.substring(6,8));
            String videoPath = list.get(position);
            viewHolder.iv_pic.setTag(videoPath);
            myVideoThumbLoader.loadBitmap(videoPath,viewHolder.iv_pic);
            // For video rows the play icon takes the tap and the long press; image rows use the
            // picture itself.
            viewHolder.iv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, BigImageActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole path list is passed along with the position, so the viewer can
                    // move between items; "local" is sent as the type.
                    bundle.putSerializable("list",list);
                    bundle.putInt("position",position);
                    intent.putExtra("type","local");
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                }
            });
            viewHolder.iv_play.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    deleteDialog(position,"video");
                    return true;
                }
            });
        }else{
            x.image().bind(viewHolder.iv_pic, list.get(position));// 绑定图片资源
            viewHolder.iv_play.setVisibility(View.GONE);
            viewHolder.tv_picName.setText(picName.substring(8));
            viewHolder.tv_time.setText(picName.substring(0,4)+"-"+picName.substring(4,6)+"-"+picName.substring(6,8));
            viewHolder.iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, BigImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list",list);
                    bundle.putInt("position",position);
                    intent.putExtra("type","local");
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                }
            });

            viewHolder.iv_pic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    deleteDialog(position,"pic");
                    return true;
                }
            });

        }

        // Leaving delete mode hides the box and unticks it.
        if(AppConfig.deleteMode){
            viewHolder.cb_delete.setVisibility(View.VISIBLE);
        }else {
            viewHolder.cb_delete.setVisibility(View.GONE);
            viewHolder.cb_delete.setChecked(false);
        }
        // The listener is attached before the tick is restored below, so setChecked there runs it
        // with this row's position and keeps deletePath and map in step.
        viewHolder.cb_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The contains check stops a path from being added twice when a row is bound
                    // again.
                    if (!deletePath.contains(list.get(position)))
                        deletePath.add(list.get(position));
                    Log.d("deletePath",deletePath.size()+"");
                    Log.d("Path",deletePath.get(0));
                    map.put(position,isChecked);
                }else{
                    // The position may be past the end of the list after a reload has made it
                    // shorter; in that case it is skipped.
                    if (position < list.size()) {
                        deletePath.remove(list.get(position));
                        map.remove(position);
                    }
                }
            }
        });

        if(map != null && map.containsKey(position)){
            viewHolder.cb_delete.setChecked(true);
        }else {
            viewHolder.cb_delete.setChecked(false);
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView tv_time,tv_picName;
        public ImageView iv_play,iv_pic;
        public RelativeLayout rl_layout;
        public CheckBox cb_delete;
    }

    /**
     * The negative button is labelled OK and deletes the file, and the positive button is labelled
     * cancel and only closes the dialog.
     */
    private void deleteDialog(final int position,final String type){
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle(mActivity.getString(R.string.attention));
        if(type.equals("pic")){
            dialog.setMessage(mActivity.getString(R.string.sure_delete_pic));
        }else if(type.equals("video")){
            dialog.setMessage(mActivity.getString(R.string.sure_delete_video));
        }


        dialog.setNegativeButton(mActivity.getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The result of delete is not checked, so the list is reloaded whether the file
                // went or not.
                File file = new File(list.get(position));
                file.delete();
                refreshAdapter(type);
            }
        });

        dialog.setPositiveButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * A type other than "pic" or "video" keeps the current list and only rebuilds map.
     */
    public void refreshAdapter(String type){
        if(type.equals("pic")){
            list = ImagePage.getImageList();
        }else if(type.equals("video")){
            list = VideoFileLoader.getVideoList();
        }
        // The ticked positions follow the ticked paths into the reloaded list.
        map.clear();
        for (int i = 0; i < list.size(); i++) {
            if (deletePath.contains(list.get(i)))
                map.put(i, true);
        }
        // Redraws the rows, and each reused checkbox is re-ticked from the rebuilt map.
        notifyDataSetChanged();
    }
}
