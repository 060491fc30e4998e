/*
 * Shows the user's locally stored images and videos as two pages of a ViewPager, kept in step with
 * a two-button RadioGroup so that swiping and tapping select the same page. A single delete text
 * toggles a delete mode held in the static AppConfig.deleteMode flag, while the paths the user
 * ticks collect in FileImageAdapter.deletePath. Confirming the dialog deletes those files on a
 * background thread, which then posts message 1 to messageHandler so the UI updates on the main
 * thread. pageIndex records the visible page (0 images, 1 videos) and tells refreshList and the
 * dialog which list they act on.
 */
package com.sollabex.zja.smarthomes.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.adapter.FileImageAdapter;
import com.sollabex.zja.smarthomes.adapter.MsgPagerAdapter;
import com.sollabex.zja.smarthomes.pager.MsgJson;
import com.sollabex.zja.smarthomes.pager.ImagePage;
import com.sollabex.zja.smarthomes.pager.VideoFileLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地文件管理(包括图片和视频)
 */
public class LocalFileActivity extends AppCompatActivity
{
    private RadioGroup fileTypeGroup;//文件类型选择
    private ViewPager viewPager;//滚动view
    private TextView deleteText;//删除
    /**
     * Index 0 holds the image page and index 1 the video page; this order must match the
     * RadioGroup's child order, because both page listeners convert between positions and child
     * indexes.
     */
    ArrayList<MsgJson> pages;//页面数组
    /**
     * Starts at 0, which matches the image page the activity opens on; only onPageSelected changes
     * it.
     */
    int pageIndex;//界面序号
    /**
     * Stays null until showDeleteDialog assigns it, so the handler and the delete thread depend on
     * the dialog having been shown first.
     */
    ArrayList<String> selectedPaths;

    /**
     * Created while the activity is constructed on the main thread, so it handles the delete
     * thread's message on the main looper, where views may be touched.
     */
    Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:

                    // Delete mode ends after a confirmed delete whatever the outcome, and the ticked
                    // list is cleared, so the next tap on the delete text starts a fresh selection.
                    AppConfig.deleteMode = false;
                    selectedPaths.clear();
                    // Once files are gone, the current page may be empty: the delete text is then
                    // hidden and the page's grid is swapped for its empty-state layout; otherwise
                    // the delete text stays visible.
                    if (pageIndex == 0)
                    {
                        if (ImagePage.getImages().size() < 1)
                        {
                            deleteText.setVisibility(View.GONE);
                            //显示无消息布局
                            findViewById(R.id.ll_noMsg).setVisibility(View.VISIBLE);
                            findViewById(R.id.gv_image).setVisibility(View.GONE);
                        } else
                        {
                            deleteText.setVisibility(View.VISIBLE);
                        }
                    } else if (pageIndex == 1)
                    {
                        if (VideoFileLoader.getVideos().size() < 1)
                        {
                            deleteText.setVisibility(View.GONE);

                            findViewById(R.id.ll_noMsg2).setVisibility(View.VISIBLE);
                            findViewById(R.id.gv_video).setVisibility(View.GONE);
                        } else
                        {
                            deleteText.setVisibility(View.VISIBLE);
                        }
                    }

                    refreshList();
                    break;
            }
        }
    };

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout.
     */
    private void initViews()
    {
        fileTypeGroup = findViewById(R.id.rg_file);
        viewPager = findViewById(R.id.vp_file);
        deleteText = findViewById(R.id.tv_delete);

        deleteText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap while in delete mode confirms: with at least one path ticked the dialog
                // decides how the mode ends, and with none the mode simply ends; a tap outside
                // delete mode starts it and relabels the text as OK.
                if (AppConfig.deleteMode)
                {
                    deleteText.setText(getString(R.string.delete));
                    if (FileImageAdapter.deletePath.size() > 0)
                    {
                        showDeleteDialog();
                    } else
                    {
                        AppConfig.deleteMode = false;
                    }
                } else
                {
                    AppConfig.deleteMode = true;
                    deleteText.setText(getString(R.string.OK));
                }

                // Redraws the current page's adapter so it follows the mode that was just set.
                refreshList();
            }
        });

        pages = new ArrayList<>();
        pages.add(new ImagePage(this));
        pages.add(new VideoFileLoader(this));
        MsgPagerAdapter adapter = new MsgPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        // Runs before the checked-change listener is attached, so selecting the image button here
        // does not move the pager or reset the mode.
        fileTypeGroup.check(R.id.rb_image);

        // Only the image list is checked, because the pager starts on page 0.
        if (ImagePage.getImages().size() > 0)
        {
            deleteText.setVisibility(View.VISIBLE);
        } else
        {
            deleteText.setVisibility(View.GONE);
        }
        //页面状态监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // The two listeners call each other: this check moves the pager to a radio button,
                // and a radio change moves the pager back to it; the loop ends because checking
                // the button that is already checked raises no new event.
                fileTypeGroup.check(fileTypeGroup.getChildAt(position).getId());
                pageIndex = position;
                if (position == 0)
                {
                    if (ImagePage.getImages().size() < 1)
                    {
                        deleteText.setVisibility(View.GONE);
                    } else
                    {
                        deleteText.setVisibility(View.VISIBLE);
                        refreshList();
                    }

                } else if (position == 1)
                {
                    if (VideoFileLoader.getVideos().size() < 1)
                    {
                        deleteText.setVisibility(View.GONE);
                    } else
                    {
                        deleteText.setVisibility(View.VISIBLE);
                        refreshList();
                    }
                }

                // Any page change leaves delete mode, so ticks made on one page are not confirmed
                // from the other.
                AppConfig.deleteMode = false;
                deleteText.setText(getString(R.string.delete));
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        fileTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Converts the checked button to its child index, 0 for images or 1 for videos,
                // and shows the page with that index.
                viewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));

                AppConfig.deleteMode = false;
                deleteText.setText(getString(R.string.delete));

                if (checkedId == R.id.rb_video)
                {
                    if (VideoFileLoader.getVideos().size() > 0)
                    {
                        refreshList();
                    }
                } else if (checkedId == R.id.rb_image)
                {

                    if (ImagePage.getImages().size() > 0)
                    {
                        refreshList();
                    }
                }
            }
        });
    }

    /**
     * 显示删除对话框
     */
    private void showDeleteDialog()
    {
        // The message names whichever list is visible; with any pageIndex other than 0 or 1 the
        // dialog would have no message.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LocalFileActivity.this);
        builder.setTitle(getString(R.string.attention));
        if (pageIndex == 0)
        {
            builder.setMessage(getString(R.string.sure_delete_allPic));
        } else if (pageIndex == 1)
        {
            builder.setMessage(getString(R.string.sure_delete_allVideo));
        }

        refreshList();
        // This holds the same list object as FileImageAdapter.deletePath, not a copy. Clearing it
        // on cancel or after the delete also empties the adapter's selection.
        selectedPaths = FileImageAdapter.deletePath;
        // The negative slot carries the OK label and runs the delete; the positive slot further
        // down carries the cancel label.
        builder.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                //删除消息文件（要在非ui线程删除文件）
                new Thread()
                {
                    public void run()
                    {
                        super.run();
                        // Each delete result is ignored, so a path that fails is skipped and the
                        // loop continues with the next one.
                        for (int i = 0; i < selectedPaths.size(); i++)
                        {
                            File file = new File(selectedPaths.get(i));
                            file.delete();
                        }

                        // Message 1 is the only code the handler reacts to; it leaves delete mode
                        // and refreshes the list on the main thread.
                        Message msg = Message.obtain();
                        msg.what = 1;
                        messageHandler.sendMessage(msg);
                    }
                }.start();
            }
        });

        // Cancelling clears the shared selection and leaves delete mode without deleting anything.
        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                selectedPaths.clear();
                dialog.dismiss();
                AppConfig.deleteMode = false;
                refreshList();
            }
        });

        builder.show();
    }

    /**
     * Any pageIndex other than 0 or 1 refreshes nothing; the two string keys tell each adapter
     * which kind of file to list.
     */
    private void refreshList()
    {
        if (pageIndex == 0)
        {
            ImagePage.adapter.refreshAdapter("pic");
        } else if (pageIndex == 1)
        {
            VideoFileLoader.adapter.refreshAdapter("video");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_file);
        // Lets the layout extend under the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initViews();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (pageIndex == 0)
        {
            if (ImagePage.getImages().size() < 1)
            {
                deleteText.setVisibility(View.GONE);
            } else
            {
                deleteText.setVisibility(View.VISIBLE);
                refreshList();
            }

        } else if (pageIndex == 1)
        {
            if (VideoFileLoader.getVideos().size() < 1)
            {
                deleteText.setVisibility(View.GONE);
            } else
            {
                deleteText.setVisibility(View.VISIBLE);
                refreshList();
            }
        }

        // The flag is static and outlives this screen, so it is reset here so that the next visit
        // opens outside delete mode.
        AppConfig.deleteMode = false;
    }
}
