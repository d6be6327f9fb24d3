/*
 * Shows the slideshow's photos in a RecyclerView, one PhotoViewHolder per entry of the inherited
 * items list. Each cell holds its photo, the icon of the transition stored at the same index in
 * TransitionRepository, and a mask that marks the selected cell. A tap on a cell passes its
 * position to the inherited selectPosition.
 */
package com.quatatro.common.transition;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.quatatro.common.R;
import com.quatatro.common.transition.effect.TransitionItem;
import com.bumptech.glide.Glide;
import com.prirovik.zenutilis.Photo;

import java.util.List;

public class SlideshowAdapter extends BaseTransitionAdapter<RecyclerView.ViewHolder, Photo> {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is made by createHolder, so the cast to PhotoViewHolder holds.
        bindPhotoViewHolder((PhotoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PhotoViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_transition_photo, parent, false);
        return new PhotoViewHolder(rootView);
    }


    public void bindPhotoViewHolder(PhotoViewHolder holder, final int position) {
        Photo item = items.get(position);
        Glide.with(holder.photoView.getContext())
                .load(item.getPath())
                .into(holder.photoView);

        // When the last photo is selected, the one before it is highlighted as well
        boolean selected = position == selectedPosition || (items.size() > 1 && (position == items.size() - 2) && selectedPosition == items.size() - 1);
        // Transitions are looked up by the photo's own index, so cell i shows entry i of this
        // list.
        List<TransitionItem> transitions = TransitionRepository.getInstance().getTransitions();

        // A null list, a list shorter than the photos, or a null entry hides the transition icon;
        // INVISIBLE rather than GONE keeps its space in the layout.
        if (transitions == null || position >= transitions.size() || transitions.get(position) == null) {
            holder.transitionLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.transitionLayout.setVisibility(View.VISIBLE);
            TransitionItem transition = transitions.get(position);
            holder.transitionView.setImageResource(transition.getIconRes());
            // With five photos and selectedPosition 4, the rule above marks cells 3 and 4. With a
            // single photo, only cell 0 can be marked.
            holder.maskView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        // A tap selects this cell through selectPosition, with true as the second argument.
        holder.itemView.setOnClickListener(view -> onItemClick(position, view));
    }

    private void onItemClick(int position, View view) {
        selectPosition(position, true);
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView photoView;
        ImageView transitionView;
        View maskView;
        RelativeLayout transitionLayout;

        PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.photo_iv);
            transitionView = itemView.findViewById(R.id.transition_iv);
            maskView = itemView.findViewById(R.id.mask_v);
            transitionLayout = itemView.findViewById(R.id.transition_layout);
        }
    }
}
