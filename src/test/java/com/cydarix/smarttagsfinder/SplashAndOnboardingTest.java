/*
 * Tests the launch path: LoadingActivity is the manifest launcher, its progress ends in
 * OnboardingActivity, and back is ignored while loading. It also tests the three onboarding pages,
 * with their dots, counter and button text, leading to MainActivity. Every test relies on the
 * paused clock from AppTestCase and moves it forward explicitly.
 */
package com.cydarix.smarttagsfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SplashAndOnboardingTest extends AppTestCase {

    private LoadingActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Ties the test to the manifest, which must declare LoadingActivity as the launcher.
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
        return start(LoadingActivity.class, launch);
    }

    @Test
    public void splashLoadsToOnboardingWithTheTaskCleared() throws InterruptedException {
        LoadingActivity splash = launch();
        Intent next = null;
        // Each step both sleeps for 10 ms and advances the paused clock by 10 ms, giving the
        // splash up to about ten seconds on either clock to start the next activity.
        for (int i = 0; i < 1000 && next == null; i++) {
            Thread.sleep(10);
            advance(10);
            next = shadowOf(splash).getNextStartedActivity();
        }

        assertEquals("Loading 100%", text(splash, R.id.progressText));
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly these, so that onboarding starts a fresh task and the splash
        // cannot be returned to.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backIsIgnoredWhileLoading() {
        LoadingActivity splash = launch();
        assertEquals("Loading 0%", text(splash, R.id.progressText));

        // Pressing back at 0% must leave the splash running.
        splash.onBackPressed();

        assertFalse(splash.isFinishing());
    }

    @Test
    public void onboardingPagesOnToGetStarted() {
        OnboardingActivity onboarding = start(OnboardingActivity.class, null);
        // One second lets the first page and its dots lay out before they are read.
        advance(1000);
        LinearLayout dots = onboarding.findViewById(R.id.dotsIndicator);
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.dot_active, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals("1 / 3", text(onboarding, R.id.pageCounter));
        assertEquals("Smart Tag Connection", text(onboarding, R.id.titleText));

        // Next moves to page 2: dot 0 switches to inactive and dot 1 becomes active.
        onboarding.findViewById(R.id.nextButton).performClick();
        advance(1000);
        assertEquals("2 / 3", text(onboarding, R.id.pageCounter));
        assertEquals(R.drawable.dot_inactive, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.dot_active, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

        onboarding.findViewById(R.id.nextButton).performClick();
        advance(1000);
        assertEquals("3 / 3", text(onboarding, R.id.pageCounter));
        assertEquals("Get Started", text(onboarding, R.id.nextButton));

        // On the last page the same button opens MainActivity and finishes onboarding.
        onboarding.findViewById(R.id.nextButton).performClick();
        startNext(onboarding, MainActivity.class);
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void skipOnTheFirstPageOpensHome() {
        OnboardingActivity onboarding = start(OnboardingActivity.class, null);
        advance(1000);

        // Skip on page 1 jumps straight to home and also finishes onboarding.
        onboarding.findViewById(R.id.skipButton).performClick();

        startNext(onboarding, MainActivity.class);
        assertTrue(onboarding.isFinishing());
    }
}
