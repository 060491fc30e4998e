/*
 * Checks the help screen. On create, its web view loads the FAQ page, and its WebViewClient keeps
 * links inside the same view. The title shows the question string, and the feedback label starts
 * the feedback screen.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void loadsTheFaqAndItsLinkOpensFeedback() {
        // Only create has run at this point, so the URL checked next must have been loaded during
        // onCreate.
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).create();
        HelpActivity activity = controller.get();
        WebView web = activity.findViewById(R.id.wv_web);
        assertEquals("http://m.vendor.example/wx/faq", shadowOf(web).getLastLoadedUrl());
        controller.start().resume().visible();
        // a link in the page opens in the same view
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.vendor.example/wx/faq2"));
        assertEquals("http://m.vendor.example/wx/faq2", shadowOf(web).getLastLoadedUrl());

        assertEquals(activity.getString(R.string.question),
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // tv_set carries the feedback label; the start it triggers is recorded on the activity's
        // shadow.
        TextView link = activity.findViewById(R.id.tv_set);
        assertEquals(activity.getString(R.string.feed_back), link.getText().toString());
        link.performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
