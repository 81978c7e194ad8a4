/*
 * Shows the home screen with three action cards, two fixed statistic labels and an optional native
 * ad card. onCreate looks up the views, wires the card clicks, fills in the stats and then starts
 * the ads SDK. A native ad is requested only when initialization completes. A loaded ad is stored,
 * bound into the ad view by populateNativeAdView, and its card made visible; a load failure hides
 * the card. onDestroy releases the stored ad, and an ad that arrives after destruction is released
 * at once instead.
 */
package com.cydarix.smarttagsfinder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A view field stays null if the layout lacks its id, and every use of these fields null-checks
 * them.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    // UI Components
    private CardView scanTagsCard, manualEntryCard, rateUsCard, nativeAdCard;
    private TextView connectedTagsCount, activeSessionsCount;
    private NativeAdView nativeAdView;

    // Loaded native ad, destroyed in onDestroy
    private NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Hide ActionBar if exists
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Views must be found before setupClickListeners and updateStats run, because those skip
        // any view that is still null.
        initViews();
        setupClickListeners();
        updateStats();

        // Initialize Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Load ads after SDK is ready
                loadNativeAd();
            }
        });
    }

    private void initViews() {
        scanTagsCard = findViewById(R.id.scanTagsCard);
        manualEntryCard = findViewById(R.id.manualEntryCard);
        rateUsCard = findViewById(R.id.rateUsCard);

        connectedTagsCount = findViewById(R.id.connectedTagsCount);
        activeSessionsCount = findViewById(R.id.activeSessionsCount);

        // Initialize Native Ad Views
        nativeAdCard = findViewById(R.id.nativeAdCard);
        // The ad card's visibility is changed only by the outcome of the ad load.
        nativeAdView = findViewById(R.id.native_ad_view);
    }

    private void loadNativeAd() {
        // A single request for one native ad. Its outcome reaches only the two listeners attached
        // below, which set the card's visibility.
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            // The parameter has the same name as the field, so the field is written through
            // MainActivity.this. The stored reference is the one onDestroy later destroys.
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // An ad that arrives after the screen is gone is released at once
                if (isDestroyed()) {
                    nativeAd.destroy();
                    return;
                }

                // Store reference
                MainActivity.this.nativeAd = nativeAd;

                // Show the ad in the native ad view
                populateNativeAdView(nativeAd, nativeAdView);

                // Show the ad card
                if (nativeAdCard != null) {
                    nativeAdCard.setVisibility(View.VISIBLE);
                }
            }
        });

        // Configure ad settings
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Hide ad card if ad fails to load
                if (nativeAdCard != null) {
                    // GONE removes the card from the layout, so a failed load leaves no empty
                    // space where the ad would have been.
                    nativeAdCard.setVisibility(View.GONE);
                }
            }
        }).build();

        // Load the ad
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds one loaded ad into the given view: finds each asset view by id, registers it, and
     * fills it or hides it when the ad lacks that asset. The ad is handed to the view with
     * setNativeAd only at the end, once every registered asset view already holds its content.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Without a container there is nothing to bind, so the ad is neither filled in nor
        // attached to any view.
        if (adView == null) return;

        // Set the media view first
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        if (mediaView != null) {
            // Each asset view is registered only when the layout contains it, so a template can
            // leave out any asset.
            adView.setMediaView(mediaView);
        }

        // Find the asset views
        TextView headlineView = adView.findViewById(R.id.ad_headline);
        TextView bodyView = adView.findViewById(R.id.ad_body);
        Button callToActionView = adView.findViewById(R.id.ad_call_to_action);
        ImageView iconView = adView.findViewById(R.id.ad_app_icon);
        TextView priceView = adView.findViewById(R.id.ad_price);
        RatingBar starRatingView = adView.findViewById(R.id.ad_stars);
        TextView storeView = adView.findViewById(R.id.ad_store);
        TextView advertiserView = adView.findViewById(R.id.ad_advertiser);

        // Set views
        if (headlineView != null) adView.setHeadlineView(headlineView);
        if (bodyView != null) adView.setBodyView(bodyView);
        if (callToActionView != null) adView.setCallToActionView(callToActionView);
        if (iconView != null) adView.setIconView(iconView);
        if (priceView != null) adView.setPriceView(priceView);
        if (starRatingView != null) adView.setStarRatingView(starRatingView);
        if (storeView != null) adView.setStoreView(storeView);
        if (advertiserView != null) adView.setAdvertiserView(advertiserView);

        // Populate views
        if (headlineView != null && nativeAd.getHeadline() != null) {
            // Set only when present. Unlike the other text assets the headline is never hidden, so
            // a missing headline leaves the layout's own text.
            headlineView.setText(nativeAd.getHeadline());
        }

        // Set media content
        if (mediaView != null && nativeAd.getMediaContent() != null) {
            // The ad's media content goes to the MediaView registered above, which renders the
            // image or video.
            mediaView.setMediaContent(nativeAd.getMediaContent());
        }

        // A missing optional text asset is hidden with INVISIBLE, which keeps its space so the
        // template does not shift. The icon alone uses GONE, which collapses its space.
        if (bodyView != null) {
            if (nativeAd.getBody() == null) {
                bodyView.setVisibility(View.INVISIBLE);
            } else {
                bodyView.setVisibility(View.VISIBLE);
                bodyView.setText(nativeAd.getBody());
            }
        }

        if (callToActionView != null) {
            if (nativeAd.getCallToAction() == null) {
                callToActionView.setVisibility(View.INVISIBLE);
            } else {
                callToActionView.setVisibility(View.VISIBLE);
                callToActionView.setText(nativeAd.getCallToAction());
            }
        }

        if (iconView != null) {
            if (nativeAd.getIcon() == null) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
                iconView.setVisibility(View.VISIBLE);
            }
        }

        if (priceView != null) {
            if (nativeAd.getPrice() == null) {
                priceView.setVisibility(View.INVISIBLE);
            } else {
                priceView.setVisibility(View.VISIBLE);
                priceView.setText(nativeAd.getPrice());
            }
        }

        if (storeView != null) {
            if (nativeAd.getStore() == null) {
                storeView.setVisibility(View.INVISIBLE);
            } else {
                storeView.setVisibility(View.VISIBLE);
                storeView.setText(nativeAd.getStore());
            }
        }

        if (starRatingView != null) {
            if (nativeAd.getStarRating() == null) {
                starRatingView.setVisibility(View.INVISIBLE);
            } else {
                // The rating arrives as a Double and floatValue converts it for RatingBar; for
                // example, 4.5 becomes 4.5f.
                starRatingView.setRating(nativeAd.getStarRating().floatValue());
                starRatingView.setVisibility(View.VISIBLE);
            }
        }

        if (advertiserView != null) {
            if (nativeAd.getAdvertiser() == null) {
                advertiserView.setVisibility(View.INVISIBLE);
            } else {
                advertiserView.setText(nativeAd.getAdvertiser());
                advertiserView.setVisibility(View.VISIBLE);
            }
        }

        // Associate the Native Ad object with the Native AdView
        adView.setNativeAd(nativeAd);
    }

    private void setupClickListeners() {
        // Scan Tags - Navigate to TagAnimationActivity
        if (scanTagsCard != null) {
            // If starting TagAnimationActivity throws, the error is logged and a short toast
            // appears instead of a crash.
            scanTagsCard.setOnClickListener(v -> {
                Log.d(TAG, "Scan Tags clicked");
                try {
                    Intent intent = new Intent(MainActivity.this, TagAnimationActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "Error starting TagAnimationActivity", e);
                    Toast.makeText(MainActivity.this, "Tag scanning feature coming soon!", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Manual Entry - Show Bottom Sheet
        if (manualEntryCard != null) {
            manualEntryCard.setOnClickListener(v -> {
                Log.d(TAG, "Manual Entry clicked - attempting to show bottom sheet");
                showManualEntryBottomSheet();
            });
        } else {
            // Only the manual-entry card logs when missing. The other cards are silently left
            // without listeners.
            Log.e(TAG, "manualEntryCard is NULL!");
        }

        // Rate Us - Open Play Store
        if (rateUsCard != null) {
            rateUsCard.setOnClickListener(v -> {
                Log.d(TAG, "Rate Us clicked");
                try {
                    // Try to open Play Store app first
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    // If Play Store app not available, open in browser
                    Intent webIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(webIntent);
                }
            });
        }
    }

    private void showManualEntryBottomSheet() {
        Log.d(TAG, "showManualEntryBottomSheet() called");

        // Building and showing the sheet share one try, so any failure while inflating or showing
        // becomes a long toast with the exception message rather than a crash.
        try {
            // Create bottom sheet dialog
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
            Log.d(TAG, "BottomSheetDialog created");

            // Inflate the bottom sheet layout
            View bottomSheetView = LayoutInflater.from(this)
                    .inflate(R.layout.bottom_sheet_manual_entry, null);
            Log.d(TAG, "Layout inflated successfully");

            // The layout was inflated without a parent, so this call is what attaches it to the
            // dialog.
            bottomSheetDialog.setContentView(bottomSheetView);
            Log.d(TAG, "Content view set");

            // Find views
            Button closeButton = bottomSheetView.findViewById(R.id.buttonCloseManual);
            Button gotItButton = bottomSheetView.findViewById(R.id.buttonSubmit);

            // A missing button is only logged. The sheet still shows, just without that button's
            // action.
            Log.d(TAG, "buttonClose: " + (closeButton != null ? "found" : "NULL"));
            Log.d(TAG, "buttonGotIt: " + (gotItButton != null ? "found" : "NULL"));

            // Setup click listeners
            if (closeButton != null) {
                closeButton.setOnClickListener(view -> {
                    Log.d(TAG, "Close button clicked");
                    bottomSheetDialog.dismiss();
                });
            }

            if (gotItButton != null) {
                // Got It and Close both dismiss the sheet. Got It also shows a short confirmation
                // toast; nothing is submitted or stored.
                gotItButton.setOnClickListener(view -> {
                    Log.d(TAG, "Got It button clicked");
                    Toast.makeText(MainActivity.this,
                            "Got it! Enjoy tracking.",
                            Toast.LENGTH_SHORT).show();
                    bottomSheetDialog.dismiss();
                });
            }

            // Show the bottom sheet
            bottomSheetDialog.show();
            Log.d(TAG, "Bottom sheet shown successfully!");

        } catch (Exception e) {
            Log.e(TAG, "Error showing bottom sheet", e);
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void updateStats() {
        // Show fixed placeholder stats
        if (connectedTagsCount != null) {
            // Both counts are fixed strings set once from onCreate, and nothing here recalculates
            // them.
            connectedTagsCount.setText("12");
        }

        if (activeSessionsCount != null) {
            activeSessionsCount.setText("24");
        }
    }

    @Override
    protected void onDestroy() {
        // Destroy the native ad to prevent memory leaks
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
}
