/*
 * Shows a list of Photo objects passed in through the Intent as a three-column grid, where photos
 * can be removed and reordered by dragging, with a bottom panel for picking a background and a
 * canvas size option. PhotoAdapter holds the photo list and how the photos are drawn. The fields
 * fitType, selectedColor and selectedBackground track the user's choices and push them into
 * PhotoAdapter or BackgroundAdapter. Slower adapter updates run 16 ms later, after the progress
 * bar is made visible, and each delayed step first checks isFinishing(). Next opens MainActivity,
 * and on return onRestart and onResume reload the grid from SlideshowSession if it differs; back
 * writes the grid's photos into that session.
 */
package com.prirovik.slideshow.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.quatatro.common.Analytics;
import com.quatatro.common.BaseAppCompatActivity;
import com.quatatro.common.background.BackgroundColorUtils;
import com.quatatro.common.edit.DragTouchListener;
import com.quatatro.common.edit.ItemTouchCallback;
import com.quatatro.common.listener.ClickProxy;
import com.quatatro.common.size.SizeOptionsView;
import com.quatatro.common.ui.BackgroundAdapter;
import com.quatatro.common.ui.ColorPickerContainer;
import com.quatatro.common.ui.toast.ToastHelper;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.SlideshowSession;
import com.prirovik.slideshow.main.adapter.PhotoAdapter;
import com.prirovik.slideshow.main.decoration.SpacingItemDecoration;
import com.prirovik.zenutilis.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the back and next buttons, which reach onClick through ClickProxy wrappers
 * around this activity.
 */
public class EditPhotoActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView nextButton;
    private PhotoAdapter photoAdapter;
    private View bottomLayout;
    private ImageView scaleIcon;
    private SizeOptionsView sizeOptionsView;
    private BackgroundAdapter backgroundAdapter;
    private ColorPickerContainer colorPicker;
    private TextView tapTextView;
    /**
     * Snapshot of each photo's blur level and background color, taken when the color wheel opens
     * and given back to the adapter on cancel; it is cleared before each new snapshot.
     */
    private List<PhotoSize> savedSizes = new ArrayList<>();
    /**
     * Last color value reported by BackgroundAdapter; the color wheel's cancel passes it back to
     * backgroundAdapter.setSelectedIndex.
     */
    private int selectedColor;
    /**
     * Checked canvas size position, read from the "FIT_TYPE" extra with a default of 1; the value
     * 0 disables the fill/fit toggle and lets background choices apply without the fit toast.
     */
    private int fitType;
    /**
     * Background selection key; it starts as the first photo's path and then follows
     * photoAdapter.getSelectionKey() after removals and moves.
     */
    private String selectedBackground;
    /**
     * Set in onRestart and consumed, then reset, in onResume.
     */
    private boolean needsRefresh;
    private ProgressBar progressBar;
    /**
     * True between a Next tap and the following onRestart, so only a return from MainActivity
     * triggers the session comparison.
     */
    private boolean navigatedToMain;

    /**
     * The list goes in as a Serializable extra and is read back with getSerializableExtra; an
     * empty or missing list makes the new activity finish at once.
     */
    public static void start(Activity activity, final ArrayList<Photo> path, final int fitType) {
        Intent intent = new Intent(activity, EditPhotoActivity.class);
        intent.putExtra("PHOTO", path);
        intent.putExtra("FIT_TYPE", fitType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.logEvent("homepage_slideshow_confirm_visit");
        setStatusBarColor(R.color.bg);
        initialize();
    }

    private void initialize() {
        // Must run first: loadIntentPhotos uses photoAdapter, backgroundAdapter, sizeOptionsView
        // and nextButton, which are all created here.
        initViews();
        loadIntentPhotos();
    }

    private void initViews() {
        setContentView(R.layout.activity_edit_photo);
        findViewById(R.id.back).setOnClickListener(new ClickProxy(this));
        nextButton = (TextView) findViewById(R.id.next);
        nextButton.setOnClickListener(new ClickProxy(this));
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        photoAdapter = new PhotoAdapter();
        photoAdapter.setOnPhotoRemovedListener(this::onPhotoRemoved);
        photoAdapter.setOnPhotoMovedListener(this::onPhotoMoved);
        // Change animations are turned off and their duration set to zero, so item change
        // notifications redraw cells in place without a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (recyclerView.getItemAnimator() != null && itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            itemAnimator.setChangeDuration(0);
        }
        recyclerView.setAdapter(photoAdapter);
        // The callback wraps photoAdapter, but drags start by hand through
        // itemTouchHelper.startDrag in the listener below.
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(photoAdapter);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Every callback recolors tapTextView: a press sets tap_selected, and every other event
        // returns it to tap_unselected. tapTextView is assigned a few lines later, before any
        // touch can arrive.
        recyclerView.addOnItemTouchListener(new DragTouchListener(recyclerView) {

            @Override
            public void onItemPressed(final RecyclerView.ViewHolder viewHolder) {
                tapTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.tap_selected, null));
            }

            @Override
            public void onItemReleased(final RecyclerView.ViewHolder viewHolder) {
                tapTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.tap_unselected, null));
            }

            @Override
            public void onDragStarted(final RecyclerView.ViewHolder viewHolder) {
                tapTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.tap_unselected, null));
                // The adapter position is recorded in the adapter first; one frame later the
                // holder is looked up again by that position rather than reusing the one passed
                // in.
                final int position = viewHolder.getAdapterPosition();
                photoAdapter.setDraggedPosition(position);
                recyclerView.postDelayed(() -> startDragAt(position, itemTouchHelper), 16);
            }

            private void startDragAt(final int position, final ItemTouchHelper itemTouchHelper) {
                // The delayed call can run after the activity starts closing, so it does nothing
                // then.
                if (isFinishing() || recyclerView == null) {
                    return;
                }
                final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                // The lookup returns null when that position has no laid-out holder, and then no
                // drag starts.
                if (viewHolder != null) {
                    itemTouchHelper.startDrag(viewHolder);
                }
            }

            @Override
            public void onPressCancelled(final RecyclerView.ViewHolder viewHolder) {
                tapTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.tap_unselected, null));
            }

            @Override
            public void onDragEnded(final RecyclerView.ViewHolder viewHolder) {
                tapTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.tap_unselected, null));
            }
        });
        tapTextView = (TextView) findViewById(R.id.tap_tv);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        initBackgroundPanel();
    }

    private void onPhotoRemoved(final int position) {
        logEvent("homepage_slideshow_confirm_unselectpic");
        // The Next label shows the adapter's count after removal, e.g. 4 photos minus one gives 3.
        nextButton.setText(String.format(getString(R.string.edit_photo_next),
                photoAdapter.getItemCount()));
        final String selectionKey = photoAdapter.getSelectionKey();
        // The background list is updated only when the key changes. While backgroundAdapter is
        // null the stored key is also left as it was, so a later check still sees the difference.
        if (!TextUtils.equals(selectionKey, selectedBackground)) {
            //selection key changed, refresh background selection
            if (backgroundAdapter != null) {
                //already init
                selectedBackground = selectionKey;
                backgroundAdapter.setSelectedBackground(selectedBackground);
            }
        }
    }

    private void onPhotoMoved(final int fromPosition, final int toPosition) {
        // Same key check as for removal; a reorder can change the key even though the photo count
        // stays the same.
        final String selectionKey = photoAdapter.getSelectionKey();
        if (!TextUtils.equals(selectionKey, selectedBackground)) {
            //selection key changed, refresh background selection
            if (backgroundAdapter != null) {
                //already init
                selectedBackground = selectionKey;
                backgroundAdapter.setSelectedBackground(selectedBackground);
            }
        }
    }

    private void initBackgroundPanel() {
        bottomLayout = findViewById(R.id.bottom_layout);
        RelativeLayout bgLayout = (RelativeLayout) findViewById(R.id.bg_layout);
        TextView bgTitle = (TextView) findViewById(R.id.bg_tv);
        View bgView = findViewById(R.id.bg_v);
        RecyclerView bgRecyclerView = (RecyclerView) findViewById(R.id.bg_recycler_view);
        RelativeLayout canvasLayout = (RelativeLayout) findViewById(R.id.canvas_layout);
        TextView canvasTitle = (TextView) findViewById(R.id.canvas_tv);
        View canvasView = findViewById(R.id.canvas_v);
        // Both colors are resolved once and captured by the two tab click lambdas, so each tab
        // lights its own title and dims the other.
        final int white = ResourcesCompat.getColor(getResources(), R.color.white_color, null);
        final int disable = ResourcesCompat.getColor(getResources(), R.color.disable_white, null);
        bgLayout.setOnClickListener(v -> showBackgroundPanel(bgRecyclerView, bgTitle, white, bgView,
                canvasTitle, disable, canvasView, v));
        canvasLayout.setOnClickListener(v -> showCanvasPanel(bgRecyclerView, bgTitle, disable, bgView,
                canvasTitle, white, canvasView, v));
        scaleIcon = (ImageView) findViewById(R.id.scale_iv);
        scaleIcon.setOnClickListener(v -> onScaleClick(v));
        sizeOptionsView = (SizeOptionsView) findViewById(R.id.size_options_view);
        sizeOptionsView.setOnCheckedListener(position -> onSizeOptionChanged(position));
        bgRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // selectedBackground is still null at this point, because loadIntentPhotos runs later and
        // sets the real key through setSelectedBackground.
        backgroundAdapter = new BackgroundAdapter(selectedBackground, -1, ((position, color) ->
                onBackgroundColorChanged(position, color)));
        bgRecyclerView.setAdapter(backgroundAdapter);
        colorPicker = (ColorPickerContainer) findViewById(R.id.color_pick_container);
        colorPicker.setOnColorListener(new ColorPickerContainer.ColorPickListener() {
            @Override
            public void onCancel() {
                logEvent("pve_edit_colorwheel_cancel");
                setColorPickerVisible(false);
                // Undoes live color previews by restoring the blur levels and colors captured when
                // the wheel opened, then reselects the stored value.
                if (photoAdapter != null && savedSizes != null) {
                    photoAdapter.restoreSizes(savedSizes);
                    backgroundAdapter.setSelectedIndex(selectedColor);
                }
            }

            @Override
            public void onDone(int color) {
                logEvent("pve_edit_colorwheel_done");
                // Confirming only hides the picker, because onColorChanged has already applied
                // each color to the adapter.
                setColorPickerVisible(false);
            }

            @Override
            public void onColorChanged(int color, boolean fromUser) {
                // Color changes flagged fromUser return here; only other changes reach the
                // adapter, and Color.TRANSPARENT is ignored. When not in fill mode and fitType is
                // non-zero, the toast shows on every applied change.
                if (fromUser) {
                    return;
                }
                if (photoAdapter != null && color != Color.TRANSPARENT) {
                    photoAdapter.setBackgroundColor(color);
                    if (!photoAdapter.isFillMode() && fitType != 0) {
                        ToastHelper.show(R.string.slideshow_bg_fit);
                    }
                }
            }
        });
    }

    private void showBackgroundPanel(final RecyclerView bgRecyclerView, final TextView bgTitle, final int white, final View bgView,
                                     final TextView canvasTitle, final int disable, final View canvasView, final View view) {
        // Acts only when the background list is hidden, so tapping the active tab again neither
        // logs nor toggles anything.
        if (bgRecyclerView.getVisibility() != View.VISIBLE) {
            logEvent("homepage_slideshow_confirm_background");
            bgRecyclerView.setVisibility(View.VISIBLE);
            bgTitle.setTextColor(white);
            bgView.setVisibility(View.VISIBLE);
            sizeOptionsView.setVisibility(View.GONE);
            canvasTitle.setTextColor(disable);
            canvasView.setVisibility(View.GONE);
        }
    }

    private void showCanvasPanel(final RecyclerView bgRecyclerView, final TextView bgTitle, final int disable, final View bgView,
                                 final TextView canvasTitle, final int white, final View canvasView, final View view) {
        // The guard checks sizeOptionsView, which is the content this tab reveals.
        if (sizeOptionsView.getVisibility() != View.VISIBLE) {
            logEvent("homepage_slideshow_confirm_canvas");
            bgRecyclerView.setVisibility(View.GONE);
            bgTitle.setTextColor(disable);
            bgView.setVisibility(View.GONE);
            sizeOptionsView.setVisibility(View.VISIBLE);
            canvasTitle.setTextColor(white);
            canvasView.setVisibility(View.VISIBLE);
        }
    }

    private void onScaleClick(final View view) {
        // With fitType 0 the toggle does nothing and the icon stays in its disabled state.
        if (fitType != 0) {
            progressBar.setVisibility(View.VISIBLE);
            updateScaleIcon();
            // The mode is read before the toggle. For example, in fill mode the event logged is
            // the "full" one, and applyFitMode then sets fill mode to false and refreshes the icon
            // again.
            final boolean fillMode = photoAdapter.isFillMode();
            logEvent(fillMode ? "homepage_slideshow_confirm_full" : "homepage_slideshow_confirm_fit");
            progressBar.setVisibility(View.VISIBLE);
            progressBar.postDelayed(() -> applyFitMode(fillMode), 16);
        }
    }

    private void applyFitMode(final boolean fillMode) {
        if (isFinishing()) {
            return;
        }
        // Flips the mode captured at click time rather than reading it again.
        photoAdapter.setFillMode(!fillMode);
        progressBar.setVisibility(View.GONE);
        updateScaleIcon();
    }

    private void onSizeOptionChanged(final int position) {
        logEvent("homepage_slideshow_canvas_" + SizeOptionsView.SizeOptionsHelper.getSizeName(position));
        // fitType is stored before the null check, so the choice is kept even when the adapter
        // does not exist yet.
        fitType = position;
        if (photoAdapter == null) {
            //not init yet
            return;
        }
        // The icon reflects the new fitType at once, while the adapter's fit type changes only
        // after the 16 ms delay.
        updateScaleIcon();
        progressBar.setVisibility(View.VISIBLE);
        progressBar.postDelayed(() -> applyFitType(position), 16);
    }

    private void applyFitType(final int position) {
        if (isFinishing()) {
            return;
        }
        photoAdapter.setFitType(position);
        progressBar.setVisibility(View.GONE);
    }

    private void onBackgroundColorChanged(int position, final int color) {
        // Stored before the null check, so onCancel can reselect it later.
        selectedColor = color;
        if (photoAdapter == null) {
            return;
        }
        logEvent("homepage_slideshow_confirm_bg_adjust");
        final boolean fillMode = photoAdapter.isFillMode();
        // Position 0 opens the color wheel instead of applying a background, after recording every
        // photo's current state in savedSizes.
        if (position == 0) {
            logEvent("slideshow_edit_bgnsize_colorwheel");
            setColorPickerVisible(true);
            savedSizes.clear();
            for (Photo photo : photoAdapter.getPhotos()) {
                // The PhotoSize width slot receives the blur level and the height slot the
                // background color.
                savedSizes.add(new PhotoSize(photo.getBlurLevel(), photo.getBgColor()));
            }
        } else if (fillMode || fitType == 0) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.postDelayed(() -> applyBackground(position), 16);
        } else {
            ToastHelper.show(R.string.slideshow_bg_fit);
            photoAdapter.setBackground(position);
        }
    }

    private void applyBackground(final int position) {
        if (isFinishing()) {
            return;
        }
        photoAdapter.setBackground(position);
        progressBar.setVisibility(View.GONE);
    }

    private void setColorPickerVisible(boolean visible) {
        // The picker and the scale icon are never shown together. The bottom layout becomes
        // INVISIBLE rather than GONE, so it keeps its space in the layout.
        colorPicker.setVisibility(visible ? View.VISIBLE : View.GONE);
        scaleIcon.setVisibility(!visible ? View.VISIBLE : View.GONE);
        bottomLayout.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    private void updateScaleIcon() {
        // The disabled icon is used whenever fitType is 0, whatever the adapter's fill mode.
        if (fitType == 0) {
            scaleIcon.setImageResource(R.drawable.ic_full_disable);
        } else {
            final boolean fillMode = photoAdapter.isFillMode();
            scaleIcon.setImageResource(fillMode ? R.drawable.ic_full : R.drawable.ic_fit);
        }
    }

    private void loadIntentPhotos() {
        Intent intent = getIntent();
        // A null Intent and a null or empty photo list both close the activity without showing
        // anything.
        if (intent == null) {
            finish();
            return;
        }
        final ArrayList<Photo> selectedPhotos = (ArrayList<Photo>) intent.getSerializableExtra("PHOTO");
        if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
            selectedBackground = selectedPhotos.get(0).getPath();
        }
        // Steps run in order: fit type, checked size, label, photos, then background key and
        // index. Fill mode is switched on if any photo is CENTER_INSIDE, and the icon is set last
        // so it reads that mode.
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            fitType = intent.getIntExtra("FIT_TYPE", 1);
            sizeOptionsView.setCheckedPosition(fitType);
            nextButton.setText(String.format(getString(R.string.edit_photo_next),
                    selectedPhotos.size()));
            photoAdapter.setPhotos(selectedPhotos);
            backgroundAdapter.setSelectedBackground(selectedBackground);
            backgroundAdapter.setSelectedIndex(resolveFitType(selectedPhotos));
            photoAdapter.setFillMode(hasCenterInsidePhoto(selectedPhotos));
            //set scale icon
            updateScaleIcon();
        } else {
            finish();
        }
    }

    private boolean hasCenterInsidePhoto(final List<Photo> photos) {
        // Returns true at the first CENTER_INSIDE photo; a null or empty list gives false.
        if (photos == null || photos.isEmpty()) {
            return false;
        }
        for (final Photo photo : photos) {
            if (photo.getScaleType() == Photo.ScaleType.CENTER_INSIDE) {
                return true;
            }
        }
        return false;
    }

    // background index shared by all photos, or -1 if they differ or it is unknown
    private int resolveFitType(final List<Photo> photos) {
        if (photos == null || photos.isEmpty()) {
            return -1;
        }
        //check if all photos are same size
        int width = photos.get(0).getBlurLevel();
        int height = photos.get(0).getBgColor();
        boolean allSameSize = true;
        // Starts at index 1 because photo 0 is the reference, so a single photo always counts as
        // uniform.
        for (int i = 1, size = photos.size(); i < size; i++) {
            final Photo photo = photos.get(i);
            if (photo.getBlurLevel() != width || photo.getBgColor() != height) {
                allSameSize = false;
                break;
            }
        }
        if (!allSameSize) {
            return -1;
        }
        // Worked values: a shared blur level of 50 gives 1 and of 100 gives 2. Otherwise the
        // shared color is looked up in BackgroundColorUtils and its index is shifted by 3, so
        // index 0 maps to 3 and an unknown color gives -1.
        if (width == 50) {
            return 1;
        }
        if (width == 100) {
            return 2;
        }
        int backgroundIndex = BackgroundColorUtils.getBackgroundIndex(height);
        if (backgroundIndex == -1) {
            return -1;
        }
        return backgroundIndex + 3;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                logEvent("homepage_slideshow_confirm_back");
                onBackPressed();
                break;
            case R.id.next:
                logEvent("homepage_slideshow_confirm_next");
                // Set before the launch so the next onRestart knows the user is returning from
                // MainActivity.
                navigatedToMain = true;
                // Passes the grid's current order and the checked size position; the session is
                // not written on this path.
                MainActivity.launch(this, photoAdapter.getPhotos(), sizeOptionsView.getCheckedPosition());
                break;
            default:
                break;
        }
    }

    private void saveSelection() {
        // Called from onBackPressed, so the session holds the latest grid order when the back
        // button or the back key leaves this screen.
        SlideshowSession.getInstance().setPhotos(photoAdapter.getPhotos());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is cleared after use, so a later restart, such as coming back from the home
        // screen, skips the comparison.
        if (navigatedToMain) {
            needsRefresh = hasSelectionChanged();
            navigatedToMain = false;
        }
    }

    private boolean hasSelectionChanged() {
        // Returns true on the first difference found: the checked size against the session fit
        // type, a null list on either side, a size mismatch, or a pair of photos that are not
        // equal. A null photo in the adapter is skipped and so never counts as changed.
        if (sizeOptionsView != null
                && sizeOptionsView.getCheckedPosition() != SlideshowSession.getInstance().getFitType()) {
            return true;
        }
        final List<Photo> adapterPhotos = photoAdapter.getPhotos();
        final List<Photo> savedPhotos = SlideshowSession.getInstance().getPhotos();
        if (adapterPhotos == null || savedPhotos == null) {
            return true;
        }
        if (adapterPhotos.size() != savedPhotos.size()) {
            return true;
        }
        for (int i = 0; i < adapterPhotos.size(); ++i) {
            final Photo adapterPhoto = adapterPhotos.get(i);
            final Photo sessionPhoto = savedPhotos.get(i);
            if (adapterPhoto != null && !adapterPhoto.equals(sessionPhoto)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onRestart, so a change found there is applied here. The checked size,
        // the grid and the Next count are reloaded from SlideshowSession.
        if (needsRefresh) {
            needsRefresh = false;
            sizeOptionsView.setCheckedPosition(SlideshowSession.getInstance().getFitType());
            photoAdapter.setPhotos(SlideshowSession.getInstance().getPhotos());
            nextButton.setText(String.format(getString(R.string.edit_photo_next),
                    photoAdapter.getItemCount()));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key while the picker is open only hides it. onCancel does not run, so colors
        // already applied stay in place.
        if (keyCode == KeyEvent.KEYCODE_BACK && colorPicker.getVisibility() == View.VISIBLE) {
            setColorPickerVisible(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        logEvent("slideshow_confirm_return");
        // Written before super.onBackPressed() so the session is updated before this activity
        // finishes.
        saveSelection();
        super.onBackPressed();
    }

    /**
     * Mutable pair of ints; in this activity each one stores one photo's blur level and background
     * color for the color wheel's cancel.
     */
    public static class PhotoSize {
        private int width;
        private int height;

        public PhotoSize(final int width, final int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public void setWidth(final int width) {
            this.width = width;
        }

        public void setHeight(final int height) {
            this.height = height;
        }
    }
}
