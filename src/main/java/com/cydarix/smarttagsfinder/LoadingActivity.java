/*
 * Runs a splash screen that first tries to show a full-screen app-open ad, then plays a simulated
 * progress count, then moves on to onboarding. The ad is requested only after the ads SDK reports
 * it is initialized. In the immediate-show path, loading, failing to load, dismissal and failing
 * to show all end in startLoadingAnimation. That method counts from 0 to 100 on a background
 * thread, posts each step to the main thread, and after a short delay opens OnboardingActivity and
 * finishes. Boolean flags shared by the SDK callbacks, the worker thread and the lifecycle methods
 * stop these steps from running after destruction or while an ad covers the screen.
 */
package com.cydarix.smarttagsfinder;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class LoadingActivity extends AppCompatActivity {
    private static final String TAG = "LoadingActivity";

    private static final String APP_OPEN_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Chooses the argument passed to loadAppOpenAd. True shows the ad as soon as it loads and
     * starts the progress count afterwards. False loads it in the background and shows it only if
     * it arrives after the count has finished.
     */
    private static final boolean SHOW_AD_AT_BEGINNING = true;

    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Percentage from 0 to 100, written by the worker thread in startLoadingAnimation and read by
     * the runnables it posts to the main thread.
     */
    private int progressStatus = 0;
    private Handler handler;

    /**
     * Set only in onDestroy. The SDK callbacks, the posted runnables and the worker loop all check
     * it, so no UI work or navigation happens after the screen is gone.
     */
    private boolean isActivityDestroyed = false;
    /**
     * Set by the worker thread once the count stops. It gates the background-load branches in
     * loadAppOpenAd and decides whether onBackPressed lets back through.
     */
    private boolean isLoadingComplete = false;
    /**
     * isLoadingAd blocks a second request while one is pending. isShowingAd is true only between
     * the SDK's showed callback and its dismissed or failed callback. shouldShowAd is cleared once
     * showAppOpenAd passes its guard, so the background-load branch will not show the ad again.
     */
    private boolean isLoadingAd = false;
    private boolean isShowingAd = false;
    private boolean shouldShowAd = true;

    private AppOpenAd appOpenAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The ad flow starts only from this callback, not directly in onCreate. initViews below
        // throws if either progress view is missing from the layout.
        MobileAds.initialize(this, initializationStatus -> {
            Log.d(TAG, "AdMob initialized");
            startAppFlow();
        });

        initViews();
    }

    private void startAppFlow() {
        if (SHOW_AD_AT_BEGINNING) {
            // Load + Show Ad immediately
            loadAppOpenAd(true);
        } else {
            // Load ad in background
            loadAppOpenAd(false);
        }
    }

    private void initViews() {
        progressBar = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.progressText);

        // The posted progress updates only null-check these views and would silently do nothing,
        // so throwing here makes a layout mismatch fail at startup instead.
        if (progressBar == null) {
            throw new RuntimeException("ProgressBar with id 'progressBar' not found in layout");
        }
        if (progressText == null) {
            throw new RuntimeException("TextView with id 'progressText' not found in layout");
        }

        progressBar.setProgress(0);
        progressText.setText("Loading 0%");
    }

    // Parameter controls when the loaded ad is shown
    private void loadAppOpenAd(boolean showImmediately) {
        // Returns without doing anything if a request is pending, an ad is on screen or the
        // activity is gone. No load callback fires in those cases, so the flow does not advance
        // from this call.
        if (isLoadingAd || isShowingAd || isActivityDestroyed) {
            return;
        }

        isLoadingAd = true;
        AdRequest adRequest = new AdRequest.Builder().build();

        AppOpenAd.load(
                this,
                APP_OPEN_AD_UNIT_ID,
                adRequest,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        Log.d(TAG, "App open ad loaded");
                        appOpenAd = ad;
                        isLoadingAd = false;

                        // showImmediately is captured from the enclosing call. True shows the ad
                        // now. False shows it only if the count has already finished and no ad has
                        // been shown yet; otherwise the ad stays stored in appOpenAd.
                        if (!isActivityDestroyed) {
                            if (showImmediately) {
                                // Show immediately
                                showAppOpenAd();
                            } else {
                                // Only show after loading is complete
                                if (isLoadingComplete && shouldShowAd) {
                                    showAppOpenAd();
                                }
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e(TAG, "App open ad failed to load: " + loadAdError.getMessage());
                        isLoadingAd = false;
                        appOpenAd = null;

                        // In the immediate path a failed load starts the progress count at once,
                        // so the splash still advances. In the background path the app moves on
                        // only if the count has already finished.
                        if (!isActivityDestroyed) {
                            if (showImmediately) {
                                // If ad fails, go directly to loading animation
                                startLoadingAnimation();
                            } else {
                                // If loading is complete, directly navigate
                                if (isLoadingComplete) {
                                    navigateToOnboarding();
                                }
                            }
                        }
                    }
                }
        );
    }

    private void showAppOpenAd() {
        // Every reason the ad cannot be shown falls through to the progress count, so the splash
        // advances instead of waiting on an ad that will not appear.
        if (appOpenAd == null || isShowingAd || isActivityDestroyed || isFinishing()) {
            startLoadingAnimation();
            return;
        }

        Log.d(TAG, "Showing app open ad");

        // Prevent the ad from being shown again
        shouldShowAd = false;

        // The callback is set before show() so that dismissal and show failures are reported. Both
        // clear the stored ad and resume with the progress count.
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d(TAG, "App open ad dismissed");
                appOpenAd = null;
                isShowingAd = false;

                if (!isActivityDestroyed && !isFinishing()) {
                    startLoadingAnimation();   // Loading animation start hogi
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(final AdError adError) {
                Log.e(TAG, "App open ad failed to show: " + adError.getMessage());
                appOpenAd = null;
                isShowingAd = false;
                if (!isActivityDestroyed && !isFinishing()) {
                    startLoadingAnimation();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(TAG, "App open ad showed full screen content");
                // Raised here rather than when show() is called, so it covers only the time the ad
                // is actually on screen. navigateToOnboarding and onBackPressed both check it.
                isShowingAd = true;
            }

            @Override
            public void onAdClicked() {
                Log.d(TAG, "App open ad clicked");
            }

            @Override
            public void onAdImpression() {
                Log.d(TAG, "App open ad impression recorded");
            }
        });

        if (!isActivityDestroyed && !isFinishing()) {
            appOpenAd.show(this);
        }
    }

    private void startLoadingAnimation() {
        if (isActivityDestroyed) {
            return;
        }

        Log.d(TAG, "Starting loading animation");

        // A main-looper handler lets the worker thread hand view updates and the final navigation
        // back to the UI thread. onDestroy clears its queue.
        handler = new Handler(Looper.getMainLooper());

        new Thread(() -> {
            // Each pass adds 1 and sleeps 50 ms. Starting from 0, the count reaches 100 after 100
            // passes, about 5 seconds, and the 500 ms delay below follows before navigation.
            while (progressStatus < 100 && !isActivityDestroyed) {
                progressStatus++;
                if (!isActivityDestroyed) {
                    // The posted runnable reads progressStatus when it runs, not when it was
                    // posted, so the value it shows can be ahead of the step that posted it.
                    handler.post(() -> {
                        if (!isActivityDestroyed) {
                            if (progressBar != null && progressText != null) {
                                progressBar.setProgress(progressStatus);
                                progressText.setText("Loading " + progressStatus + "%");
                            }
                        }
                    });
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }

            // Reached after a full count, an interrupt or destruction, so the flag means the count
            // stopped, not that it reached 100.
            isLoadingComplete = true;

            if (!isActivityDestroyed) {
                handler.postDelayed(() -> {
                    if (!isActivityDestroyed && !isFinishing()) {
                        handleLoadingComplete();
                    }
                }, 500);
            }
        }).start();

        addLogoAnimation();
    }

    private void handleLoadingComplete() {
        Log.d(TAG, "Loading complete");
        navigateToOnboarding();
    }

    private void navigateToOnboarding() {
        // Refuses while an ad is on screen or the activity is finishing. After the first
        // successful call, finish() makes any later call return here.
        if (isShowingAd || isActivityDestroyed || isFinishing()) {
            Log.d(TAG, "Cannot navigate - showing ad or activity destroyed");
            return;
        }

        Log.d(TAG, "Navigating to onboarding");

        try {
            Intent intent = new Intent(LoadingActivity.this, OnboardingActivity.class);
            // NEW_TASK with CLEAR_TASK drops this activity and everything beneath it from the
            // task, so pressing back from onboarding cannot return to the splash.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback navigation
            try {
                Intent intent = new Intent(LoadingActivity.this, OnboardingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void addLogoAnimation() {
        // Add simple scale animation to logo
        try {
            if (findViewById(R.id.logoContainer) != null) {
                // Pulses the logo from normal size to 110% and back every 2 seconds, repeating
                // indefinitely. It is skipped when the layout has no logoContainer.
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(findViewById(R.id.logoContainer), "scaleX", 1.0f, 1.1f, 1.0f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(findViewById(R.id.logoContainer), "scaleY", 1.0f, 1.1f, 1.0f);

                scaleX.setDuration(2000);
                scaleY.setDuration(2000);

                scaleX.setRepeatCount(ObjectAnimator.INFINITE);
                scaleY.setRepeatCount(ObjectAnimator.INFINITE);

                scaleX.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleY.setInterpolator(new AccelerateDecelerateInterpolator());

                scaleX.start();
                scaleY.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityDestroyed = true;

        if (handler != null) {
            // Passing null removes every pending progress update and the delayed navigation, so
            // none of them run against a destroyed activity. The handler is null if the count
            // never started.
            handler.removeCallbacksAndMessages(null);
        }

        if (appOpenAd != null) {
            appOpenAd = null;
        }

        Log.d(TAG, "Activity destroyed");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "Activity paused");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "Activity resumed");
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the progress count is running or an ad is showing. Once the count
        // has stopped it behaves normally.
        if (isLoadingComplete && !isShowingAd) {
            super.onBackPressed();
        }
    }
}
