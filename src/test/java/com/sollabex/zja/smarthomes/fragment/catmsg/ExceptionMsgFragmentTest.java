/*
 * Mounts ExceptionMsgFragment in a bare FragmentActivity and checks that the first child of its
 * root view is a TextView showing the empty-list text.
 */
package com.sollabex.zja.smarthomes.fragment.catmsg;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExceptionMsgFragmentTest {

    @Test
    public void opensWithItsLayout() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExceptionMsgFragment fragment = new ExceptionMsgFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The casts require a ViewGroup root whose child 0 is a TextView; any other layout shape
        // fails here with a ClassCastException.
        TextView empty = (TextView) ((android.view.ViewGroup) fragment.getView()).getChildAt(0);
        assertEquals("暂无消息", empty.getText().toString());
    }
}
