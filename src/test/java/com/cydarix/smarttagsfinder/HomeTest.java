/*
 * Tests the home screen: its fixed stats, the hidden ad card, the scan card opening
 * TagAnimationActivity, the rate-us store link with its web fallback, and the manual-entry bottom
 * sheet. Each test starts MainActivity with no intent and then moves the paused clock forward
 * before checking anything.
 */
package com.cydarix.smarttagsfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestCase {

    private MainActivity home() {
        MainActivity home = start(MainActivity.class, null);
        // Runs posted work for 100 ms so that the views hold their final values before the
        // assertions read them.
        advance(100);
        return home;
    }

    @Test
    public void homeShowsStatsHidesTheAdCardAndOpensScanAndStore() {
        MainActivity home = home();
        assertEquals("12", text(home, R.id.connectedTagsCount));
        assertEquals("24", text(home, R.id.activeSessionsCount));
        assertEquals(View.GONE, home.findViewById(R.id.nativeAdCard).getVisibility());

        // startNext asserts that the activity started last is TagAnimationActivity, which ties
        // this card to the scan screen.
        home.findViewById(R.id.scanTagsCard).performClick();
        startNext(home, TagAnimationActivity.class);

        home.findViewById(R.id.rateUsCard).performClick();
        // Robolectric accepts the market intent without a handler unless activity checking is
        // switched on, so this branch expects the market link.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.cydarix.smarttagsfinder", store.getDataString());
    }

    @Test
    public void rateUsFallsBackToTheWebStorePage() {
        MainActivity home = home();
        // With checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, which forces MainActivity onto its fallback path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.cydarix.smarttagsfinder"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web store URL gets a resolver, so the started activity can only be the
        // fallback.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, browser);

        home.findViewById(R.id.rateUsCard).performClick();

        // The intents are compared by data URI only, because the started intent is a different
        // object from the one registered.
        assertEquals(web.getData(), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void manualEntrySheetClosesAndGotItThanks() {
        MainActivity home = home();

        home.findViewById(R.id.manualEntryCard).performClick();
        // The bottom sheet is a dialog, so the latest dialog is the sheet that the card just
        // opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        sheet.findViewById(R.id.buttonCloseManual).performClick();
        assertFalse(sheet.isShowing());

        // Reopening creates a new sheet, which is fetched again as the latest dialog.
        home.findViewById(R.id.manualEntryCard).performClick();
        sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.buttonSubmit).performClick();
        // Submit both thanks the user with a toast and closes the sheet.
        assertEquals("Got it! Enjoy tracking.", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
    }
}
