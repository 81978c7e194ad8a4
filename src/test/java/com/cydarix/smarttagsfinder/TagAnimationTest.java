/*
 * Drives the scan screen under Robolectric on a controlled clock and checks what the user sees at
 * set times: the tag counter, scan time and status text, and that its looping animations move and
 * then freeze once the activity is destroyed. It also checks where each button leads. Each test
 * starts a fresh activity through the AppTestCase helpers, and every check comes after advance()
 * has moved the clock.
 */
package com.cydarix.smarttagsfinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class TagAnimationTest extends AppTestCase {

    @Test
    public void scanCountsFiveTagsThenCompletes() {
        TagAnimationActivity scan = start(TagAnimationActivity.class, null);
        // Any nonzero rotation or offset after 500 ms shows the icon and dot animations have
        // started; exact values are not pinned.
        advance(500);
        assertNotEquals(0f, scan.findViewById(R.id.centerIcon).getRotation());
        assertNotEquals(0f, scan.findViewById(R.id.scanDot1).getTranslationX());

        advance(500);
        // At 1000 ms one tag is counted. The time label grows by 0.5 s per counted tag, not with
        // elapsed time: 1 tag gives "0.5s", and 5 tags at 5000 ms give "2.5s".
        assertEquals("1", text(scan, R.id.tagsFoundCount));
        assertEquals("0.5s", text(scan, R.id.scanTimeText));
        assertEquals("Found 1 tag...", text(scan, R.id.progressText));

        advance(4000);
        assertEquals("5", text(scan, R.id.tagsFoundCount));
        assertEquals("2.5s", text(scan, R.id.scanTimeText));
        assertEquals("Scan complete!", text(scan, R.id.progressText));

        // A further second only changes the status wording, from "Scan complete!" to "Scan
        // Complete!"; the count stays at 5.
        advance(1000);
        assertEquals("5", text(scan, R.id.tagsFoundCount));
        assertEquals("Scan Complete!", text(scan, R.id.progressText));
    }

    @Test
    public void leavingTheScreenStopsItsEndlessAnimations() {
        // Built directly so the test holds the controller and can drive pause, stop and destroy
        // itself.
        ActivityController<TagAnimationActivity> controller = Robolectric.buildActivity(TagAnimationActivity.class).setup();
        View ring = controller.get().findViewById(R.id.pulseRing1);
        View icon = controller.get().findViewById(R.id.centerIcon);
        View dot = controller.get().findViewById(R.id.scanDot1);
        advance(500);
        controller.pause().stop().destroy();
        // The snapshot is taken after destroy, and the zero-delta comparison below fails if any of
        // the three animations keeps running.
        float[] before = {ring.getScaleX(), icon.getRotation(), dot.getTranslationX()};

        advance(500);
        assertArrayEquals(before, new float[]{ring.getScaleX(), icon.getRotation(), dot.getTranslationX()}, 0f);
    }

    @Test
    public void goToListOpensTheTagListAndBackGoesHome() {
        TagAnimationActivity scan = start(TagAnimationActivity.class, null);
        scan.findViewById(R.id.buttonGoList).performClick();
        // The click's effect is only checked after 300 ms, so the navigation may be delayed up to
        // then.
        advance(300);
        startNext(scan, SmartTagsActivity.class);
        assertTrue(scan.isFinishing());

        TagAnimationActivity again = start(TagAnimationActivity.class, null);
        again.getOnBackPressedDispatcher().onBackPressed();
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Comparing the whole flag set means back must set exactly these two flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
        assertTrue(again.isFinishing());
    }

    @Test
    public void exitSheetCancelsOrClosesTheTask() {
        TagAnimationActivity scan = start(TagAnimationActivity.class, null);
        scan.findViewById(R.id.buttonExit).performClick();
        advance(300);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // With the ads stub every native load ends in no fill, so nothing is ever added to the
        // container.
        assertEquals(0, ((FrameLayout) sheet.findViewById(R.id.adContainer)).getChildCount());

        scan.findViewById(R.id.buttonExit).performClick();
        advance(300);
        // A second tap while the sheet is up must reuse it, not open another dialog.
        assertSame(sheet, ShadowDialog.getLatestDialog());

        sheet.findViewById(R.id.buttonCancelExit).performClick();
        advance(100);
        assertFalse(sheet.isShowing());
        // Cancel closes the sheet but leaves the scan open.
        assertFalse(scan.isFinishing());

        scan.findViewById(R.id.buttonExit).performClick();
        advance(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirmExit).performClick();
        assertTrue(scan.isFinishing());
    }
}
