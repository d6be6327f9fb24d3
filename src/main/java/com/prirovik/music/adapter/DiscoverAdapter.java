/*
 * Shows a mixed list where each DiscoverBean becomes a header row and every other item gets the
 * track row. The row type is chosen per position from the item's class, so getItemViewType,
 * onCreateViewHolder and onBindViewHolder must all apply the same test.
 */
package com.prirovik.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirovik.music.R;
import com.prirovik.music.beans.DiscoverBean;
import com.prirovik.music.beans.Music;
import com.prirovik.music.content.MusicContentActivity;

/**
 * Discover sections: a header per mood, whose "more" opens the mood's whole list, followed by
 * the mood's featured tracks.
 */
public class DiscoverAdapter extends BaseAdapter2<BaseAdapter2.RowHolder> {

    @Override
    public int getItemViewType(int position) {
        // Anything other than a DiscoverBean gets the track layout, but onBindViewHolder only
        // binds it if it is a Music.
        return data.get(position) instanceof DiscoverBean ? TYPE_HEADER : TYPE_MUSIC;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(inflate(parent, viewType == TYPE_HEADER ? R.layout.music_item_discover_header : R.layout.music_item_music));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Object item = data.get(position);
        if (item instanceof DiscoverBean) {
            final DiscoverBean bean = (DiscoverBean) item;
            ((TextView) holder.itemView.findViewById(R.id.discover_name)).setText(bean.getName());
            // The listener is set again on each bind, so a recycled header row opens the mood of
            // the bean now at its position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting the content screen needs the Activity itself, and the row's context
                    // may only wrap it. If no Activity is found, the tap does nothing.
                    Activity activity = findActivity(v.getContext());
                    if (activity != null) {
                        MusicContentActivity.start(activity, bean.getName(), bean.getId());
                    }
                }
            });
        } else if (item instanceof Music) {
            bindMusic(holder.itemView, (Music) item);
        }
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity turns up. Once the context is no longer
        // a wrapper, the loop ends and returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
