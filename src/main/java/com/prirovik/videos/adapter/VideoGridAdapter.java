/*
 * Supplies the cells and sticky section headers for a two-column grid of videos. setVideos swaps
 * in the list and triggers a redraw, and getCount reports zero until a list has been set. Each
 * video's group id serves as its header id, so positions that return the same id share one header
 * showing that group's icon and name. Cell views get a fixed computed height, and each thumbnail
 * is loaded by Glide from the video's file path over a background colour that cycles by position.
 */
package com.prirovik.videos.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.prirovik.videos.R;
import com.prirovik.videos.model.VideoItem;
import com.prirovik.videos.util.ScreenUtil;

import java.io.File;
import java.util.List;

/**
 * Adapter for present video grid.
 */
public class VideoGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

  private Context context;
  private LayoutInflater inflater;
  private List<VideoItem> videos;
  private int cellHeight;

  private int[] bgColors = {
      R.color.main_video_item_bg_color_one,
      R.color.main_video_item_bg_color_two,
      R.color.main_video_item_bg_color_three,
      R.color.main_video_item_bg_color_four,
      R.color.main_video_item_bg_color_five,
      R.color.main_video_item_bg_color_six,
      R.color.main_video_item_bg_color_seven,
      R.color.main_video_item_bg_color_eight,
  };

  public VideoGridAdapter(Context context) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    // Example: on a 1080 px wide screen with a 16 px margin, the cell height is (1080 - 16 * 3) /
    // 2 = 516 px.
    int itemMargin = context.getResources().getDimensionPixelOffset(R.dimen.my_video_grid_margin);
    // We hardcode the view count per line to 2 and there are 3 margins.
    this.cellHeight = (ScreenUtil.getScreenWidth(context) - itemMargin * 3) / 2;
  }

  public void setVideos(List<VideoItem> videos) {
    this.videos = videos;
    notifyDataSetChanged();
  }

  /**
   * The grid groups positions by this id, so the videos of one group must sit next to each other
   * in the list to appear under a single header.
   */
  @Override public long getHeaderId(int position) {
    VideoItem video = getVideo(position);
    return video.getGroupId();
  }

  @Override public Object getItem(int position) {
    return getVideo(position);
  }

  /**
   * Recycled header views carry their HeaderHolder as the tag, so the child lookups happen only
   * when a view is first inflated.
   */
  @Override public View getHeaderView(int position, View convertView, ViewGroup parent) {
    HeaderHolder holder = null;

    if (convertView == null) {
      convertView = inflater.inflate(R.layout.local_videos_header, parent, false);
      holder = new HeaderHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (HeaderHolder) convertView.getTag();
    }

    VideoItem video = getVideo(position);
    if (holder != null && video != null) {
      holder.icon.setImageResource(video.getHeaderIcon());
      holder.name.setText(video.getGroupName());
    }

    return convertView;
  }

  @Override public int getCount() {
    return videos == null ? 0 : videos.size();
  }

  /**
   * Returns the list element directly, so the position must lie in 0 to getCount() - 1 and a list
   * must already have been set.
   */
  public VideoItem getVideo(int position) {
    return videos.get(position);
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    ImageHolder holder = null;

    if (convertView == null) {
      convertView = inflater.inflate(R.layout.my_videos_grid_item, parent, false);
      // The height is applied only at inflation; recycled cells keep the height they were given
      // then.
      ViewGroup.LayoutParams params = convertView.getLayoutParams();
      params.height = cellHeight;
      convertView.setLayoutParams(params);

      holder = new ImageHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ImageHolder) convertView.getTag();
    }

    VideoItem video = getVideo(position);
    // Example: position 10 gives 10 % 8 = 2, the third colour, so the colours repeat every eight
    // cells.
    int index = position % bgColors.length;

    holder.image.setBackgroundResource(bgColors[index]);
    // Clearing the image first lets a recycled cell show its background colour instead of the
    // previous video's frame until Glide delivers the new one.
    holder.image.setImageResource(android.R.color.transparent);
    com.bumptech.glide.Glide.with(context)
        .load(Uri.fromFile(new File(video.getPath())))
        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
        .into(holder.image);

    return convertView;
  }

  /**
   * Uses the position as the id, so ids are not stable across calls to setVideos.
   */
  @Override public long getItemId(int position) {
    return position;
  }

  class ImageHolder {
    public ImageView image;

    ImageHolder(View view) {
      image = (ImageView) view.findViewById(R.id.image);
    }
  }

  class HeaderHolder {
    public ImageView icon;
    public TextView name;

    HeaderHolder(View view) {
      icon = (ImageView) view.findViewById(R.id.icon);
      name = (TextView) view.findViewById(R.id.name);
    }
  }
}
