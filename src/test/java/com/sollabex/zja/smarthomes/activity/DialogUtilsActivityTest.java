/*
 * Checks the message dialog screen. An installation message with a file result starts the package
 * installer view for that file and closes. The download-finished question posts the pressed button
 * as a MsgEvent. Other messages show a single button with a progress bar. The test object
 * subscribes to EventBus itself and collects each event as message and tag.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.event.MsgEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsActivityTest extends AccountTestBase {

    /**
     * Each event is kept as "msg/tag", so the string form of the list shows the order of the
     * answers.
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * Called only while the test is registered with EventBus.
     */
    @Subscribe
    public void onMsg(MsgEvent event) {
        answers.add(event.getMsg() + "/" + event.getTag());
    }

    @Test
    public void theInstallMessageInstallsTheApk() {
        // The file is never created; only its path travels in the "result" extra.
        File apk = new File(app().getCacheDir(), "new.apk");
        Intent intent = new Intent(app(), DialogUtilsActivity.class)
                .putExtra("message", app().getString(R.string.installation)).putExtra("result", apk);
        DialogUtilsActivity dialog = start(DialogUtilsActivity.class, intent);
        assertEquals(app().getString(R.string.installation), ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        click(dialog, R.id.dialog_ensure);
        // The installer start is a VIEW intent for the file's URI with the Android package MIME
        // type, and the dialog must finish afterwards.
        Intent install = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void theAskMessagePostsTheAnswerAndOthersShowOneButton() {
        // Unregistering in finally keeps a failed assertion from leaving this object subscribed.
        EventBus.getDefault().register(this);
        try {
            DialogUtilsActivity ask = start(DialogUtilsActivity.class, "message", "新版本已下载，是否立即安装？");
            click(ask, R.id.dialog_ensure);
            // A second dialog with the same question, answered with the other button, posts
            // "cancel" under the same tag.
            click(start(DialogUtilsActivity.class, "message", "新版本已下载，是否立即安装？"), R.id.dialog_ensure2);
            assertEquals("[ensure/installApk, cancel/installApk]", answers.toString());
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // The upgrade-start message shows no second button and a visible progress bar.
        DialogUtilsActivity note = start(DialogUtilsActivity.class, "message", app().getString(R.string.device_start_ungrade));
        assertEquals(View.GONE, note.findViewById(R.id.dialog_ensure2).getVisibility());
        assertEquals(View.VISIBLE, note.findViewById(R.id.pb_progress).getVisibility());
    }
}
