/*
 * Lets tests drive the HTTP test server: load posts a JSON data set that replaces the server's
 * state, and waitFor pumps the main looper until a condition holds. A test calls load before
 * starting the code under test, then calls waitFor before asserting on the result of a request.
 */
package com.sollabex.zja.smarthomes.testutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The cloud stand-in (stubs/server/server.py) as the tests use it. */
public final class TestServer {

    /**
     * Resolved once against the working directory, so the tests must run from the module directory
     * for the data files to be found.
     */
    private static final File DATA_DIR = new File("src/test/resources/server").getAbsoluteFile();

    /**
     * Replaces the server's state with src/test/resources/server/NAME.json. The host name goes
     * through the hosts file (-Djdk.net.hosts.file), so it reaches whichever server that file names.
     */
    public static void load(String name) {
        try {
            byte[] body = Files.readAllBytes(new File(DATA_DIR, name + ".json").toPath());
            // The data directory goes URL-encoded in the base query parameter, and the file's JSON
            // goes in the body.
            URL url = new URL("http://m.smarthome.example/_load?base=" + URLEncoder.encode(DATA_DIR.getPath(), "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // With output enabled, HttpURLConnection sends the request as a POST carrying the
            // body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Reading the response code completes the request; any status other than 200 fails the
            // test, naming the data set.
            assertEquals("loading " + name, 200, connection.getResponseCode());
        } catch (IOException e) {
            // Turning connection errors into an AssertionError makes JUnit report a failure with a
            // hint rather than an error.
            throw new AssertionError("the stand-in server is not reachable (see README): " + e, e);
        }
    }

    /** Runs the main looper until done is true: the server's reply has arrived and been handled. */
    public static void waitFor(BooleanSupplier done) {
        // The deadline is ten seconds from the call.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // idle runs every task already due on the main looper, so callbacks posted there by
            // network code run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The condition is checked after every idle, so a reply handled just before the
            // deadline still counts. The 20 ms sleep gives network threads time between idles.
            if (System.currentTimeMillis() > end) {
                fail("no reply from the stand-in server within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
