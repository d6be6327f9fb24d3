/*
 * Lists one fixed customize entry at position 0, followed by one entry per TransitionItem, and
 * highlights whichever adapter position is selected. Adapter positions are offset by one from the
 * transitions list: position p shows transitions.get(p - 1), and selectedIndex uses the same
 * adapter numbering. Clicks only report the view and adapter position to the OnItemClickListener.
 * Selection changes only when a caller passes a position back through setSelectedIndex, which
 * rebinds the whole list. A shared-preference flag records whether the customize entry was ever
 * clicked and drives its red dot.
 */
package com.prirovik.slideshow.photo.video.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quatatro.common.transition.effect.TransitionItem;
import com.prirovik.slideshow.R;

import java.util.List;

public class TransitionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<TransitionItem> transitions;
    private OnItemClickListener listener;
    /**
     * This is an adapter position, not a transitions index. It starts at 0, so the customize entry
     * is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex;
    private Context context;
    private LayoutInflater inflater;

    public TransitionAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setTransitions(List<TransitionItem> transitionItems) {
        this.transitions = transitionItems;
        // Rebinds every row, including position 0, because the item count depends on this list.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 comes only from position 0 in getItemViewType. onBindViewHolder casts the
        // holder by position, so both methods must keep the same mapping.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.photo_edit_video_customize, parent, false);
            return new CustomizeViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.photo_edit_video_transition, parent, false);
            return new TransitionViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            CustomizeViewHolder customizeHolder = (CustomizeViewHolder) holder;
            Context context = customizeHolder.itemView.getContext();

            // the red dot stays until the customize item was clicked once
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Captured by the click lambda at bind time. Until the row is rebound, later clicks
            // see the same value and just write true again.
            boolean isFirstShowCustomize = !preferences.getBoolean("customize_transition", false);

            customizeHolder.itemView.setOnClickListener(v -> onCustomizeClicked(isFirstShowCustomize, context, customizeHolder, position, v));

            if (selectedIndex == position) {
                customizeHolder.border.setVisibility(View.VISIBLE);
                customizeHolder.name.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
            } else {
                customizeHolder.border.setVisibility(View.GONE);
                customizeHolder.name.setTextColor(ContextCompat.getColor(context, R.color.photo_edit_video_transition_name_normal_color));
            }

            customizeHolder.redDot.setVisibility(isFirstShowCustomize ? View.VISIBLE : View.GONE);
        } else {
            TransitionViewHolder transitionHolder = (TransitionViewHolder) holder;
            // Shifts by one because position 0 is the customize entry. With 3 transitions,
            // positions 1 to 3 show indices 0 to 2.
            TransitionItem transition = getTransition(position - 1);
            // The listener receives the adapter position, which can go to setSelectedIndex
            // unchanged but needs position - 1 for getTransition.
            transitionHolder.container.setOnClickListener(v -> onItemViewClicked(position, v));
            transitionHolder.icon.setImageResource(transition.getIconResId());
            transitionHolder.name.setText(transition.getName());

            if (selectedIndex == position) {
                transitionHolder.border.setVisibility(View.VISIBLE);
                transitionHolder.name.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
            } else {
                transitionHolder.border.setVisibility(View.GONE);
                transitionHolder.name.setTextColor(ContextCompat.getColor(context, R.color.photo_edit_video_transition_name_normal_color));
            }
        }
    }

    private void onCustomizeClicked(boolean isFirstShowCustomize, Context context, CustomizeViewHolder customizeHolder, int position, View v) {
        if (isFirstShowCustomize) {
            // apply saves to disk in the background. The dot is hidden at once rather than waiting
            // for a rebind.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("customize_transition", true).apply();
            customizeHolder.redDot.setVisibility(View.GONE);
        }

        if (listener != null) {
            listener.onItemClick(v, position);
        }
    }

    private void onItemViewClicked(int position, View v) {
        if (listener != null) {
            listener.onItemClick(v, position);
        }
    }

    public TransitionItem getTransition(int pos) {
        // Returns null when no list is set or pos is past the end, so callers must handle null.
        if (transitions != null && transitions.size() > pos) {
            return transitions.get(pos);
        }
        return null;
    }

    public TransitionItem  getSelectedTransition() {
        // Index 0 is the customize entry, so it yields null. For example, selectedIndex 3 returns
        // getTransition(2).
        if (selectedIndex > 0) {
            return getTransition(selectedIndex - 1);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // With no list there is no customize entry either. With 4 transitions the count is 5.
        return transitions == null ? 0 : transitions.size() + 1;
    }

    public void setSelectedIndex(int index) {
        // Skips the refresh when the index is unchanged, which avoids a full rebind.
        if (this.selectedIndex != index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Holds the customize row's border, label and red dot, found by id in the inflated layout.
     */
    public class CustomizeViewHolder extends RecyclerView.ViewHolder {
        View border;
        TextView name;
        View redDot;

        CustomizeViewHolder(@NonNull View itemView) {
            super(itemView);
            border = itemView.findViewById(R.id.border);
            name = itemView.findViewById(R.id.name);
            redDot = itemView.findViewById(R.id.red_dot);
        }
    }

    /**
     * Clicks for this row are attached to container rather than to itemView.
     */
    public class TransitionViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView icon;
        View border;
        TextView name;

        public TransitionViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            icon = itemView.findViewById(R.id.icon);
            border = itemView.findViewById(R.id.border);
            name = itemView.findViewById(R.id.name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }
}
