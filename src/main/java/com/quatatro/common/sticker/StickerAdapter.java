/*
 * Feeds sticker thumbnails for one pack to an adapter view. Pack 0 shows the combined list, whose
 * count and asset names come from StickerSource. Pack n takes its count from group n-1 of the
 * source but builds each asset path from a fixed naming pattern. Each row's view is inflated once
 * and reused through a ViewHolder, and every getView call decodes its asset again from the app's
 * assets.
 */
package com.quatatro.common.sticker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quatatro.common.R;

import java.io.IOException;

public class StickerAdapter extends BaseAdapter {

    private Context context;
    private int pack;
    private StickerSource source;

    public StickerAdapter(Context context, int pack, StickerSource source) {
        this.context = context;
        this.pack = pack;
        this.source = source;
    }

    @Override
    public int getCount() {
        if (pack == 0) {
            return source.getTotalCount();
        } else {
            // Packs are numbered from 1, while source groups start at 0.
            int groupIndex = pack - 1;
            return source.getCountAt(groupIndex);
        }
    }

    @Override
    public Object getItem(int position) {
        // The item is the position itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sticker, null);
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.item_image_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String assetPath;
        if (pack == 0) {
            assetPath = source.getAssetName(position);
        } else {
            // Example: pack 2 at position 0 gives images/sticker/s2/s2_1.png, because file numbers
            // start at 1.
            assetPath = "images/sticker/s" + pack + "/s" + pack + "_" + (position + 1) + ".png";
        }

        try {
            // If the asset cannot be opened, the image view is left as it was.
            holder.imageView.setImageBitmap(BitmapFactory.decodeStream(context.getAssets().open(assetPath)));
        } catch (IOException e) {

        }

        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
    }

    public interface StickerSource {

        int getTotalCount();

        int getCountAt(int index);

        /**
         * The index is a position in the combined list used for pack 0.
         */
        String getAssetName(int index);
    }
}
