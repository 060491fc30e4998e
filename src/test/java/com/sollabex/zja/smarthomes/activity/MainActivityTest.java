/*
 * Tests the main screen for a signed-in user. Before each test, storage is mounted, the account
 * fixture is loaded and a token and phone are stored. The cases cover the four-tab pager and tab
 * colours, the unread red dot computed from stored message counts, and the keep-alive service
 * started on open. They also cover the update dialog and its download service, the install prompt
 * for a package already downloaded, and the double back press that goes to the home screen.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.event.MsgEvent;
import com.sollabex.zja.smarthomes.service.KeepService;
import com.sollabex.zja.smarthomes.service.UpdateService;
import com.sollabex.zja.smarthomes.testutil.TestServer;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.view.NoScrollViewPager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AccountTestBase {

    @Before
    public void signedIn() {
        mountStorage();
        TestServer.load("account");
        SpUtil.put(app(), "token", "tok-ann");
        SpUtil.put(app(), "myPhone", "13800000001");
    }

    @Test
    public void fourTabsTheRedDotAndTheKeptService() {
        // Stored device data together with a message map holding a nonzero count makes the red dot
        // visible. The map is read at start, so a second start with an empty map hides the dot.
        SpUtil.put(app(), "deviceData", "{\"code\":0,\"data\":[{\"sn\":\"zt0000000009\"}]}");
        SpUtil.put(app(), "message", "{\"zt00000000096\":2}");
        MainActivity main = start(MainActivity.class);
        // The first service started on open is the keep-alive service.
        assertEquals(KeepService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_red).getVisibility());
        RadioGroup tabs = main.findViewById(R.id.rg_group);
        assertEquals(4, tabs.getChildCount());
        tabs.check(R.id.rb_me);
        // The rb_me tab maps to page index 3. The checked tab takes the theme colour while the
        // others stay black.
        assertEquals(3, ((NoScrollViewPager) main.findViewById(R.id.vp_pager)).getCurrentItem());
        assertEquals(main.getColor(R.color.theme_color), ((RadioButton) main.findViewById(R.id.rb_me)).getCurrentTextColor());
        assertEquals(main.getColor(R.color.black), ((RadioButton) main.findViewById(R.id.rb_msg)).getCurrentTextColor());

        SpUtil.put(app(), "message", "{}");
        assertEquals(View.GONE, start(MainActivity.class).findViewById(R.id.tv_red).getVisibility());
    }

    @Test
    public void opensWithNoPhoneStored() {
        // An empty stored phone must not stop the screen from building its four tabs.
        SpUtil.put(app(), "myPhone", "");
        assertEquals(4, ((RadioGroup) start(MainActivity.class).findViewById(R.id.rg_group)).getChildCount());
    }

    @Test
    public void aNewerVersionOffersUpdateNowWhichStartsTheDownload() {
        start(MainActivity.class);
        // The version check answers asynchronously. The fixture reports 1.1.0 as newer, so the
        // dialog title joins the new-version text with that number.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.new_version) + "1.1.0", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.dialog_ensure).performClick();
        // The first started service is the keep-alive one and is discarded. The second is the
        // update download, which carries the package URL.
        shadowOf(app()).getNextStartedService();
        Intent update = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals("https://m.smarthome.example/files/smarthome.apk", update.getStringExtra("url"));
    }

    @Test
    public void aDownloadedApkIsOfferedForInstallAndTheAnswerInstalls() throws Exception {
        String apk = downloadedApk();
        start(MainActivity.class);
        // With a package already downloaded, the screen asks through the dialog activity instead
        // of offering a download.
        Intent ask = waitForStart(DialogUtilsActivity.class);
        assertEquals("新版本已下载，是否立即安装？", ask.getStringExtra("message"));

        // The answer arrives as an event bus message. The ensure message tagged installApk starts
        // a view intent on the package file.
        EventBus.getDefault().post(new MsgEvent("ensure", "installApk"));
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(apk)), install.getData());
    }

    @Test
    public void backTwiceLeavesForTheHomeScreen() {
        MainActivity main = start(MainActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a toast. The second, sent with no wait in between,
        // starts the home-screen intent.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
