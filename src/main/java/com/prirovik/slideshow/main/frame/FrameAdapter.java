/*
 * Lists the frame choices as selectable cells. Index 0 is a "no frame" item, followed by the
 * images of the frame asset folder in sorted name order. The list is built once, in the
 * constructor. A tap only reports the adapter position to the listener; the border moves only when
 * setSelected is called. Thumbnails are decoded from the assets on every bind, at a quarter of
 * each side, with no cache.
 */
package com.prirovik.slideshow.main.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.slideshow.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The frames tab: item 0 is "no frame", then one item per image in the assets' frame folder.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameHolder> {
    static final String FRAME_DIR = "images/frame";

    private final Context context;
    private final List<FrameItem> items = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * Starts at 0, so the "no frame" item shows the border until another item is selected.
     */
    private int selected = 0;

    public FrameAdapter(Context context) {
        this.context = context;
        // Added before the folder is read, so index 0 is always the null-path item, even when
        // listing fails.
        items.add(new FrameItem(null));
        try {
            String[] names = context.getAssets().list(FRAME_DIR);
            if (names != null) {
                // Sorting by name makes each frame's position the same whatever order the asset
                // listing returns.
                Arrays.sort(names);
                for (String name : names) {
                    items.add(new FrameItem(FRAME_DIR + "/" + name));
                }
            }
        } catch (IOException e) {
            // No frame folder: only the "no frame" item is shown.
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelected(int position) {
        if (selected != position) {
            int old = selected;
            selected = position;
            // Rebinds both the old and the new cell so the border moves. A call with the current
            // position does nothing, and the position is not range-checked.
            notifyItemChanged(old);
            notifyItemChanged(position);
        }
    }

    public FrameItem getItem(int position) {
        return items.get(position);
    }

    @NonNull
    @Override
    public FrameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame, parent, false);
        return new FrameHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FrameHolder holder, int position) {
        FrameItem item = items.get(position);
        // A null path marks the "no frame" item: its label shows, and any image left on a recycled
        // holder is cleared.
        if (item.getPath() == null) {
            holder.image.setImageBitmap(null);
            holder.name.setVisibility(View.VISIBLE);
        } else {
            holder.name.setVisibility(View.GONE);
            holder.image.setImageBitmap(loadThumbnail(item.getPath()));
        }
        holder.border.setVisibility(position == selected ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    private Bitmap loadThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Each side is decoded at 1/4, so a 1080×1920 frame gives a 270×480 thumbnail, 1/16 of the
        // pixels.
        options.inSampleSize = 4;
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // An asset that cannot be opened leaves the cell without an image instead of throwing.
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class FrameHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final View border;

        FrameHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.frame_item_iv);
            name = itemView.findViewById(R.id.frame_item_tv);
            border = itemView.findViewById(R.id.frame_item_border);
        }
    }
}
