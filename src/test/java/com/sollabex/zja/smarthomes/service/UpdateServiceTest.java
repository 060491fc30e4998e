/*
 * Runs UpdateService against the test server. With the correct MD5 of the served APK, the service
 * saves the download to AppConfig.getApkPath and opens DialogUtilsActivity asking to install it,
 * passing the file as the result extra. With a digest that does not match, it starts nothing. Both
 * cases wait until the service stops itself.
 */
package com.sollabex.zja.smarthomes.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.activity.DialogUtilsActivity;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.testutil.TestServer;
import com.sollabex.zja.smarthomes.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    private static final String APK_URL = "https://m.smarthome.example/files/smarthome.apk";
    /**
     * The expected digest is computed from the file the server serves, so it stays right if that
     * file changes.
     */
    private static final String MD5 = AppUtils.getFileMd5(new File("stubs/server/files/smarthome.apk"));

    private void download(String md5) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class)
                .putExtra("appName", "app").putExtra("url", APK_URL).putExtra("md5", md5);
        // create and startCommand drive the service's lifecycle directly. The download finishes
        // later, so waitFor idles the main looper until the service has called stopSelf.
        UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
        TestServer.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void downloadsChecksTheMd5AndAsksToInstall() {
        TestServer.load("account");
        download(MD5);
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogUtilsActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.installation), dialog.getStringExtra("message"));
        File apk = (File) dialog.getSerializableExtra("result");
        assertEquals(AppConfig.getApkPath(), apk.getPath());
        // A digest equal to the served file's shows that the whole file was written.
        assertEquals(MD5, AppUtils.getFileMd5(apk));
    }

    @Test
    public void aWrongMd5OffersNothing() {
        TestServer.load("account");
        download("0123456789abcdef0123456789abcdef");
        // A null here means no activity at all was started after the failed check.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
