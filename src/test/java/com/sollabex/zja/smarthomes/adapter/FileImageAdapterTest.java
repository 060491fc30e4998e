/*
 * Tests FileImageAdapter through a real LocalFileActivity. Before each test, two pictures are
 * written to the app's external Pictures folder and the screen is built, so the picture grid holds
 * two cells, newest first. A long press opens a delete confirmation, ticks made in delete mode are
 * tracked in the adapter's static deletePath, and a tap opens BigImageActivity. The video tests
 * write one movie file and rebuild the screen on its video tab. The cell and touch helpers come
 * from LocalFileActivityTest.
 */
package com.sollabex.zja.smarthomes.adapter;

import static com.sollabex.zja.smarthomes.activity.LocalFileActivityTest.cell;
import static com.sollabex.zja.smarthomes.activity.LocalFileActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.VideoView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.activity.BigImageActivity;
import com.sollabex.zja.smarthomes.activity.LocalFileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileImageAdapterTest {

    /**
     * first has the earlier timestamp name, so it sits at grid position 1 and second at position
     * 0.
     */
    private File first, second;
    private LocalFileActivity activity;
    private GridView images;

    @Before
    public void openTwoPictures() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        first = touch(dir, "20240501083000.jpg");
        second = touch(dir, "20240502083000.jpg");
        // The activity is built after both files exist, so its first load lists both of them.
        activity = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        images = activity.findViewById(R.id.gv_image);
    }

    /** A real long press: down, held past the long-press time, up. Only the dialog opens. */
    private AlertDialog longPress(int position) {
        // Real touch events are used instead of performLongClick, so the test can also show that
        // the press is not followed by a tap that opens the viewer.
        View pic = cell(images, position).findViewById(R.id.iv_pic);
        pic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idling a full second lets the long-press timeout fire while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up event at time 1000 matches the second of idling, so the gesture reads as one
        // continuous hold.
        pic.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sure_delete_pic), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void aLongPressDeletesThatFileAfterItsDialog() {
        // newest first: position 0 is the second file
        longPress(0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The delete runs on the main looper. After idling, the newer file is gone, the older one
        // remains and the grid has one cell left.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertEquals(1, images.getAdapter().getCount());
    }

    @Test
    public void cancelInTheDialogKeepsTheFile() {
        // In this dialog the positive button only closes it, so both files and both cells remain.
        longPress(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.exists());
        assertEquals(2, images.getAdapter().getCount());
    }

    @Test
    public void aTickedFileUntickedOnARecycledCellIsNoLongerTicked() {
        // tv_delete switches the grid into tick mode, where each cell's check box adds or removes
        // its file in deletePath.
        activity.findViewById(R.id.tv_delete).performClick();
        ((CheckBox) cell(images, 0).findViewById(R.id.cb_delete)).performClick();
        // Binding position 0 into the view that showed position 1 mimics recycling. Unticking
        // through that reused view must remove the same file, which leaves deletePath empty.
        View other = images.getChildAt(1);
        images.getAdapter().getView(0, other, images);
        ((CheckBox) other.findViewById(R.id.cb_delete)).performClick();
        assertTrue(FileImageAdapter.deletePath.isEmpty());
    }

    @Test
    public void aTickStaysOnItsFileWhenAnotherFileIsDeleted() {
        // The older file at position 1 is ticked, then the newer one at position 0 is deleted. The
        // older file moves to position 0, and its tick must move with it.
        activity.findViewById(R.id.tv_delete).performClick();
        ((CheckBox) cell(images, 1).findViewById(R.id.cb_delete)).performClick();
        longPress(0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) cell(images, 0).findViewById(R.id.cb_delete)).isChecked());
    }

    /** Puts one video on disk and reopens the screen on its video tab. */
    private File openOneVideo() throws Exception {
        // The video is written before the screen is rebuilt, so the new activity, which replaces
        // the one from setup, lists it on the video tab.
        File video = touch(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                "20240502091500.mp4");
        activity = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        activity.findViewById(R.id.rb_video).performClick();
        return video;
    }

    @Test
    public void aVideoIsDeletedFromItsPlayIcon() throws Exception {
        File video = openOneVideo();
        GridView videos = activity.findViewById(R.id.gv_video);
        // Videos are deleted through a long click on the play icon, which shows its own confirm
        // message.
        cell(videos, 0).findViewById(R.id.iv_play).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sure_delete_video), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        assertEquals(0, videos.getAdapter().getCount());
    }

    @Test
    public void aVideosPlayIconPlaysItInTheViewer() throws Exception {
        File video = openOneVideo();
        cell((GridView) activity.findViewById(R.id.gv_video), 0).findViewById(R.id.iv_play).performClick();
        // Robolectric does not launch started activities, so the viewer is built by hand from the
        // intent the play tap started.
        BigImageActivity viewer = Robolectric.buildActivity(BigImageActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Idling lets the viewer attach its first page fragment before that page's view is read.
        shadowOf(Looper.getMainLooper()).idle();
        View page = viewer.getSupportFragmentManager().getFragments().get(0).getView();
        VideoView player = page.findViewById(R.id.vv_video);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.iv_picture).getVisibility());
        assertEquals(video.getAbsolutePath(), shadowOf(player).getVideoPath());
        // The page shows the video player instead of the picture, set to the file's absolute path
        // and already started.
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
    }

    @Test
    public void aTapOpensTheViewerOnThatFile() {
        // Tapping the older picture at position 1 opens the viewer with type local, that position
        // and the full path list in grid order, so index 1 holds the first file's path.
        cell(images, 1).findViewById(R.id.iv_pic).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BigImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("local", intent.getStringExtra("type"));
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals(first.getAbsolutePath(), ((ArrayList<?>) intent.getSerializableExtra("list")).get(1));
    }
}
