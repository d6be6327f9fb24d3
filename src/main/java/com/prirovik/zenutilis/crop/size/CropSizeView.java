/*
 * Builds a horizontally scrolling row of eight crop size choices from an inflated layout and
 * tracks which one is highlighted. initViews wraps each choice's container, icon and label in a
 * SizeOption and wires a click on the container to setCheckedPosition with that choice's fixed
 * index from 0 to 7. setCheckedPosition restyles the previously checked option as unselected and
 * the new one as selected, stores the index in checkedPosition and reports it to the
 * OnCheckedListener. SizeOption holds the views and drawable ids for one choice, and options
 * without a fill image leave those fields at zero so setSelected skips them. onSizeChanged
 * separately shrinks the story label's text when it is cut off.
 */
package com.prirovik.zenutilis.crop.size;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.prirovik.zenutilis.BaseApplication;
import com.prirovik.zenutilis.R;

public class CropSizeView extends HorizontalScrollView {

    /**
     * Callback for the host, given the new index each time the checked index changes, whether from
     * a click or a direct setCheckedPosition call; setting the same index again does not call it.
     */
    public interface OnCheckedListener {
        void onCheckedChanged(int position);
    }

    /**
     * Each group of four fields (five for story) holds the views found in crop_size_options and
     * the SizeOption built from them; after construction the views are used only through their
     * option, except storyLabel, which onSizeChanged measures.
     */
    private LinearLayout originLayout;
    private ImageView originIcon;
    private TextView originLabel;
    private SizeOption originOption;

    private LinearLayout squareLayout;
    private ImageView squareIcon;
    private TextView squareLabel;
    private SizeOption squareOption;

    private LinearLayout rectangleLayout;
    private ImageView rectangleIcon;
    private TextView rectangleLabel;
    private SizeOption rectangleOption;

    private LinearLayout storyLayout;
    private ImageView storyIcon;
    /**
     * The story choice is the only one with a second image, which its SizeOption swaps between its
     * own selected and unselected fill drawables.
     */
    private ImageView storyFillIcon;
    private TextView storyLabel;
    private SizeOption storyOption;

    private LinearLayout youtubeLayout;
    private ImageView youtubeIcon;
    private TextView youtubeLabel;
    private SizeOption youtubeOption;

    private LinearLayout tiktokLayout;
    private ImageView tiktokIcon;
    private TextView tiktokLabel;
    private SizeOption tiktokOption;

    private LinearLayout ratio34Layout;
    private ImageView ratio34Icon;
    private TextView ratio34Label;
    private SizeOption ratio34Option;

    private LinearLayout ratio32Layout;
    private ImageView ratio32Icon;
    private TextView ratio32Label;
    private SizeOption ratio32Option;

    /**
     * Starts at -1 with no option highlighted, so the first call with any position highlights it.
     */
    private int checkedPosition = -1;
    /**
     * Null until setOnCheckedListener is called; setCheckedPosition checks for null before
     * notifying.
     */
    private OnCheckedListener checkedListener;

    public CropSizeView(Context context) {
        this(context, null);
    }

    public CropSizeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so every option is built and every click is wired once
     * construction returns; the code itself highlights nothing until setCheckedPosition is first
     * called.
     */
    public CropSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Passing true attaches the inflated rows as children of this scroll view, so the
        // findViewById calls below search this view's own hierarchy; an id absent from the layout
        // would leave a null field, and the setOnClickListener call on it would throw.
        LayoutInflater.from(getContext()).inflate(R.layout.crop_size_options, this, true);
        originLayout = findViewById(R.id.size_origin_layout);
        originIcon = findViewById(R.id.size_origin_iv);
        originLabel = findViewById(R.id.size_origin_tv);
        // No fill view or fill drawables are set here, so this option keeps a null fillIcon and
        // zero fill ids, and setSelected leaves any fill image alone.
        originOption = new SizeOption.Builder()
                .setLayout(originLayout)
                .setIcon(originIcon)
                .setLabel(originLabel)
                .setSelectedIcon(R.drawable.ic_size_origin_selected)
                .setUnselectedIcon(R.drawable.ic_size_original_unselected)
                .build();
        // Each handler passes a fixed index, and those indexes must match the case labels in
        // setCheckedPosition; reordering or adding a choice means changing both places.
        originLayout.setOnClickListener(this::onOriginClick);

        squareLayout = findViewById(R.id.size_square_layout);
        squareIcon = findViewById(R.id.size_square_iv);
        squareLabel = findViewById(R.id.size_square_tv);
        squareOption = new SizeOption.Builder()
                .setLayout(squareLayout)
                .setIcon(squareIcon)
                .setLabel(squareLabel)
                .setSelectedIcon(R.drawable.ic_size_square_selected)
                .setUnselectedIcon(R.drawable.ic_size_square_unselected)
                .build();
        squareLayout.setOnClickListener(this::onSquareClick);

        rectangleLayout = findViewById(R.id.size_rectangle_layout);
        rectangleIcon = findViewById(R.id.size_rectangle_iv);
        rectangleLabel = findViewById(R.id.size_rectangle_tv);
        rectangleOption = new SizeOption.Builder()
                .setLayout(rectangleLayout)
                .setIcon(rectangleIcon)
                .setLabel(rectangleLabel)
                .setSelectedIcon(R.drawable.ic_size_rectangle_selected)
                .setUnselectedIcon(R.drawable.ic_size_rectangle_unselected)
                .build();
        rectangleLayout.setOnClickListener(this::onRectangleClick);

        storyLayout = findViewById(R.id.size_story_layout);
        storyIcon = findViewById(R.id.size_story_iv);
        storyLabel = findViewById(R.id.size_story_tv);
        storyFillIcon = findViewById(R.id.size_story_fill_iv);
        // Unlike the other seven, this option gets the fill view and both fill drawables, so
        // selecting or clearing it also swaps the second image.
        storyOption = new SizeOption.Builder()
                .setLayout(storyLayout)
                .setIcon(storyIcon)
                .setLabel(storyLabel)
                .setSelectedIcon(R.drawable.ic_size_story_selected)
                .setUnselectedIcon(R.drawable.ic_size_story_unselected)
                .setFillIcon(storyFillIcon)
                .setSelectedFillIcon(R.drawable.ic_size_story_fill_selected)
                .setUnselectedFillIcon(R.drawable.ic_size_story_fill_unselected)
                .build();
        storyLayout.setOnClickListener(this::onStoryClick);

        youtubeLayout = findViewById(R.id.size_youtube_layout);
        youtubeIcon = findViewById(R.id.size_youtube_iv);
        youtubeLabel = findViewById(R.id.size_youtube_tv);
        youtubeOption = new SizeOption.Builder()
                .setLayout(youtubeLayout)
                .setIcon(youtubeIcon)
                .setLabel(youtubeLabel)
                .setSelectedIcon(R.drawable.ic_size_youtube_selected)
                .setUnselectedIcon(R.drawable.ic_size_youtube_unselected)
                .build();
        youtubeLayout.setOnClickListener(this::onYoutubeClick);

        tiktokLayout = findViewById(R.id.size_tiktok_layout);
        tiktokIcon = findViewById(R.id.size_tiktok_iv);
        tiktokLabel = findViewById(R.id.size_tiktok_tv);
        tiktokOption = new SizeOption.Builder()
                .setLayout(tiktokLayout)
                .setIcon(tiktokIcon)
                .setLabel(tiktokLabel)
                .setSelectedIcon(R.drawable.ic_size_tiktok_selected)
                .setUnselectedIcon(R.drawable.ic_size_tiktok_unseleted)
                .build();
        tiktokLayout.setOnClickListener(this::onTiktokClick);

        ratio34Layout = findViewById(R.id.size_3_4_layout);
        ratio34Icon = findViewById(R.id.size_3_4_iv);
        ratio34Label = findViewById(R.id.size_3_4_tv);
        ratio34Option = new SizeOption.Builder()
                .setLayout(ratio34Layout)
                .setIcon(ratio34Icon)
                .setLabel(ratio34Label)
                .setSelectedIcon(R.drawable.ic_size_3_4_selected)
                .setUnselectedIcon(R.drawable.ic_size_3_4_unseleted)
                .build();
        ratio34Layout.setOnClickListener(this::onRatio34Click);

        ratio32Layout = findViewById(R.id.size_3_2_layout);
        ratio32Icon = findViewById(R.id.size_3_2_iv);
        ratio32Label = findViewById(R.id.size_3_2_tv);
        ratio32Option = new SizeOption.Builder()
                .setLayout(ratio32Layout)
                .setIcon(ratio32Icon)
                .setLabel(ratio32Label)
                .setSelectedIcon(R.drawable.ic_size_3_2_selected)
                .setUnselectedIcon(R.drawable.ic_size_3_2_unseleted)
                .build();
        ratio32Layout.setOnClickListener(this::onRatio32Click);

    }

    /**
     * The eight handlers map origin, square, rectangle, story, youtube, tiktok, ratio34 and
     * ratio32 to indexes 0 through 7 in that order; the clicked view argument is not used.
     */
    private void onOriginClick(View view) {
        setCheckedPosition(0);
    }

    private void onSquareClick(View view) {
        setCheckedPosition(1);
    }

    private void onRectangleClick(View view) {
        setCheckedPosition(2);
    }

    private void onStoryClick(View view) {
        setCheckedPosition(3);
    }

    private void onYoutubeClick(View view) {
        setCheckedPosition(4);
    }

    private void onTiktokClick(View view) {
        setCheckedPosition(5);
    }

    private void onRatio34Click(View view) {
        setCheckedPosition(6);
    }

    private void onRatio32Click(View view) {
        setCheckedPosition(7);
    }

    /**
     * Runs whenever layout gives this view a new size, which is after the children have been laid
     * out and their text layouts exist.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Shrink the story label when it does not fit
        if(w != 0 && h != 0) {
            // getLayout() is null until the label has been laid out, so the check avoids a call on
            // null; getEllipsisCount(0) counts characters cut from the first line, and any count
            // above zero means the text did not fit.
            if (storyLabel.getLayout()!= null  && storyLabel.getLayout().getEllipsisCount(0) > 0) {
                // TextView.setTextSize(float) uses scaled pixels, so this sets 9sp; nothing in
                // this class restores the earlier size if the view later grows wide enough.
                storyLabel.setTextSize(9);
            }
        }
    }

    /**
     * Example: with 2 checked, setCheckedPosition(5) clears rectangle in the first switch,
     * highlights tiktok in the second, stores 5 and reports 5. Calling it again with 5 returns at
     * the first check, with no restyling and no callback. An index outside 0 to 7, such as 9,
     * highlights nothing but is still stored and reported, and the next call then takes the
     * default branch.
     */
    public void setCheckedPosition(int position) {
        //Uncheck before state
        if (position == checkedPosition) return;
        // Only the previously checked option needs clearing, because each call highlights at most
        // one option and clears the previous one first.
        switch (checkedPosition) {
            case 0:
                if (originOption != null)
                    originOption.setSelected(false);
                break;
            case 1:
                if (squareOption != null)
                    squareOption.setSelected(false);
                break;
            case 2:
                if (rectangleOption != null)
                    rectangleOption.setSelected(false);
                break;
            case 3:
                if (storyOption != null)
                    storyOption.setSelected(false);
                break;
            case 4:
                if (youtubeOption != null)
                    youtubeOption.setSelected(false);
                break;
            case 5:
                if (tiktokOption != null)
                    tiktokOption.setSelected(false);
                break;
            case 6:
                if (ratio34Option != null)
                    ratio34Option.setSelected(false);
                break;
            case 7:
                if (ratio32Option != null)
                    ratio32Option.setSelected(false);
                break;
            // Reached on the first call, when checkedPosition is still -1, or after an
            // out-of-range index was stored; which option looks selected is then not tracked, so
            // all eight are reset, which also gives each option its unselected look on first use.
            default:
                if (originOption != null)
                    originOption.setSelected(false);
                if (squareOption != null)
                    squareOption.setSelected(false);
                if (rectangleOption != null)
                    rectangleOption.setSelected(false);
                if (storyOption != null)
                    storyOption.setSelected(false);
                if (youtubeOption != null)
                    youtubeOption.setSelected(false);
                if (tiktokOption != null)
                    tiktokOption.setSelected(false);
                if (ratio34Option != null)
                    ratio34Option.setSelected(false);
                if (ratio32Option != null)
                    ratio32Option.setSelected(false);
                break;
        }

        //Check new state
        switch (position) {
            case 0:
                if (originOption != null)
                    originOption.setSelected(true);
                break;
            case 1:
                if (squareOption != null)
                    squareOption.setSelected(true);
                break;
            case 2:
                if (rectangleOption != null)
                    rectangleOption.setSelected(true);
                break;
            case 3:
                if (storyOption != null)
                    storyOption.setSelected(true);
                break;
            case 4:
                if (youtubeOption != null)
                    youtubeOption.setSelected(true);
                break;
            case 5:
                if (tiktokOption != null)
                    tiktokOption.setSelected(true);
                break;
            case 6:
                if (ratio34Option != null)
                    ratio34Option.setSelected(true);
                break;
            case 7:
                if (ratio32Option != null)
                    ratio32Option.setSelected(true);
                break;
        }

        // The index is stored after the restyling and before the callback, so a listener that
        // calls getCheckedPosition already sees the new value, and one that calls
        // setCheckedPosition with the same index returns at once.
        checkedPosition = position;
        if (checkedListener != null) {
            checkedListener.onCheckedChanged(position);
        }

    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        checkedListener = listener;
    }

    /**
     * Holds one choice's views and the drawable ids for its two states; a view may be null and an
     * id may be 0, and setSelected treats either as absent since Android never assigns 0 as a
     * resource id.
     */
    static class SizeOption {

        LinearLayout layout;
        ImageView icon;
        ImageView fillIcon;
        TextView label;
        int selectedIconRes;
        int unselectedIconRes;
        int selectedFillIconRes;
        int unselectedFillIconRes;

        /**
         * Parameter order matters: the four int ids are adjacent and of the same type, so swapping
         * two of them would still compile but show the wrong drawables.
         */
        public SizeOption(LinearLayout layout, ImageView icon, ImageView fillIcon, TextView label, int selectedIconRes, int unselectedIconRes, int selectedFillIconRes, int unselectedFillIconRes) {
            this.layout = layout;
            this.icon = icon;
            this.fillIcon = fillIcon;
            this.label = label;
            this.selectedIconRes = selectedIconRes;
            this.unselectedIconRes = unselectedIconRes;
            this.selectedFillIconRes = selectedFillIconRes;
            this.unselectedFillIconRes = unselectedFillIconRes;
        }

        /**
         * Both branches set the same four properties (background, label color, icon, fill icon),
         * so switching state leaves nothing over from the other state; each view is null-checked
         * and each zero id skipped, so a partly built option still restyles whatever it has.
         */
        public void setSelected(boolean selected) {
            if (selected) {
                if (layout != null)
                    layout.setBackgroundResource(R.drawable.ic_size_bg_selected);

                if (label != null) {
                    // The color comes from BaseApplication.instance's resources, not from a view's
                    // context, so that instance must be set before any option is restyled; the
                    // null theme means the color resolves without theme attributes.
                    Resources resources = BaseApplication.instance.getResources();
                    int color = ResourcesCompat.getColor(resources, R.color.size_selected, null);
                    label.setTextColor(color);
                }

                if (icon != null && selectedIconRes != 0) {
                    icon.setImageResource(selectedIconRes);
                }

                if (fillIcon != null && selectedFillIconRes != 0) {
                    fillIcon.setImageResource(selectedFillIconRes);
                }
            } else {
                if (layout != null)
                    layout.setBackgroundResource(R.drawable.ic_size_bg_unselected);

                if (label != null) {
                    Resources resources = BaseApplication.instance.getResources();
                    int color = ResourcesCompat.getColor(resources, R.color.size_unselected, null);
                    label.setTextColor(color);
                }

                if (icon != null && unselectedIconRes != 0) {
                    icon.setImageResource(unselectedIconRes);
                }

                if (fillIcon != null && unselectedFillIconRes != 0) {
                    fillIcon.setImageResource(unselectedFillIconRes);
                }
            }
        }

        /**
         * Any field not set stays null or 0, which setSelected treats as absent, so build never
         * rejects an incomplete option; callers set only the parts a choice has.
         */
        static class Builder {
            LinearLayout layout;
            ImageView icon;
            ImageView fillIcon;
            TextView label;
            int selectedIconRes;
            int unselectedIconRes;
            int selectedFillIconRes;
            int unselectedFillIconRes;

            public Builder setLayout(LinearLayout layout) {
                this.layout = layout;
                return this;
            }

            public Builder setIcon(ImageView icon) {
                this.icon = icon;
                return this;
            }

            public Builder setFillIcon(ImageView fillIcon) {
                this.fillIcon = fillIcon;
                return this;
            }

            public Builder setLabel(TextView label) {
                this.label = label;
                return this;
            }

            public Builder setSelectedIcon(int selectedIconRes) {
                this.selectedIconRes = selectedIconRes;
                return this;
            }

            public Builder setUnselectedIcon(int unselectedIconRes) {
                this.unselectedIconRes = unselectedIconRes;
                return this;
            }

            public Builder setSelectedFillIcon(int selectedFillIconRes) {
                this.selectedFillIconRes = selectedFillIconRes;
                return this;
            }

            public Builder setUnselectedFillIcon(int unselectedFillIconRes) {
                this.unselectedFillIconRes = unselectedFillIconRes;
                return this;
            }

            /**
             * Copies the fields into the constructor in its parameter order; each call creates a
             * new SizeOption, so the same Builder could be reused without earlier options
             * changing.
             */
            public SizeOption build() {
                return new SizeOption(layout, icon, fillIcon, label, selectedIconRes, unselectedIconRes, selectedFillIconRes, unselectedFillIconRes);
            }
        }
    }
}
