/*
 * Checks HomeFragment mounted in a plain AppCompatActivity. The banner ViewPager moves one page
 * every three seconds of main looper time and wraps from the last page to the first. The viewer
 * entry opens CatEyeActivity, and every other entry opens OtherActivity with its device name in
 * the type extra. OtherActivity for the door lock is then opened directly, and its bind prompt is
 * followed to the scanner.
 */
package com.sollabex.zja.smarthomes.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.activity.CatEyeActivity;
import com.sollabex.zja.smarthomes.activity.OtherActivity;
import com.sollabex.zja.smarthomes.activity.ViewerTestBase;
import com.sollabex.zja.smarthomes.zxing.activity.CaptureActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends ViewerTestBase {

    /** The home tab in a plain host screen (its own, MainActivity, is the account screens' part). */
    private View openHome() {
        AppCompatActivity host = start(AppCompatActivity.class);
        // commitNow attaches the fragment at once, so its views are there when the decor view is
        // returned.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
        return host.getWindow().getDecorView();
    }

    @Test
    public void theBannerTurnsEveryThreeSecondsAndWraps() {
        ViewPager banner = openHome().findViewById(R.id.vp_pager);
        // Starting from page 0, each three-second step moves one page, so after the fourth step
        // the banner wraps from page 3 back to 0.
        int[] expected = {1, 2, 3, 0};
        for (int page : expected) {
            // idleFor moves the paused main looper's clock forward and runs whatever falls due, so
            // the banner timer fires with no real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(page, banner.getCurrentItem());
        }
    }

    @Test
    public void theEntriesOpenTheViewerOrTheNamedDeviceWhichOffersTheScanner() {
        View home = openHome();
        home.findViewById(R.id.tv_cat_eye).performClick();
        assertOpens(CatEyeActivity.class, next());

        int[] entries = {R.id.tv_door_lock, R.id.tv_camera, R.id.tv_smartWIFI, R.id.tv_smokeAlarm, R.id.tv_gasAlarm,
                R.id.tv_curtains, R.id.tv_security};
        // names pairs with entries by index; the type extra carries the localized string, not the
        // resource id.
        int[] names = {R.string.door_lock, R.string.camera, R.string.WIFI, R.string.smoke_call, R.string.gas_call,
                R.string.curtains, R.string.safe_protection};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            Intent other = next();
            assertOpens(OtherActivity.class, other);
            assertEquals(app().getString(names[i]), other.getStringExtra("type"));
        }

        // Passes the type extra the way the door-lock home entry does.
        OtherActivity lock = start(OtherActivity.class, "type", app().getString(R.string.door_lock));
        assertEquals(app().getString(R.string.door_lock), text(lock.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.ll_noBind).getVisibility());
        click(lock, R.id.ll_noBind);
        Intent scan = next();
        assertOpens(CaptureActivity.class, scan);
        // The scanner learns what kind of device it binds from its type extra.
        assertEquals("otherDevice", scan.getStringExtra("type"));
    }
}
