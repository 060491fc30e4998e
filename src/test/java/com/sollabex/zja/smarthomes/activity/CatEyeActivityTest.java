/*
 * Covers CatEyeActivity: cloud login on start, the unread-message dot, the tab pager, the add-menu
 * popup, and the switch between portrait and full-screen landscape. Tests choose the current
 * device with currentDevice and let the main looper run the start-up work. They then read toasts,
 * view visibility and window attributes. The first test sets player.cloud to AppConfig.host and
 * expects no toast, while the second expects the connection-fail toast.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.activity.bindguide.SelectDeviceActivity;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.view.NoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatEyeActivityTest extends ViewerTestBase {

    @Test
    public void logsInShowsTheRedDotAndSwitchesTabs() {
        // Points the player's cloud setting at the app's host so the login at start can succeed
        // and no toast is shown.
        System.setProperty("player.cloud", AppConfig.host);
        currentDevice(SN);
        // Counts are keyed by sn plus alarm type, and one nonzero count (2 for type 25) is enough
        // to show the red dot.
        SpUtil.put(app(), "message", "{\"" + SN + "6\":0,\"" + SN + "25\":2}");
        CatEyeActivity a = start(CatEyeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_red).getVisibility());

        NoScrollViewPager pager = a.findViewById(R.id.vp_cat);
        assertEquals(0, pager.getCurrentItem());
        RadioGroup tabs = a.findViewById(R.id.rg_cat);
        // Clicking the second radio button moves the pager to page 1 and recolours the tabs: the
        // checked tab takes the theme colour and the other turns white.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        RadioButton video = a.findViewById(R.id.rb_video), message = a.findViewById(R.id.rb_message);
        assertEquals(a.getColor(R.color.theme_color), message.getCurrentTextColor());
        assertEquals(a.getColor(R.color.white), video.getCurrentTextColor());
        assertNull(video.getButtonDrawable());
    }

    @Test
    public void aFailedCloudLoginIsToldAndNoUnreadMessageHidesTheDot() {
        currentDevice(SN);
        CatEyeActivity a = start(CatEyeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.connectserverfail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.tv_red).getVisibility());
    }

    @Test
    public void theAddMenuOpensTheFourScreens() {
        CatEyeActivity a = start(CatEyeActivity.class);
        int[] buttons = {R.id.btn_add, R.id.btn_scan, R.id.btn_local_device, R.id.btn_deviceList};
        Class<?>[] screens = {BindActivity.class, SelectDeviceActivity.class, LocalDeviceActivity.class,
                DeviceListActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(a, R.id.iv_add);
            // Opening the popup dims the window to alpha 0.5. Choosing an item must start its
            // screen and restore alpha 1, or the next pass of the loop would start from a dimmed
            // window.
            assertEquals(0.5f, a.getWindow().getAttributes().alpha, 0f);
            a.popupWindow.getContentView().findViewById(buttons[i]).performClick();
            assertOpens(screens[i], next());
            assertEquals(1f, a.getWindow().getAttributes().alpha, 0f);
        }
    }

    @Test
    public void fullScreenTurnsToLandscapeAndAKeyBringsPortraitBack() {
        currentDevice(SN);
        // The activity is built with a controller so the test can deliver a configuration change
        // and tear the activity down afterwards.
        ActivityController<CatEyeActivity> controller = Robolectric.buildActivity(CatEyeActivity.class).setup();
        CatEyeActivity a = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        click(a, R.id.tv_full);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        for (int id : new int[]{R.id.rl_title, R.id.tv_titleBar, R.id.rl_managerMent, R.id.ll_function}) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }

        // The requested orientation is only a request, so the test delivers the landscape
        // configuration itself. The back key pair (down, then up) must then return to portrait
        // rather than finish the activity.
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        for (int id : new int[]{R.id.rl_title, R.id.tv_titleBar, R.id.rl_managerMent, R.id.ll_function}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        // Back in portrait, the video area uses height 0 with weight 2, so it shares the column
        // with its siblings by weight.
        LinearLayout.LayoutParams video = (LinearLayout.LayoutParams) a.findViewById(R.id.rl_catVideo).getLayoutParams();
        assertEquals(0, video.height);
        assertEquals(2f, video.weight, 0f);
        assertTrue(!a.isFinishing());
        // Runs the rest of the lifecycle so the activity ends within the test.
        controller.pause().stop().destroy();
    }
}
