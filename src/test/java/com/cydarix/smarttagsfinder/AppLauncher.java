package com.cydarix.smarttagsfinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start in its host: launches the manifest's launcher activity, lets the app's own flow
 * run and prints each screen it reaches with its visible texts, until onboarding waits for the
 * user. Run it with: mvn -q test -Dtest=AppLauncher
 */
public class AppLauncher extends AppTestCase {

    @Test
    public void launchApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(intent);
        String shown = print(activity, "");
        long deadline = System.currentTimeMillis() + 30000;
        while (!(activity instanceof OnboardingActivity) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            advance(10);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = launch(next);
                shown = "";
            }
            shown = print(activity, shown);
        }
        // Lets onboarding lay out its first page, then shows it as the user sees it.
        advance(1000);
        print(activity, shown);
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return start(type, intent);
    }

    /** Prints the screen when its visible texts differ from the ones last printed. */
    private static String print(Activity activity, String shown) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        String now = activity.getClass().getSimpleName() + ": " + String.join(" | ", texts);
        if (!now.equals(shown)) {
            System.out.println(now);
        }
        return now;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
