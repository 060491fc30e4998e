/*
 * Drives the messages tab of CatEyeActivity through the ViewerTestBase helpers. With no current
 * device the tab shows only the bind prompt, which opens the set-up guide. With a current device
 * it shows unread counts read from the "message" preference, whose JSON keys join a device sn and
 * an alarm type. Opening a row starts CatEyeMsgActivity at that row's page and sets that row's
 * counts for the current device to zero.
 */
package com.sollabex.zja.smarthomes.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.activity.CatEyeActivity;
import com.sollabex.zja.smarthomes.activity.CatEyeMsgActivity;
import com.sollabex.zja.smarthomes.activity.ViewerTestBase;
import com.sollabex.zja.smarthomes.activity.bindguide.SelectDeviceActivity;
import com.sollabex.zja.smarthomes.util.SpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatMsgFragmentTest extends ViewerTestBase {

    /**
     * The messages tab is the second child of rg_cat; clicking it switches the shown fragment.
     */
    private Activity openMessagesTab() {
        CatEyeActivity a = start(CatEyeActivity.class);
        ((RadioGroup) a.findViewById(R.id.rg_cat)).getChildAt(1).performClick();
        return a;
    }

    @Test
    public void withoutADeviceTheBindPromptOpensTheSetUpGuide() {
        Activity a = openMessagesTab();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_noBind).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_catMsg).getVisibility());
        click(a, R.id.ll_noBind);
        assertOpens(SelectDeviceActivity.class, next());
    }

    @Test
    public void rowsShowTheirUnreadCountsAndOpenTheirPageClearingOnlyTheirCount() throws Exception {
        currentDevice(SN);
        // Each key is the sn followed by the alarm type. The zt9 key with type 7 belongs to
        // another device and must be neither counted nor cleared.
        SpUtil.put(app(), "message", "{\"" + SN + "7\":3,\"" + SN + "6\":1,\"" + SN + "11\":2,\""
                + SN + "15\":1,\"" + SN + "25\":120,\"zt9" + "7\":5}");
        Activity a = openMessagesTab();
        // Rows sum their types. Row 1 is type 7 with 3, and row 2 is type 6 with 1. Row 3 shows 3
        // from type 11 with 2 plus type 15 with 1. Row 4 shows "..." for a count of 120.
        assertEquals("3", text(a.getWindow().getDecorView(), R.id.tv_red1));
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.tv_red2));
        assertEquals("3", text(a.getWindow().getDecorView(), R.id.tv_red3));
        assertEquals("...", text(a.getWindow().getDecorView(), R.id.tv_red4));

        int[] rows = {R.id.rl_callMsg, R.id.rl_pirMsg, R.id.rl_lockMsg, R.id.rl_bindMsg};
        // Each row's intent carries its index, 0 to 3 in the order of rows, as the position extra.
        for (int page = 0; page < rows.length; page++) {
            click(a, rows[page]);
            Intent list = next();
            assertOpens(CatEyeMsgActivity.class, list);
            assertEquals(page, list.getIntExtra("position", -1));
        }
        // The counts are written back as zero for the keys the opened rows cover, types 7 and 15
        // among them, while the other device keeps its 5.
        JSONObject left = new JSONObject(SpUtil.getString(app(), "message", ""));
        assertEquals(0, left.getInt(SN + "7"));
        assertEquals(0, left.getInt(SN + "15"));
        assertEquals(5, left.getInt("zt97"));
    }
}
