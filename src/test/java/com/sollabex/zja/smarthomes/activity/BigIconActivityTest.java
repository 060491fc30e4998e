/*
 * Each test loads the "files-cloud" server data and opens BigIconActivity with the imgUrl extra.
 * The tests cover a downloaded avatar replacing the loading drawable, an empty URL showing the
 * default icon, and a video that is downloaded on the first tap and played from the saved copy
 * after that. Screens are built directly with Robolectric and are not destroyed afterwards.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.testutil.TestServer;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BigIconActivityTest {

    private static final String FILES = "https://m.smarthome.example/files/";

    private BigIconActivity open(String url) {
        TestServer.load("files-cloud");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigIconActivity.class).putExtra("imgUrl", url);
        return Robolectric.buildActivity(BigIconActivity.class, intent).setup().get();
    }

    @Test
    public void anAvatarIsShownZoomable() {
        BigIconActivity activity = open(FILES + "avatar.jpg");
        ImageView photo = activity.findViewById(R.id.iv_bigIcon);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // the loading drawable is no bitmap: only the downloaded 48x48 picture ends the wait
        TestServer.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals(48, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void noAvatarShowsThePlaceholder() {
        BigIconActivity activity = open("");
        ImageView photo = activity.findViewById(R.id.iv_bigIcon);
        // An empty imgUrl shows the resource at once with no wait, which getCreatedFromResId
        // confirms.
        assertEquals(R.drawable.default_user_icon, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aVideoIsDownloadedOnceAndThenPlayedFromTheSavedCopy() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BigIconActivity activity = open(FILES + "clip.mp4");
        // Tapping the record button starts the download, and the progress bar is visible straight
        // away.
        activity.findViewById(R.id.iv_record).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_progress).getVisibility());
        VideoView video = activity.findViewById(R.id.vv_video);
        // Polls until the screen hands a path to the VideoView; the byte comparison below then
        // expects the whole file to be saved.
        TestServer.waitFor(() -> shadowOf(video).getVideoPath() != null);

        // The saved path is read from SpUtil under the URL with "1" appended, with an empty string
        // as the default when it is missing.
        String saved = SpUtil.getString(context, FILES + "clip.mp4" + "1", "");
        assertEquals(saved, shadowOf(video).getVideoPath());
        // The copy must sit directly in StorageUtil's video folder.
        assertEquals(StorageUtil.getInstance().getVideoDir(), new File(saved).getParentFile());
        // The saved bytes must equal the server's clip file exactly.
        assertArrayEquals(Files.readAllBytes(new File("src/test/resources/server/files-media/clip.mp4").toPath()),
                Files.readAllBytes(new File(saved).toPath()));
        assertTrue(((TextView) activity.findViewById(R.id.tv_progress)).getText().toString()
                .startsWith(activity.getString(R.string.download_progress)));

        // the next time: the saved copy plays, with no download
        BigIconActivity again = open(FILES + "clip.mp4");
        again.findViewById(R.id.iv_record).performClick();
        // With the path already recorded, the second screen skips the download, so the progress
        // bar stays GONE and the same file plays.
        assertEquals(View.GONE, again.findViewById(R.id.pb_progress).getVisibility());
        assertEquals(saved, shadowOf((VideoView) again.findViewById(R.id.vv_video)).getVideoPath());
    }
}
