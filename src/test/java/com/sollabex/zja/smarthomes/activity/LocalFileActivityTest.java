/*
 * Tests the local media browser over the app's external pictures and movies folders. Each test
 * creates empty files there before the activity is built, so the scan at setup sees them. Grids
 * are given a fixed 480x800 layout so their child cells exist. The checks cover the date label and
 * name on each page, the empty views, the tabs and pager staying in step, and the delete flow
 * through a confirm dialog. AppConfig.deleteMode is shared static state toggled by the delete
 * button, so it is reset before every test.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LocalFileActivityTest {

    /**
     * Per-test folders returned by getExternalFilesDir. The image page is expected to list the
     * pictures folder and the video page the movies folder.
     */
    private File pictures, videos;

    @Before
    public void makeFolders() {
        Context context = RuntimeEnvironment.getApplication();
        pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        videos = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // The field is static and outlives each test. A test that ended in delete mode would
        // otherwise make the next activity start in it.
        AppConfig.deleteMode = false;
    }

    /**
     * Creates the folder first, because createNewFile throws an IOException when the parent is
     * missing. A file that already exists is left unchanged and still returned.
     */
    public static File touch(File dir, String name) throws Exception {
        File file = new File(dir, name);
        dir.mkdirs();
        file.createNewFile();
        return file;
    }

    /**
     * A GridView creates child views only during layout, so without measure and layout getChildAt
     * returns null. The position is a child index, which matches the adapter position only while
     * every cell fits in the 800 px height.
     */
    public static View cell(GridView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid.getChildAt(position);
    }

    @Test
    public void eachPageListsItsFilesByDateAndTheTabsSwitchPages() throws Exception {
        // Only timestamp-named files are expected to count. The .txt file is left out, giving one
        // image on the page.
        touch(pictures, "20240501083000.jpg");
        touch(pictures, "notes.txt");
        touch(videos, "20240502091500.mp4");
        LocalFileActivity activity = Robolectric.buildActivity(LocalFileActivity.class).setup().get();

        GridView images = activity.findViewById(R.id.gv_image);
        assertEquals(1, images.getCount());
        View first = cell(images, 0);
        // The name is split after its first eight digits. Those digits become a yyyy-MM-dd label,
        // and the rest, 083000.jpg, is shown as the file name.
        assertEquals("2024-05-01", ((TextView) first.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("083000.jpg", ((TextView) first.findViewById(R.id.tv_picName)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_delete).getVisibility());

        // The page change caused by the radio click is posted, so the main looper is idled before
        // the pager is read.
        activity.findViewById(R.id.rb_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.vp_file);
        assertEquals(1, pager.getCurrentItem());
        GridView video = activity.findViewById(R.id.gv_video);
        // Video items are absolute path strings, compared directly against the adapter's raw item.
        assertEquals(new File(videos, "20240502091500.mp4").getAbsolutePath(), video.getAdapter().getItem(0));

        // The reverse direction: paging back by hand is expected to check the matching radio
        // button.
        pager.setCurrentItem(0);
        assertEquals(R.id.rb_image, ((RadioGroup) activity.findViewById(R.id.rg_file)).getCheckedRadioButtonId());
    }

    @Test
    public void anEmptyFolderShowsItsEmptyView() {
        LocalFileActivity activity = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        // With no files on either page, both empty views show, the image grid is gone and the
        // delete button is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_noMsg).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gv_image).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_delete).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_noMsg2).getVisibility());
    }

    @Test
    public void tickedFilesAreDeletedAfterTheConfirmDialog() throws Exception {
        File a = touch(pictures, "20240501083000.jpg");
        File b = touch(pictures, "20240502083000.jpg");
        File video = touch(videos, "20240502091500.mp4");
        LocalFileActivity activity = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        TextView delete = activity.findViewById(R.id.tv_delete);
        GridView images = activity.findViewById(R.id.gv_image);

        // The first click enters delete mode, relabels the button OK and reveals each cell's
        // checkbox. The second click, made once boxes are ticked, asks for confirmation.
        delete.performClick();
        assertEquals(activity.getString(R.string.OK), delete.getText().toString());
        CheckBox box = cell(images, 0).findViewById(R.id.cb_delete);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        ((CheckBox) cell(images, 1).findViewById(R.id.cb_delete)).performClick();
        delete.performClick();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sure_delete_allPic),
                shadowOf(dialog).getMessage().toString());
        // In this dialog the negative button confirms. The deletion result arrives asynchronously,
        // so the loop idles the looper every 20 ms, for up to about 2 s, until the delete button
        // hides.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        for (int i = 0; i < 100 && delete.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_noMsg).getVisibility());
        assertEquals(0, images.getCount());

        // the next delete, with nothing ticked, asks nothing and deletes nothing
        activity.findViewById(R.id.rb_video).performClick();
        // These two clicks enter and then leave delete mode. assertSame against the earlier dialog
        // proves that no new dialog was built.
        delete.performClick();
        delete.performClick();
        assertSame(dialog, ShadowAlertDialog.getLatestDialog());
        assertFalse(AppConfig.deleteMode);
        assertTrue(video.exists());
    }

    @Test
    public void cancelKeepsTheFilesAndLeavesDeleteMode() throws Exception {
        File a = touch(pictures, "20240501083000.jpg");
        LocalFileActivity activity = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        TextView delete = activity.findViewById(R.id.tv_delete);
        GridView images = activity.findViewById(R.id.gv_image);

        delete.performClick();
        ((CheckBox) cell(images, 0).findViewById(R.id.cb_delete)).performClick();
        delete.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Here the positive button cancels. Idling lets the activity leave delete mode, hide the
        // checkboxes and restore the delete label.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(a.exists());
        assertFalse(AppConfig.deleteMode);
        assertEquals(View.GONE, cell(images, 0).findViewById(R.id.cb_delete).getVisibility());
        assertEquals(activity.getString(R.string.delete), delete.getText().toString());
    }
}
