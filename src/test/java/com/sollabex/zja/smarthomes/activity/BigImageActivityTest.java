/*
 * Checks that BigImageActivity pages through a list of pictures passed in its starting Intent,
 * showing a position indicator and a time for the visible page. open builds the Intent with type,
 * list and position extras, runs the activity through its lifecycle and drains the main looper so
 * queued work has run. shownTime then reads the time label from the single fragment the pager has
 * built. One test feeds local file paths and the other feeds message items parsed by Gson.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.data.MsgData;
import com.sollabex.zja.smarthomes.view.LazyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BigImageActivityTest {

    private BigImageActivity open(String type, Serializable list, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigImageActivity.class)
                .putExtra("type", type).putExtra("list", list).putExtra("position", position);
        BigImageActivity activity = Robolectric.buildActivity(BigImageActivity.class, intent).setup().get();
        // Without draining the main looper, queued work such as fragment commits may not have run
        // yet, and shownTime would find no page.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String shownTime(BigImageActivity activity) {
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        assertEquals(1, pages.size()); // only the page shown is built
        return ((TextView) pages.get(0).getView().findViewById(R.id.tv_time)).getText().toString();
    }

    @Test
    public void localPicturesPageWithTheirCountAndTime() {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(
                "/p/20240501083000.jpg", "/p/20240502091510.jpg", "/p/20240503100000.jpg"));
        // Position 1 is the second of three paths, so the indicator reads position plus one over
        // the size: 2/3. The time is taken from the 14 digits in the file name, split into a date
        // and a time with two spaces between them.
        BigImageActivity activity = open("local", paths, 1);
        TextView indicator = activity.findViewById(R.id.tv_indicator);
        assertEquals("2/3", indicator.getText().toString());
        assertEquals("2024-05-02  09:15:10", shownTime(activity));

        ((LazyViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        assertEquals("3/3", indicator.getText().toString());
    }

    @Test
    public void messageItemsShowTheirAlarmTime() {
        MsgData.MsgList item = new Gson().fromJson(
                "{\"fileUrl\":\"//m.smarthome.example/files/a.jpg\",\"alarmTime\":\"2024-05-01 08:30:00\"}",
                MsgData.MsgList.class);
        BigImageActivity activity = open("msgType", new ArrayList<>(Arrays.asList(item)), 0);
        assertEquals("1/1", ((TextView) activity.findViewById(R.id.tv_indicator)).getText().toString());
        assertEquals("2024-05-01 08:30:00", shownTime(activity));
    }
}
