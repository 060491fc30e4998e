/*
 * Subclasses start screens through start, which records each ActivityController so that
 * destroyScreens can pause, stop and destroy it after every test. Helpers type into views and
 * click them by id, run queued main-thread work, mount storage and fake a downloaded update.
 * waitForStart polls the server's replies through TestServer until the expected screen starts.
 * serverState and user read the server's data back as JSON to check what the app changed.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.testutil.TestServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Shared setup of the account, main-shell and Me tests: server data "account", screens, clicks. */
public abstract class AccountTestBase {

    /**
     * Filled only by start(Class, Intent), so screens built directly with Robolectric are not torn
     * down by destroyScreens.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts the server's apk at AppConfig.getApkPath() as a downloaded update, version 1.1.0. */
    protected static String downloadedApk() throws IOException {
        String apk = AppConfig.getApkPath();
        // The parent folders are made first because Files.copy does not make them;
        // REPLACE_EXISTING lets repeated tests overwrite the file.
        new File(apk).getParentFile().mkdirs();
        // The source path is relative to the working directory the tests run in.
        Files.copy(new File("stubs/server/files/smarthome.apk").toPath(), new File(apk).toPath(), StandardCopyOption.REPLACE_EXISTING);
        PackageInfo info = new PackageInfo();
        info.versionName = "1.1.0";
        // Registers archive info with the shadow package manager, so reading this apk's archive
        // info reports 1.1.0 without parsing the file.
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(apk, info);
        return apk;
    }

    /** Starts the screen as the app does, with string extras given as name, value pairs. */
    protected <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent intent = new Intent(app(), screen);
        // Extras are read in pairs, so ("type", "about") sets type=about, and an odd last name is
        // ignored.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return start(screen, intent);
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the returned screen is
        // fully shown.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** A phone with its storage in place: the update and the profile picture use it. */
    protected static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs what the screen posted to the main thread, e.g. a dialog button's click. */
    protected static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Screens that stay registered with EventBus would take the next test's replies. */
    @After
    public void destroyScreens() {
        for (ActivityController<?> controller : started) {
            try {
                // Walks each controller through the rest of its lifecycle so that onDestroy runs.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the screen itself
            }
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Waits for the server's replies until the app starts a screen, and returns its intent. */
    protected static Intent waitForStart(Class<?> screen) {
        TestServer.waitFor(() -> {
            // peek leaves the intent in the queue, so it is taken with getNextStartedActivity only
            // once it matches; an intent without a component never matches.
            Intent next = shadowOf(app()).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(screen.getName());
        });
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The stand-in server's state (its data file format). */
    protected static String serverState() {
        try (InputStream in = new URL("http://m.smarthome.example/_state").openStream()) {
            // The \A delimiter makes next return the whole stream as one token; an empty reply
            // throws and becomes an AssertionError.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A user of the server's state, by telephone; null when there is none. */
    protected static JSONObject user(String telephone) {
        try {
            // Expects a data.users array; a missing key, or a user without a telephone, throws and
            // fails the test.
            JSONArray users = new JSONObject(serverState()).getJSONObject("data").getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                // Returns the first user with that telephone, so later duplicates are never seen.
                if (users.getJSONObject(i).getString("telephone").equals(telephone)) {
                    return users.getJSONObject(i);
                }
            }
            return null;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
