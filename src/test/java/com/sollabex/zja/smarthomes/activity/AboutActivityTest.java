/*
 * Each test starts AboutActivity with the "account" server data and the extra type=about, through
 * AccountTestBase so that the screen is torn down afterwards. The tests check the shown name and
 * versions, the upgrade dialog starting UpdateService with the download URL, the agreement link,
 * the case where no version is known yet, and the install prompt for an apk that is already
 * downloaded.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.service.UpdateService;
import com.sollabex.zja.smarthomes.testutil.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends AccountTestBase {

    private AboutActivity about;

    @Before
    public void open() {
        TestServer.load("account");
        about = start(AboutActivity.class, "type", "about");
    }

    private String text(int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    @Test
    public void showsNameVersionAndTheNewestWhichCanBeUpgradedTo() {
        assertEquals(about.getString(R.string.app_name), text(R.id.tv_softName));
        assertEquals("1.0", text(R.id.tv_versionCode));
        // The newest version comes from the server asynchronously, so the test polls for it before
        // pressing upgrade.
        TestServer.waitFor(() -> text(R.id.tv_new_versionCode).equals("1.1.0"));

        click(about, R.id.btn_upgrade);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm button is part of the dialog's own layout, so it is looked up on the dialog
        // rather than on the activity.
        dialog.findViewById(R.id.dialog_ensure).performClick();
        Intent update = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals("https://m.smarthome.example/files/smarthome.apk", update.getStringExtra("url"));

        click(about, R.id.rl_agreement);
        assertEquals(AgreementActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upgradeBeforeTheVersionIsKnownOffersNothing() {
        // Built with create() only, without the test's extras and outside start(), so the base
        // class neither tracks nor destroys it.
        AboutActivity early = Robolectric.buildActivity(AboutActivity.class).create().get();
        click(early, R.id.btn_upgrade);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aDownloadedApkIsOfferedForInstall() throws Exception {
        // Runs after the screen is open; the copied file reports version 1.1.0, the same as the
        // newest version the server offers.
        downloadedApk();
        TestServer.waitFor(() -> text(R.id.tv_new_versionCode).equals("1.1.0"));

        click(about, R.id.rl_new_versionCode);
        Intent ask = shadowOf(app()).getNextStartedActivity();
        assertEquals(DialogUtilsActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("新版本已下载，是否立即更新？", ask.getStringExtra("message"));
    }
}
