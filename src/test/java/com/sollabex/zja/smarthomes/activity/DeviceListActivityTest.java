/*
 * Checks the door-viewer list. It loads the viewers from the server and caches the raw response
 * under deviceData. Each row shows its online or offline state, and the offline row hides its
 * setting button. Row buttons start the share and settings screens with the row's serial, and an
 * item click stores that device and moves to the viewer screen. A second test starts from a cached
 * response while using a token the server does not know, and checks which cached devices are kept.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.testutil.TestServer;
import com.sollabex.zja.smarthomes.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest extends ViewerTestBase {

    /**
     * Rows hold DeviceList items, so the serial is read from the adapter's item at position i.
     */
    private static String sn(ListAdapter adapter, int i) {
        return ((DeviceData.DeviceList) adapter.getItem(i)).getSn();
    }

    @Test
    public void listsTheViewersWithTheirStateAndOpensTheirScreens() {
        DeviceListActivity a = start(DeviceListActivity.class);
        ListView list = a.findViewById(R.id.lv_device);
        // The adapter appears once the server's list has arrived, so waiting for it marks the load
        // as done.
        TestServer.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // The raw response is cached under deviceData; the second test depends on this cache when
        // the server gives nothing.
        assertTrue(SpUtil.getString(app(), "deviceData", "").contains("ab1000000003"));
        View hall = list.getAdapter().getView(0, null, list);
        View garage = list.getAdapter().getView(1, null, list);
        // The online state fills in after the rows exist, so the test waits until both rows show
        // their state texts.
        TestServer.waitFor(() -> text(hall, R.id.tv_state).equals(a.getString(R.string.on_line))
                && text(garage, R.id.tv_state).equals(a.getString(R.string.off_line)));
        assertEquals(View.GONE, garage.findViewById(R.id.btn_setting).getVisibility());
        // at 360dp the admin row's name, serial and state keep more than half of the width
        int width = Math.round(360 * a.getResources().getDisplayMetrics().density);
        hall.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(((View) hall.findViewById(R.id.tv_deviceID).getParent()).getMeasuredWidth() > width / 2);

        hall.findViewById(R.id.btn_share).performClick();
        Intent share = next();
        assertOpens(ShareActivity.class, share);
        assertEquals(SN, share.getStringExtra("sn"));
        hall.findViewById(R.id.btn_setting).performClick();
        Intent settings = next();
        assertOpens(DeviceSettingActivity.class, settings);
        assertEquals(SN, settings.getStringExtra("sn"));

        // Clicking the second row must store its device as the current one, start the viewer
        // screen and finish the list.
        list.performItemClick(garage, 1, 1);
        assertEquals("zt1000000002", ((DeviceData.DeviceList) SpUtil.getObject(app(), "device")).getSn());
        assertOpens(CatEyeActivity.class, next());
        assertTrue(a.isFinishing());
    }

    @Test
    public void theCachedListKeepsOnlyTheDoorViewers() {
        SpUtil.put(app(), "token", "tok-none");
        // The cache holds four devices. Only zt2 and zt4 must be shown, in cache order, even
        // though zt4 has is_admin "0".
        SpUtil.put(app(), "deviceData", "{\"code\":0,\"data\":[{\"sn\":\"ab1\",\"is_admin\":\"1\"},"
                + "{\"sn\":\"zt2\",\"is_admin\":\"1\"},{\"sn\":\"cd3\",\"is_admin\":\"1\"},{\"sn\":\"zt4\",\"is_admin\":\"0\"}]}");
        DeviceListActivity a = start(DeviceListActivity.class);
        ListAdapter adapter = ((ListView) a.findViewById(R.id.lv_device)).getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("zt2", sn(adapter, 0));
        assertEquals("zt4", sn(adapter, 1));
    }
}
