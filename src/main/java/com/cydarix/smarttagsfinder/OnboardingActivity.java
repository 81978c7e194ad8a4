/*
 * Runs a three-page intro carousel, then opens MainActivity, first showing a full-screen
 * interstitial ad if one has loaded. onCreate finds the views, fills the fixed page list, wires
 * the pager and buttons, and starts loading the ad while the user reads the pages. A page-change
 * callback keeps currentPage, the dots, the "n / total" counter and the button label in step. The
 * Next and Skip buttons both end in finishOnboarding. The ad callbacks share interstitialAd and
 * isAdLoaded with finishOnboarding, and the dismiss and failed-to-show paths both call
 * startMainActivity, so the user reaches the main screen whether or not the ad appears.
 */
package com.cydarix.smarttagsfinder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

public class OnboardingActivity extends AppCompatActivity {
    private static final String TAG = "OnboardingActivity";
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private ViewPager2 viewPager;
    private LinearLayout dotsIndicator;
    private Button nextButton;
    private TextView skipButton;
    private TextView pageCounter;
    private OnboardingAdapter adapter;
    private List<OnboardingItem> onboardingItems;
    /**
     * Index of the visible page, changed only by the page-change callback; it starts at 0 to match
     * the pager's first page, so the counter and the Next logic are right before any swipe.
     */
    private int currentPage = 0;

    private InterstitialAd interstitialAd;
    /**
     * Set true only in onAdLoaded, and cleared when the ad fails to load, is dismissed or fails to
     * show; finishOnboarding checks it together with interstitialAd being non-null.
     */
    private boolean isAdLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        // Initialize AdMob
        initializeAdMob();

        // Order matters: the views must exist before the pager and listeners use them, and the
        // item list must be filled before setupViewPager builds the adapter, dots and counter from
        // its size.
        initViews();
        setupOnboardingItems();
        setupViewPager();
        setupClickListeners();

        // Load interstitial ad
        loadInterstitialAd();
    }

    /**
     * The listener only logs, so nothing waits for initialization to complete and ad loading
     * starts right after.
     */
    private void initializeAdMob() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "AdMob initialization complete");
            }
        });
    }

    /**
     * Loading is asynchronous, so the callback may fire after the user has already finished; in
     * that case finishOnboarding has already gone straight to MainActivity.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, INTERSTITIAL_AD_UNIT_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        Log.d(TAG, "Interstitial ad loaded successfully");
                        interstitialAd = ad;
                        isAdLoaded = true;
                        // Callbacks are attached as soon as the ad arrives, so every later show()
                        // can route the user onward when the ad closes or fails.
                        setupInterstitialAdCallbacks();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e(TAG, "Failed to load interstitial ad: " + loadAdError.getMessage());
                        interstitialAd = null;
                        isAdLoaded = false;
                    }
                });
    }

    private void setupInterstitialAdCallbacks() {
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    Log.d(TAG, "Interstitial ad clicked");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Dismissal is the normal way out once the ad is showing, so navigation
                    // happens here rather than right after show().
                    Log.d(TAG, "Interstitial ad dismissed");
                    interstitialAd = null;
                    isAdLoaded = false;

                    // Navigate to MainActivity after ad is dismissed
                    startMainActivity();

                    // Preload next ad
                    loadInterstitialAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // finishOnboarding does not navigate when it calls show(), so without this
                    // call the user would stay on onboarding after a failed show.
                    Log.e(TAG, "Failed to show interstitial ad: " + adError.getMessage());
                    interstitialAd = null;
                    isAdLoaded = false;

                    // Navigate to MainActivity if ad fails to show
                    startMainActivity();
                }

                @Override
                public void onAdImpression() {
                    Log.d(TAG, "Interstitial ad impression recorded");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d(TAG, "Interstitial ad showed full screen content");
                }
            });
        }
    }

    private void initViews() {
        viewPager = findViewById(R.id.viewPager);
        dotsIndicator = findViewById(R.id.dotsIndicator);
        nextButton = findViewById(R.id.nextButton);
        skipButton = findViewById(R.id.skipButton);
        pageCounter = findViewById(R.id.pageCounter);
    }

    private void setupOnboardingItems() {
        onboardingItems = new ArrayList<>();
        onboardingItems.add(new OnboardingItem("Smart Tag Connection",
                "Connect and manage your smart tags effortlessly with Bluetooth technology"));
        onboardingItems.add(new OnboardingItem("Easy Scanning",
                "Scan any smart tag instantly and access all connected features"));
        onboardingItems.add(new OnboardingItem("Full Control",
                "Manage all your smart tags from one convenient dashboard"));
    }

    private void setupViewPager() {
        // The adapter is given the same list, so the page count, the dots and the counter all come
        // from one size.
        adapter = new OnboardingAdapter(onboardingItems);
        viewPager.setAdapter(adapter);

        setupDotsIndicator();
        updatePageCounter();

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // currentPage must be set before the helpers run, because updatePageCounter and
                // updateButtonText read the field, not the position argument.
                currentPage = position;
                updateDotsIndicator(position);
                updatePageCounter();
                updateButtonText();
            }
        });
    }

    /**
     * Builds one 8dp dot per page with 4dp side margins, and only the first dot starts active to
     * match page 0. Removing existing views first keeps a repeat call from adding duplicate dots.
     */
    private void setupDotsIndicator() {
        dotsIndicator.removeAllViews();

        for (int i = 0; i < onboardingItems.size(); i++) {
            View dot = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    dpToPx(8), dpToPx(8)
            );
            params.setMargins(dpToPx(4), 0, dpToPx(4), 0);
            dot.setLayoutParams(params);

            if (i == 0) {
                dot.setBackgroundResource(R.drawable.dot_active);
            } else {
                dot.setBackgroundResource(R.drawable.dot_inactive);
            }

            dotsIndicator.addView(dot);
        }
    }

    /**
     * Relies on the container holding exactly one dot per page, in page order, as built by
     * setupDotsIndicator.
     */
    private void updateDotsIndicator(int position) {
        for (int i = 0; i < dotsIndicator.getChildCount(); i++) {
            View dot = dotsIndicator.getChildAt(i);
            if (i == position) {
                dot.setBackgroundResource(R.drawable.dot_active);
            } else {
                dot.setBackgroundResource(R.drawable.dot_inactive);
            }
        }
    }

    private void updatePageCounter() {
        // Shows a 1-based page number: currentPage 1 with three items gives "2 / 3".
        pageCounter.setText((currentPage + 1) + " / " + onboardingItems.size());
    }

    private void updateButtonText() {
        // The last index is size - 1 (2 for three items); there the label changes so the user
        // knows the next tap ends onboarding.
        if (currentPage == onboardingItems.size() - 1) {
            nextButton.setText("Get Started");
        } else {
            nextButton.setText("Next");
        }
    }

    private void setupClickListeners() {
        nextButton.setOnClickListener(view -> {
            // On earlier pages, setCurrentItem triggers onPageSelected, which updates currentPage
            // and the UI; on the last page, onboarding ends instead.
            if (currentPage == onboardingItems.size() - 1) {
                // Last page - finish onboarding and show ad
                finishOnboarding();
            } else {
                // Go to next page
                viewPager.setCurrentItem(currentPage + 1);
            }
        });

        skipButton.setOnClickListener(view -> {
            // Skip to the end and show ad
            finishOnboarding();
        });
    }

    /**
     * When an ad is shown, navigation waits for the ad callbacks; otherwise it happens at once.
     */
    private void finishOnboarding() {
        // Show interstitial ad if loaded
        if (isAdLoaded && interstitialAd != null) {
            Log.d(TAG, "Showing interstitial ad");
            interstitialAd.show(this);
        } else {
            // Ad not ready, proceed to MainActivity
            Log.d(TAG, "Interstitial ad not ready, proceeding to MainActivity");
            startMainActivity();
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(OnboardingActivity.this, MainActivity.class);
        startActivity(intent);
        // finish() removes onboarding from the back stack, so pressing Back in MainActivity does
        // not return here.
        finish();
    }

    private int dpToPx(int dp) {
        // Scales dp by the screen density and truncates: 8dp at density 2.75 gives 22px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clean up the interstitial ad
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }
}
