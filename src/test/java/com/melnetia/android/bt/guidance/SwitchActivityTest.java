/*
 * Covers the guide screen: the connection screen is expected to launch SwitchActivity on its first
 * start only, and the guide's ViewFlipper pages on a click while a row of indicator dots follows
 * the page. The captured guide Intent is reused to build the activity, so it gets the same extras
 * the connection screen sent.
 */
package com.melnetia.android.bt.guidance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.melnetia.android.bt.R;
import com.melnetia.android.bt.mainbt.HDMI_Connection_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwitchActivityTest {
    @Test
    public void guideOpensOnTheFirstStartOnlyPagesAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(HDMI_Connection_Activity.class).setup();
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(SwitchActivity.class.getName(), guide.getComponent().getClassName());
        Robolectric.buildActivity(HDMI_Connection_Activity.class).setup();
        // The guide Intent was already taken from the queue, so null here means the second start
        // launched nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        SwitchActivity activity = Robolectric.buildActivity(SwitchActivity.class, guide).setup().get();
        ViewFlipper pages = activity.findViewById(R.id.switchLayoutID);
        LinearLayout dots = activity.findViewById(R.id.linerLayoutID);
        assertEquals(0, pages.getDisplayedChild());
        assertDots(dots, 0);
        pages.performClick();
        assertEquals(1, pages.getDisplayedChild());
        assertDots(dots, 1);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.bt_enter).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Checks each dot by the resource its drawable was created from: doc_1 for the current page
     * and doc_0 for every other, so with current 1 dot 1 must be doc_1 and dots 0, 2 and onward
     * doc_0.
     */
    static void assertDots(LinearLayout dots, int current) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            ImageView dot = (ImageView) dots.getChildAt(i);
            assertEquals(i == current ? R.drawable.doc_1 : R.drawable.doc_0,
                    shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
    }
}
