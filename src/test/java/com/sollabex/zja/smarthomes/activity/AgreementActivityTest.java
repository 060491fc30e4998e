/*
 * Opens AgreementActivity with no extras through setup, then checks that the body and title show
 * the agreement strings and that the back text finishes the activity.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    @Test
    public void showsTheAgreementAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreementActivity.class);
        ActivityController<AgreementActivity> controller =
                Robolectric.buildActivity(AgreementActivity.class, intent).setup();
        AgreementActivity activity = controller.get();

        TextView text = activity.findViewById(R.id.tv_text);
        // Both sides come from string resources, so the check does not depend on the wording.
        assertEquals(activity.getString(R.string.agreement_text), text.getText().toString());
        assertEquals(activity.getString(R.string.agreement),
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        activity.findViewById(R.id.tv_back).performClick();
        // isFinishing is true once finish has been called, even though the controller never
        // destroys the activity.
        assertTrue(activity.isFinishing());
    }
}
