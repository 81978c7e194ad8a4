/*
 * Supplies the onboarding pager's pages: it inflates item_onboarding for each holder and fills the
 * title and description from the OnboardingItem list. Each bind resets the page to transparent and
 * 50px lower, then animates it into place, so the fade-in plays again whenever a page is rebound.
 * Each holder's constructor starts a looping pulse on its outer and middle ring views, with the
 * middle ring starting 500 ms later; a ring missing from the layout is skipped.
 */
package com.cydarix.smarttagsfinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class OnboardingAdapter extends RecyclerView.Adapter<OnboardingAdapter.OnboardingViewHolder> {

    /**
     * The list is stored by reference, so getItemCount follows the list the caller passed in.
     */
    private List<OnboardingItem> items;

    public OnboardingAdapter(List<OnboardingItem> items) {
        this.items = items;
    }

    @Override
    public OnboardingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_onboarding, parent, false);
        return new OnboardingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OnboardingViewHolder holder, int position) {
        OnboardingItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());

        // Add fade-in slide-up animation
        animateView(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void animateView(View view, int position) {
        // The start state is set explicitly because a recycled view may keep values from an
        // earlier bind; the animation then runs for 600 ms after a 100 ms delay.
        view.setAlpha(0f);
        view.setTranslationY(50f);

        view.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(600)
                .setStartDelay(100)
                .start();
    }

    static class OnboardingViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView description;
        ImageView bluetoothIcon;
        View outerPulse;
        View middlePulse;

        public OnboardingViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.titleText);
            description = itemView.findViewById(R.id.descriptionText);
            bluetoothIcon = itemView.findViewById(R.id.bluetoothIcon);
            outerPulse = itemView.findViewById(R.id.outerPulse);
            middlePulse = itemView.findViewById(R.id.middlePulse);

            // Start pulse animations
            startPulseAnimation();
        }

        /**
         * Each ring grows to 1.2x while fading to transparent over 2 s; its end action resets the
         * scale to 1 and the alpha to a fixed value, then calls this method again, so the pulse
         * repeats.
         */
        private void startPulseAnimation() {
            // Outer pulse animation
            if (outerPulse != null) {
                outerPulse.animate()
                        .scaleX(1.2f)
                        .scaleY(1.2f)
                        .alpha(0f)
                        .setDuration(2000)
                        .withEndAction(() -> {
                            outerPulse.setScaleX(1f);
                            outerPulse.setScaleY(1f);
                            outerPulse.setAlpha(0.15f);
                            startPulseAnimation(); // Loop animation
                        })
                        .start();
            }

            // Middle pulse animation (delayed)
            if (middlePulse != null) {
                // Posting the middle ring's animation 500 ms later keeps it from starting in step
                // with the outer ring.
                middlePulse.postDelayed(() -> {
                    middlePulse.animate()
                            .scaleX(1.2f)
                            .scaleY(1.2f)
                            .alpha(0f)
                            .setDuration(2000)
                            .withEndAction(() -> {
                                middlePulse.setScaleX(1f);
                                middlePulse.setScaleY(1f);
                                middlePulse.setAlpha(0.25f);
                                startPulseAnimation();
                            })
                            .start();
                }, 500);
            }
        }
    }
}
