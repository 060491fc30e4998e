/*
 * Shows a single alarm item full screen with a formatted capture time. A .jpg or .jpeg URL gives a
 * zoomable picture, and an .mp4 URL gives a video thumbnail with a play icon. On play, SpUtil is
 * checked for a flag keyed by the video URL. If the flag is set, the local path stored under the
 * URL plus '1' is played. Otherwise downloadVideo saves the file into StorageUtil's video
 * directory, records both keys and then plays it. onCreate creates the thumbnail loader and inits
 * StorageUtil before initView because that code path uses both.
 */
package com.sollabex.zja.smarthomes.activity;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.StorageUtil;
import com.sollabex.zja.smarthomes.util.StringUtil;
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.sollabex.zja.smarthomes.util.VideoThumbLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 类描述：大图
 */
public class BigIconActivity extends AppCompatActivity {


    private PhotoView photoView;

    private ImageView thumbView;

    private ImageView recordView;

    private VideoView videoView;

    private ProgressBar progressBar;

    private TextView progressText, timeText;
    /**
     * Adds pinch zoom and panning to photoView; update() is called once the picture loads so the
     * attacher measures the new drawable.
     */
    private PhotoViewAttacher attacher;

    String imageUrl, videoUrl, localPath, alarmTime;

    VideoThumbLoader loader;

    private void initView() {
        photoView = findViewById(R.id.iv_bigIcon);
        thumbView = findViewById(R.id.iv_thumb);
        recordView = findViewById(R.id.iv_record);
        videoView = findViewById(R.id.vv_video);
        attacher = new PhotoViewAttacher(photoView);
        progressBar = findViewById(R.id.pb_progress);
        progressText = findViewById(R.id.tv_progress);
        timeText = findViewById(R.id.tv_time);

        // alarmTime must have at least 14 characters in yyyyMMddHHmmss order. For example,
        // '12345678901234' is shown as '1234-56-78  90:12:34'.
        if (!StringUtil.isEmpty(alarmTime)) {
            timeText.setText(alarmTime.substring(0, 4) + "-" + alarmTime.substring(4, 6) + "-" + alarmTime.substring(6, 8)
                    + "  " + alarmTime.substring(8, 10) + ":" + alarmTime.substring(10, 12) + ":"
                    + alarmTime.substring(12, 14));
        }

        // No URL shows the default icon in the picture view.
        if (StringUtil.isEmpty(imageUrl)) {
            photoView.setVisibility(View.VISIBLE);
            photoView.setImageResource(R.drawable.default_user_icon);
        } else if (imageUrl.endsWith(".jpg") || imageUrl.endsWith(".jpeg")) {//图片
            photoView.setVisibility(View.VISIBLE);
            x.image().bind(photoView, imageUrl, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable drawable) {
                    attacher.update();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else if (imageUrl.endsWith(".mp4")) {//视频
            // videoUrl is set only on this branch, so the play icon is shown and used only for
            // .mp4 items.
            videoUrl = imageUrl;
            recordView.setVisibility(View.VISIBLE);
            if (StringUtil.isEmpty(imageUrl)) {
                thumbView.setImageResource(R.drawable.no_photo);
            } else {
                // The view's tag records which URL the thumbnail being loaded belongs to.
                thumbView.setTag(imageUrl);
                loader.loadBitmap(imageUrl, thumbView);
            }
        }

        //播放录像
        recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored true flag means this URL was fully downloaded before, so the saved path
                // is played instead of downloading again.
                if (SpUtil.getBoolean(BigIconActivity.this, videoUrl, false)) {
                    recordView.setVisibility(View.GONE);
                    localPath = SpUtil.getString(BigIconActivity.this, videoUrl + "1", "");
                    playVideo(localPath);
                } else {
                    downloadVideo();
                    recordView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 播放录像
     */
    private void playVideo(String localPath) {
        // Keeps the display awake while the video plays.
        videoView.setKeepScreenOn(true);
        thumbView.setVisibility(View.GONE);
        recordView.setVisibility(View.GONE);
        thumbView.setVisibility(View.GONE);
        MediaController controller = new MediaController(BigIconActivity.this);
        videoView.setMediaController(controller);
        videoView.setVideoPath(localPath);
        videoView.start();

        // This second controller replaces the first and is hidden, so no playback controls appear
        // over the video.
        MediaController mediaController = new MediaController(BigIconActivity.this);
        mediaController.setVisibility(View.INVISIBLE);
        videoView.setMediaController(mediaController);
        //录像播放完毕后响应事件
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After playback the play icon returns for a replay; the thumbnail ends up hidden
                // because the later GONE wins.
                thumbView.setVisibility(View.VISIBLE);
                recordView.setVisibility(View.VISIBLE);
                thumbView.setVisibility(View.GONE);//缩略图
            }
        });
    }

    /**
     * 下载视频
     */
    private void downloadVideo() {
        // The file name is the current time to the second, so two downloads started in the same
        // second would share one path.
        SimpleDateFormat CHINESE_DATE_FORMAT_SIMPLE = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String time = CHINESE_DATE_FORMAT_SIMPLE.format(new Date());
        //文件路径
        localPath = StorageUtil.getInstance().getVideoDir().getAbsolutePath() + "/" + time + ".mp4";
        RequestParams params = new RequestParams(videoUrl);
        params.setSaveFilePath(localPath);

        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                // Both keys are written only after a complete download, so a failed one is simply
                // downloaded again on the next tap.
                SpUtil.put(BigIconActivity.this, videoUrl, true);
                SpUtil.put(BigIconActivity.this, videoUrl + "1", localPath);
                playVideo(localPath);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                // Nothing was saved to play: the play icon comes back so the user can try again.
                recordView.setVisibility(View.VISIBLE);
                ToastUtil.show(BigIconActivity.this, getString(R.string.request_fail));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                progressText.setVisibility(View.VISIBLE);
                // The product is taken as a long before dividing, so large byte counts do not
                // overflow and the result rounds down. For example, 512 of 2048 bytes shows 25%.
                progressText.setText(getString(R.string.download_progress) + 100L * current / total + "%");
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_icon);
        // The status bar is made translucent so the content can extend under it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        imageUrl = getIntent().getStringExtra("imgUrl");
        alarmTime = getIntent().getStringExtra("time");
        loader = new VideoThumbLoader();
        StorageUtil.init(this);
        initView();
    }
}
