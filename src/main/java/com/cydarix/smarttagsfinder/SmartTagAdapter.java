/*
 * Shows a list of SmartTag objects as RecyclerView rows and reports row taps to a listener.
 * onCreateViewHolder inflates the row layout, and the holder finds its views once and installs the
 * click handler. onBindViewHolder hands the tag at a position to bind, which fills the name,
 * signal text and icon, relative last-seen text and status badge. The list is kept by reference,
 * so the item count and lookups follow whatever the caller later puts in it.
 */
package com.cydarix.smarttagsfinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SmartTagAdapter extends RecyclerView.Adapter<SmartTagAdapter.SmartTagViewHolder> {

    private List<SmartTag> smartTags;
    /**
     * May be null; the click handler checks it before calling.
     */
    private OnTagClickListener onTagClickListener;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
    /**
     * Used only for times seven or more days old, and the pattern has no year.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());

    public interface OnTagClickListener {
        void onTagClick(SmartTag tag);
    }

    public SmartTagAdapter(List<SmartTag> smartTags, OnTagClickListener onTagClickListener) {
        this.smartTags = smartTags;
        this.onTagClickListener = onTagClickListener;
    }

    @NonNull
    @Override
    public SmartTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_smart_tag, parent, false);
        return new SmartTagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SmartTagViewHolder holder, int position) {
        // The position must lie within the list's current size, since get is called on it
        // directly.
        SmartTag tag = smartTags.get(position);
        holder.bind(tag);
    }

    @Override
    public int getItemCount() {
        return smartTags.size();
    }

    class SmartTagViewHolder extends RecyclerView.ViewHolder {
        private ImageView signalIcon;
        private TextView tagName;
        private TextView signalStrength;
        private TextView lastSeen;
        private TextView connectionStatus;

        public SmartTagViewHolder(@NonNull View itemView) {
            super(itemView);
            
            signalIcon = itemView.findViewById(R.id.signalIcon);
            tagName = itemView.findViewById(R.id.tagName);
            signalStrength = itemView.findViewById(R.id.signalStrength);
            lastSeen = itemView.findViewById(R.id.lastSeen);
            connectionStatus = itemView.findViewById(R.id.connectionStatus);
            
            // The tag is looked up from the holder's adapter position at click time rather than
            // captured when the holder is built. A recycled holder therefore reports the tag it
            // now shows. NO_POSITION, returned while a row is being removed or layout is pending,
            // is ignored.
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && onTagClickListener != null) {
                    onTagClickListener.onTagClick(smartTags.get(position));
                }
            });
        }

        /**
         * Every view is set on each call, so a recycled holder keeps nothing from its previous
         * tag.
         */
        public void bind(SmartTag tag) {
            tagName.setText(tag.getName());
            
            // Set signal strength text
            String signalText = "Signal: " + getSignalStrengthText(tag.getSignalStrength());
            signalStrength.setText(signalText);
            
            // Set signal icon based on strength
            setSignalIcon(tag.getSignalStrength());
            
            // Set last seen time
            lastSeen.setText("Last seen: " + getLastSeenText(tag.getLastSeen()));
            
            // Set connection status
            setConnectionStatus(tag.getConnectionStatus());
        }
        
        private String getSignalStrengthText(SmartTag.SignalStrength strength) {
            // A null strength throws NullPointerException at the switch, so the default branch
            // serves only NONE.
            switch (strength) {
                case STRONG:
                    return "Strong";
                case MEDIUM:
                    return "Medium";
                case WEAK:
                    return "Weak";
                case NONE:
                default:
                    return "None";
            }
        }
        
        private void setSignalIcon(SmartTag.SignalStrength strength) {
            switch (strength) {
                case STRONG:
                    signalIcon.setImageResource(R.drawable.ic_signal_wifi_4_bar);
                    break;
                case MEDIUM:
                    signalIcon.setImageResource(R.drawable.ic_signal_wifi_3_bar);
                    break;
                case WEAK:
                    signalIcon.setImageResource(R.drawable.ic_signal_wifi_1_bar);
                    break;
                case NONE:
                default:
                    signalIcon.setImageResource(R.drawable.ic_signal_wifi_off);
                    break;
            }
        }
        
        private String getLastSeenText(Date lastSeen) {
            if (lastSeen == null) return "Never";
            
            // A lastSeen in the future gives a negative difference, which falls into "Just now".
            long diffInMillis = System.currentTimeMillis() - lastSeen.getTime();
            // Each unit is truncated by integer division. For example, 5,400,000 ms gives 5400 s,
            // 90 min and 1 hour, so the text is "1 hour ago".
            long diffInSeconds = diffInMillis / 1000;
            long diffInMinutes = diffInSeconds / 60;
            long diffInHours = diffInMinutes / 60;
            long diffInDays = diffInHours / 24;
            
            if (diffInSeconds < 30) {
                return "Just now";
            } else if (diffInSeconds < 60) {
                return diffInSeconds + " sec ago";
            } else if (diffInMinutes < 60) {
                return diffInMinutes + " min ago";
            } else if (diffInHours < 24) {
                return diffInHours + " hour" + (diffInHours == 1 ? "" : "s") + " ago";
            } else if (diffInDays == 1) {
                return "Yesterday";
            } else if (diffInDays < 7) {
                return diffInDays + " days ago";
            } else {
                return dateFormat.format(lastSeen);
            }
        }
        
        private void setConnectionStatus(SmartTag.ConnectionStatus status) {
            // There is no default branch, so a null status throws NullPointerException. SEARCHING
            // shares the offline background but has its own text.
            switch (status) {
                case CONNECTED:
                    connectionStatus.setText("Connected");
                    connectionStatus.setBackgroundResource(R.drawable.status_connected_bg);
                    break;
                case OFFLINE:
                    connectionStatus.setText("Offline");
                    connectionStatus.setBackgroundResource(R.drawable.status_offline_bg);
                    break;
                case SEARCHING:
                    connectionStatus.setText("Searching");
                    connectionStatus.setBackgroundResource(R.drawable.status_offline_bg);
                    break;
            }
        }
    }
}
