/*
 * Runs an animated scanning screen: pulsing rings, a rotating icon and three orbiting dots loop
 * endlessly while a once-per-second handler tick counts tags from zero to five and then marks the
 * scan complete, after which the user either opens the tag list or confirms exit in a bottom sheet
 * that may carry a preloaded native ad. The count is driven only by the timer, not by any
 * detection in this class. onCreate must call initViews first, because it creates the main-thread
 * handler that simulateScanning posts to. Every endless animator is collected in one list and the
 * tick chain lives on that handler, so onDestroy can cancel both, while onPause and onResume stop
 * and restart the chain through the isScanning flag.
 */
package com.cydarix.smarttagsfinder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagAnimationActivity extends AppCompatActivity {

    // UI Elements
    private View pulseRing1, pulseRing2, pulseRing3;
    private ImageView centerIcon;
    private ImageView scanDot1, scanDot2, scanDot3;
    private TextView tagsFoundCount, scanTimeText, progressText;
    private MaterialButton buttonGoToList, buttonExit;

    // Animation control
    private Handler handler;
    /**
     * Counts completed ticks from 0 up to 5 and is never reset, so once it reaches 5 onResume no
     * longer restarts the scan.
     */
    private int tagsFound = 0;
    /**
     * Seconds shown on screen; grows by 0.5 on each one-second tick, so it reads 2.5s when the
     * fifth tag is counted.
     */
    private float scanTime = 0;
    /**
     * Gates each tick, because a tick that finds it false posts no follow-up. It is cleared on
     * pause, destroy and completion, and set again by onResume only while fewer than five tags are
     * counted.
     */
    private boolean isScanning = true;
    /**
     * Keeps startAnimations from running twice, so a second call never stacks another set of
     * endless animators on the same views.
     */
    private boolean animationsStarted = false;
    // The endless animators, cancelled in onDestroy
    private final List<Animator> animators = new ArrayList<>();

    // Native Ad
    private NativeAd nativeAd;
    /**
     * Holds the exit sheet only while it exists; the dismiss listener sets it back to null, which
     * lets showExitBottomSheet build a fresh one next time.
     */
    private BottomSheetDialog exitBottomSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_animation);

        // Hide action bar if exists
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Starts SDK initialization before loadNativeAd requests an ad; the completion callback is
        // empty, so nothing waits on it.
        MobileAds.initialize(this, initializationStatus -> {});

        initViews();
        startAnimations();
        simulateScanning();
        setupClickListeners();
        handleBackPress();
        loadNativeAd();
    }

    private void initViews() {
        pulseRing1 = findViewById(R.id.pulseRing1);
        pulseRing2 = findViewById(R.id.pulseRing2);
        pulseRing3 = findViewById(R.id.pulseRing3);
        centerIcon = findViewById(R.id.centerIcon);
        scanDot1 = findViewById(R.id.scanDot1);
        scanDot2 = findViewById(R.id.scanDot2);
        scanDot3 = findViewById(R.id.scanDot3);
        tagsFoundCount = findViewById(R.id.tagsFoundCount);
        scanTimeText = findViewById(R.id.scanTimeText);
        progressText = findViewById(R.id.progressText);
        buttonGoToList = findViewById(R.id.buttonGoList);
        buttonExit = findViewById(R.id.buttonExit);

        // Tied to the main looper so the scan ticks can update views directly; it must exist
        // before simulateScanning and onResume use it.
        handler = new Handler(Looper.getMainLooper());
    }

    private void startAnimations() {
        // Each view is null-checked separately, so a layout lacking one of them still animates the
        // rest.
        if (!animationsStarted) {
            animationsStarted = true;

            // Start pulse animations
            if (pulseRing1 != null) {
                // The three rings share scale and duration but start 0, 300 and 600 ms apart; the
                // start delay only holds back the first cycle, and because every cycle lasts 2000
                // ms the stagger stays in place on later repeats.
                startPulseAnimation(pulseRing1, 1.3f, 2000, 0);
            }
            if (pulseRing2 != null) {
                startPulseAnimation(pulseRing2, 1.3f, 2000, 300);
            }
            if (pulseRing3 != null) {
                startPulseAnimation(pulseRing3, 1.3f, 2000, 600);
            }

            // Start rotation animation
            if (centerIcon != null) {
                startRotationAnimation(centerIcon);
            }

            // Start scanning dots
            if (scanDot1 != null) {
                // Offsets of 0, 120 and 240 degrees space the three dots evenly around the same
                // orbit.
                startCircularMotion(scanDot1, 0);
            }
            if (scanDot2 != null) {
                startCircularMotion(scanDot2, 120);
            }
            if (scanDot3 != null) {
                startCircularMotion(scanDot3, 240);
            }
        }
    }

    /**
     * Grows the view from 1 to scale while fading alpha from 0.4 to 0, so each ring expands and
     * vanishes, then jumps back to full size at 0.4 alpha on every repeat; all three animators
     * share one duration and delay so they stay in step.
     */
    private void startPulseAnimation(View view, float scale, long duration, long delay) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, scale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, scale);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.4f, 0f);

        scaleX.setDuration(duration);
        scaleY.setDuration(duration);
        alpha.setDuration(duration);

        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        alpha.setRepeatCount(ObjectAnimator.INFINITE);

        scaleX.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleY.setInterpolator(new AccelerateDecelerateInterpolator());
        alpha.setInterpolator(new AccelerateDecelerateInterpolator());

        scaleX.setStartDelay(delay);
        scaleY.setStartDelay(delay);
        alpha.setStartDelay(delay);

        scaleX.start();
        scaleY.start();
        alpha.start();
        // Recorded so onDestroy can cancel them, since INFINITE animators never end on their own.
        Collections.addAll(animators, scaleX, scaleY, alpha);
    }

    private void startRotationAnimation(View view) {
        // One full turn every 3000 ms; the accelerate-decelerate interpolator slows the icon near
        // 0 and 360 degrees, and the restart at 0 looks the same as 360.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        rotation.setDuration(3000);
        rotation.setRepeatCount(ObjectAnimator.INFINITE);
        rotation.setInterpolator(new AccelerateDecelerateInterpolator());
        rotation.start();
        animators.add(rotation);
    }

    private void startCircularMotion(View view, final int startAngle) {
        // Animates a bare angle rather than a view property; the update listener turns it into a
        // point on a circle.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 360f);
        valueAnimator.setDuration(4000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        valueAnimator.addUpdateListener(animation -> {
            // Example: with startAngle 120 and an animated value of 90, angle is 210, giving x ≈
            // -86.6 and y = -50; translations are relative to the dot's laid-out position, and
            // because screen y grows downward the dots travel clockwise.
            float angle = (float) animation.getAnimatedValue() + startAngle;
            float radius = 100f; // pixels

            float x = (float) (Math.cos(Math.toRadians(angle)) * radius);
            float y = (float) (Math.sin(Math.toRadians(angle)) * radius);

            view.setTranslationX(x);
            view.setTranslationY(y);
        });

        valueAnimator.start();
        animators.add(valueAnimator);
    }

    /**
     * Posts a self-rescheduling tick every 1000 ms; each call starts a new chain, so callers must
     * make sure no other chain is still pending.
     */
    private void simulateScanning() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Trace: ticks at 1 s through 5 s raise tagsFound to 1..5 and scanTime to
                // 0.5..2.5; the tick at 6 s falls to the branch below, marks completion and posts
                // nothing further.
                if (isScanning && tagsFound < 5) {
                    // Update tags found count
                    tagsFound++;
                    if (tagsFoundCount != null) {
                        tagsFoundCount.setText(String.valueOf(tagsFound));
                    }

                    // Update scan time
                    scanTime += 0.5f;
                    if (scanTimeText != null) {
                        // String.format uses the default locale, so the decimal separator follows
                        // the device setting.
                        scanTimeText.setText(String.format("%.1fs", scanTime));
                    }

                    // Update progress text
                    if (progressText != null) {
                        // Indexed by the new count, so entry 0 is never shown: tag 1 shows the
                        // second entry and tag 5 the last; the bound check keeps the index within
                        // the six entries.
                        String[] messages = {
                                "Searching...",
                                "Found 1 tag...",
                                "Scanning area...",
                                "Found 3 tags...",
                                "Almost done...",
                                "Scan complete!"
                        };
                        if (tagsFound < messages.length) {
                            progressText.setText(messages[tagsFound]);
                        }
                    }

                    // Continue scanning
                    handler.postDelayed(this, 1000);
                } else if (tagsFound >= 5) {
                    // Scanning complete; a tick that finds the scan paused just lets the chain end
                    isScanning = false;
                    if (progressText != null) {
                        progressText.setText("Scan Complete!");
                        progressText.setTextColor(getColor(android.R.color.holo_green_dark));
                    }
                }
            }
        }, 1000);
    }

    private void setupClickListeners() {
        if (buttonGoToList != null) {
            buttonGoToList.setOnClickListener(v -> {
                // The navigation runs only after the press animation completes, about 200 ms after
                // the tap.
                animateButton(v, () -> {
                    // If starting SmartTagsActivity throws, for example because it is not
                    // declared, this falls back to MainActivity, and if that also fails it just
                    // closes this screen; every path finishes this activity.
                    try {
                        Intent intent = new Intent(TagAnimationActivity.this, SmartTagsActivity.class);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        // If SmartTagsActivity can't be started, go to main or finish
                        try {
                            Intent intent = new Intent(TagAnimationActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } catch (Exception ex) {
                            finish();
                        }
                    }
                });
            });
        }

        if (buttonExit != null) {
            buttonExit.setOnClickListener(v -> {
                animateButton(v, this::showExitBottomSheet);
            });
        }
    }

    private void handleBackPress() {
        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is started and is removed once it is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Go back to the main screen
                Intent intent = new Intent(TagAnimationActivity.this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and closes
                // anything above it instead of stacking a new copy; finish then removes this
                // screen too.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Shrinks the view to 95% over 100 ms, restores it over another 100 ms and only then runs
     * action, so the caller's work starts after the full press feedback.
     */
    private void animateButton(View button, Runnable action) {
        button.animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(100)
                .withEndAction(() -> {
                    button.animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(100)
                            .withEndAction(action)
                            .start();
                })
                .start();
    }

    private void loadNativeAd() {
        String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

        // The lambda parameter shadows the field, hence the explicit TagAnimationActivity.this
        // when storing it.
        AdLoader adLoader = new AdLoader.Builder(this, adUnitId)
                .forNativeAd(nativeAd -> {
                    // An ad that arrives after the screen is gone is released at once.
                    if (isDestroyed()) {
                        nativeAd.destroy();
                        return;
                    }
                    // The ad is only kept here; it appears only if the exit sheet is opened after
                    // it arrives, and onDestroy releases it.
                    TagAnimationActivity.this.nativeAd = nativeAd;
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Ad failed to load; the bottom sheet is shown without an ad
                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void showExitBottomSheet() {
        // Stops a second tap from stacking another sheet while one is visible.
        if (exitBottomSheet != null && exitBottomSheet.isShowing()) {
            return;
        }

        try {
            View bottomSheetView = LayoutInflater.from(this)
                    .inflate(R.layout.bottomsheetexit, null);

            // A new dialog and view are built on each call, so the ad is placed afresh each time
            // the sheet opens.
            exitBottomSheet = new BottomSheetDialog(this);
            exitBottomSheet.setContentView(bottomSheetView);
            exitBottomSheet.setCancelable(true);
            exitBottomSheet.setCanceledOnTouchOutside(true);

            FrameLayout adContainer = bottomSheetView.findViewById(R.id.adContainer);

            // With no ad loaded yet, the container keeps whatever the layout defines.
            if (nativeAd != null && adContainer != null) {
                populateNativeAdView(nativeAd, adContainer);
            }

            Button confirmExit = bottomSheetView.findViewById(R.id.buttonConfirmExit);
            Button cancelExit = bottomSheetView.findViewById(R.id.buttonCancelExit);

            if (confirmExit != null) {
                confirmExit.setOnClickListener(v -> {
                    exitBottomSheet.dismiss();
                    // Closes this activity and all activities below it in the same task.
                    finishAffinity();
                });
            }

            if (cancelExit != null) {
                cancelExit.setOnClickListener(v -> exitBottomSheet.dismiss());
            }

            // Runs on every dismissal, whether by button, back or outside touch, resetting the
            // field so the guard above lets a later call build a new sheet.
            exitBottomSheet.setOnDismissListener(dialog -> {
                exitBottomSheet = null;
            });

            exitBottomSheet.show();
        } catch (Exception e) {
            // If building or showing the sheet throws, the app exits anyway, as if exit had been
            // confirmed.
            e.printStackTrace();
            finishAffinity();
        }
    }

    /**
     * Inflates the ad layout, registers each asset view with NativeAdView, fills the ones the ad
     * provides and then attaches the ad; setNativeAd comes after registration so the SDK knows
     * which views belong to the ad.
     */
    private void populateNativeAdView(NativeAd nativeAd, FrameLayout adContainer) {
        try {
            NativeAdView adView = (NativeAdView) LayoutInflater.from(this)
                    .inflate(R.layout.nativead, null);

            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setMediaView(adView.findViewById(R.id.ad_media));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
            adView.setStarRatingView(adView.findViewById(R.id.ad_star_rating));

            if (adView.getHeadlineView() != null && nativeAd.getHeadline() != null) {
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            }

            // Body, media, advertiser and rating views are hidden when the ad lacks that asset,
            // while call-to-action and icon are only filled and shown, otherwise keeping their
            // layout visibility.
            if (adView.getBodyView() != null && nativeAd.getBody() != null) {
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                adView.getBodyView().setVisibility(View.VISIBLE);
            } else if (adView.getBodyView() != null) {
                adView.getBodyView().setVisibility(View.GONE);
            }

            if (adView.getCallToActionView() != null && nativeAd.getCallToAction() != null) {
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                adView.getCallToActionView().setVisibility(View.VISIBLE);
            }

            if (adView.getIconView() != null && nativeAd.getIcon() != null) {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (adView.getMediaView() != null && nativeAd.getMediaContent() != null) {
                adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
                adView.getMediaView().setVisibility(View.VISIBLE);
            } else if (adView.getMediaView() != null) {
                adView.getMediaView().setVisibility(View.GONE);
            }

            if (adView.getAdvertiserView() != null && nativeAd.getAdvertiser() != null) {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            } else if (adView.getAdvertiserView() != null) {
                adView.getAdvertiserView().setVisibility(View.GONE);
            }

            // The rating bar and its surrounding container are shown or hidden together.
            if (adView.getStarRatingView() != null && nativeAd.getStarRating() != null) {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
                View starsContainer = adView.findViewById(R.id.ad_stars_container);
                if (starsContainer != null) {
                    starsContainer.setVisibility(View.VISIBLE);
                }
            } else if (adView.getStarRatingView() != null) {
                adView.getStarRatingView().setVisibility(View.GONE);
                View starsContainer = adView.findViewById(R.id.ad_stars_container);
                if (starsContainer != null) {
                    starsContainer.setVisibility(View.GONE);
                }
            }

            adView.setNativeAd(nativeAd);

            // The container is cleared only after the ad view is fully built, so an exception
            // earlier leaves it unchanged.
            adContainer.removeAllViews();
            adContainer.addView(adView);

        } catch (Exception e) {
            // Any failure here is only logged, and the sheet still opens without the ad.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the ad whether or not it was ever shown.
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        // Dismissed here so the dialog does not outlive the activity window.
        if (exitBottomSheet != null && exitBottomSheet.isShowing()) {
            exitBottomSheet.dismiss();
        }

        // These animators repeat forever and hold references to the views; cancelling stops them.
        for (Animator animator : animators) {
            animator.cancel();
        }

        if (handler != null) {
            // A null token removes every pending callback on this handler, ending the tick chain.
            handler.removeCallbacksAndMessages(null);
        }

        isScanning = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pending tick is not removed; when it runs it sees the flag false and posts nothing,
        // unless the count has reached 5, in which case it still marks completion.
        isScanning = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!animationsStarted) {
            startAnimations();
        }
        // Restarts only a paused, unfinished scan: the first onResume sees isScanning still true
        // and does nothing, and a finished scan already has tagsFound at 5.
        if (!isScanning && tagsFound < 5) {
            isScanning = true;
            // A tick still pending from before the pause is dropped, so only one chain runs.
            handler.removeCallbacksAndMessages(null);
            simulateScanning();
        }
    }

    @Override
    @Deprecated
    public void onBackPressed() {
        // Handle back press for older versions
        Intent intent = new Intent(this, MainActivity.class);
        // Same navigation as the dispatcher callback registered in handleBackPress.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
