/*
 * Shows extracted video frames as a strip of thumbnails. Glide loads each frame's file path into
 * an image view whose width is fixed at one fifteenth of the real screen width. setPhotos replaces
 * the list wholesale, and a list that was never set counts as empty.
 */
package com.prirovik.funimate.effect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prirovik.slideshow.R;
import com.prirovik.videorecorder.bitmaprecorder.frame.model.ExtractedFrame;
import com.prirovik.zenutilis.ScreenUtils;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {

    private List<ExtractedFrame> photos;
    private LayoutInflater inflater;
    private Context context;
    private int itemWidth;

    public PhotoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Fifteen items fill the screen width, which matches the fifteen frames that
        // EffectRecorder.buildFrameList samples. On a screen 1080 pixels wide, each thumbnail is
        // 72 pixels.
        itemWidth = ScreenUtils.getRealScreenWidth() / 15;
    }

    public void setPhotos(List<ExtractedFrame> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.effect_photo_list_item, parent, false);
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        ExtractedFrame photo = getPhoto(position);

        // The stored path is prefixed with the file scheme to form the URI that Glide loads.
        Glide.with(context)
             .load("file://" + photo.getPath())
             .into(holder.photoView);
    }

    public ExtractedFrame getPhoto(int index) {
        if (photos != null && photos.size() > index) {
            return photos.get(index);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return photos != null
                ? photos.size()
                : 0;
    }

    public class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView photoView;

        public PhotoHolder(View itemView) {
            super(itemView);

            photoView = (ImageView) itemView.findViewById(R.id.photo);

            // The cast requires the photo view's parent in the item layout to be a FrameLayout.
            // The width is set once per holder because every thumbnail shares it.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) photoView.getLayoutParams();
            lp.width = itemWidth;
            photoView.setLayoutParams(lp);
        }
    }
}
