/*
 * Edits how one photo from a slideshow list sits on its canvas: the canvas aspect ratio, fit or
 * fill, zoom, position, and a blurred or solid-color background. readIntent must run first,
 * because it picks the edited Photo and the size option from the launching intent, and every other
 * init method reads both. Edits are written straight onto that Photo, with the fields position,
 * fullFit and extraZoom shared between handlers. Work that needs view sizes, such as
 * updateZoomLimits and re-blurring, is posted to run after layout. On Apply or Back, saveMatrix
 * turns the PhotoView's matrix into stored values, and the whole list, size option and index are
 * returned as the activity result.
 */
package com.prirovik.slideshow.main.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatatro.common.background.BackgroundColorUtils;
import com.quatatro.common.background.photoview.PhotoUserActionListener;
import com.quatatro.common.background.photoview.PhotoView;
import com.quatatro.common.size.SizeOptionsView;
import com.quatatro.common.ui.BackgroundAdapter;
import com.quatatro.common.ui.ColorPickerContainer;
import com.quatatro.common.ui.MainRelativeLayout;
import com.xw.repo.BubbleSeekBar;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.base.BaseAppCompatActivity;
import com.prirovik.slideshow.main.EditPhotoActivity;
import com.prirovik.videorecorder.bitmap.ScaleMode;
import com.prirovik.videorecorder.bitmaprecorder.source.OriginBitmapSource;
import com.prirovik.zenutilis.BlurUtils;
import com.prirovik.zenutilis.ParcelableMatrix;
import com.prirovik.zenutilis.Photo;
import com.prirovik.zenutilis.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class EditSizeActivity extends BaseAppCompatActivity {
    private PhotoView photoView;
    private ImageView scaleTypeView;

    private MainRelativeLayout mainLayout;
    private BubbleSeekBar zoomSeekBar;
    /**
     * Lower zoom factor used in two places: negative seek bar progress shrinks the image by up to
     * this amount, and updateZoomLimits sets the minimum scale to a third of it.
     */
    private float minZoom = 0.5f;
    /**
     * Computed in updateZoomLimits as the scale above 1 that makes the image fill the canvas. Seek
     * bar progress 50 maps to scale 1 + extraZoom.
     */
    private float extraZoom;
    private ImageView leftButton;
    private ImageView rightButton;
    private ColorPickerContainer colorPicker;
    private View bottomMenu;
    private View sizeFitLayout;

    /**
     * Selected canvas size option, and also the key for SizeHelper.getRatio. Value 0 disables the
     * fit/fill and move controls. It defaults to 1 when the intent lacks it.
     */
    private int position;
    private List<Photo> photos;
    /**
     * Index of the edited photo in photos. The default of -1 leaves photo null.
     */
    private int index;
    // Set once the photo is fit inside or moved by the user; when false, saving falls back to center crop
    private boolean fullFit = false;
    /**
     * Holds the second value reported by the background adapter's callback. onCancel hands it back
     * to the adapter's setSelectedIndex.
     */
    private int selectedBgColor;
    /**
     * Reuses the PhotoSize pair to snapshot the state before the color picker opens: the width
     * holds the blur level and the height holds the background color.
     */
    private EditPhotoActivity.PhotoSize bgColorSetting;
    private TextView pinchTipView;

    private Photo photo;
    /**
     * Chooses which tab, canvas or background, is shown first in initBackgroundPanel.
     */
    private boolean showCanvas;
    private RelativeLayout applyAllTipsLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logEvent("slideshow_canvasnbg_visit");
        setContentView(R.layout.activity_edit_size);

        // Runs after setContentView so that every findViewById in the init methods resolves
        // against the inflated layout.
        initViews();
        setStatusBarColor(R.color.bg);
    }

    private void initViews() {
        // Must come first, since photo and position set here are read by all later init steps.
        readIntent();

        initPhotoView();
        initApplyAll();
        initScaleButtons();
        initBackgroundPanel();
    }

    private void initPhotoView() {
        mainLayout = (MainRelativeLayout) findViewById(R.id.main_layout);
        photoView = (PhotoView) findViewById(R.id.record_iv);

        // The ratio of the selected size option sets the aspect ratio of the canvas layout.
        float ratio = SizeOptionsView.SizeHelper.getRatio(position);
        mainLayout.setRatio(ratio);

        // These limits only hold until layout. updateZoomLimits replaces them once the view size
        // is known.
        photoView.setMediumScale(0.5f);
        photoView.setMinimumScale(0.1f);
        photoView.setMaximumScale(3.0f);
        int w = ScreenUtils.getScreenWidth();
        // Loads the bitmap bounded by a square the width of the screen.
        Bitmap bitmap = new OriginBitmapSource(this.photo).loadBitmap(w, w);
        photoView.setImageBitmap(bitmap);

        pinchTipView = (TextView) findViewById(R.id.tv_pinch_tip);
        // Each matrix change passes the image's displayed bounds to updateTipColor.
        photoView.setOnMatrixChangeListener(bound -> updateTipColor(bound));
        photoView.setUserActionListener(new PhotoUserActionListener() {
            @Override
            public void onMove() {
                logEvent("slideshow_edit_pic_move");
            }

            @Override
            public void onUserTransform() {
                // Any user transform marks the photo as adjusted, so saveMatrix keeps the user's
                // matrix instead of resetting it to center crop.
                fullFit = true;
            }

            @Override
            public void onPinch() {
                logEvent("slideshow_edit_pic_pintch");
            }
        });
    }

    /**
     * Turns the pinch tip white as soon as any edge of the image lies inside the view. Once it is
     * white, the bounds are no longer checked. applyBackground sets it back to red while the image
     * covers the whole view.
     */
    private void updateTipColor(RectF bound) {
        if (pinchTipView.getCurrentTextColor() != Color.WHITE) {
            if (bound.left > 0 || bound.top > 0 || bound.right < photoView.getWidth() || bound.bottom < photoView.getHeight()) {
                pinchTipView.setTextColor(Color.WHITE);
            }
        }
    }

    private void initScaleButtons() {
        scaleTypeView = (ImageView) findViewById(R.id.iv_scale_type);
        updateScaleIcon();
        scaleTypeView.setOnClickListener(v -> onScaleTypeClick(v));

        leftButton = (ImageView) findViewById(R.id.iv_left);
        leftButton.setOnClickListener(v -> onLeftClick(v));
        rightButton = (ImageView) findViewById(R.id.iv_right);
        rightButton.setOnClickListener(v -> onRightClick(v));

        zoomSeekBar = (BubbleSeekBar) findViewById(R.id.seekbar);
        zoomSeekBar.setProgress(photo.getZoomProgress());
        zoomSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {

            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Maps progress to scale. At 0 or above, scale = 1 + progress/50 × extraZoom, so
                // with extraZoom 0.6, progress 25 gives 1.3 and progress 50 gives 1.6, which fills
                // the canvas. Below 0 the formula simplifies to 1 + progress/50 × minZoom, so -50
                // gives 0.5.
                if (progress >= 0) {
                    photoView.setScale(1 + progress * 1.0f / 50 * extraZoom);
                } else {
                    photoView.setScale(1 + progress * -1.0f / -50 * minZoom);
                }
                // Stores the float progress on the photo so that updateZoomLimits can restore the
                // bar later.
                photo.setZoomProgress(progressFloat);
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                // fullFit stays false only in fill mode 1 with progress at least 50, which means
                // the image still fills the canvas and saving may fall back to center crop.
                fullFit = !(photo.getFillMode() == 1 && progressFloat >= 50);
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean b) {
                logEvent("slideshow_edit_zoom");
                fullFit = !(photo.getFillMode() == 1 && progressFloat >= 50);
                // When the gesture ends, the current supplementary matrix is snapshotted onto the
                // photo.
                Matrix matrix = new Matrix();
                photoView.getSuppMatrix(matrix);
                photo.setMatrix(new ParcelableMatrix(matrix));
            }
        });
    }

    /**
     * Toggles between fill mode 1 (fill) and fill mode 2 (fit). It is ignored on size option 0.
     * Both branches set CENTER_INSIDE; center crop is applied only later, in saveMatrix, when fill
     * mode is 1 and fullFit is false.
     */
    private void onScaleTypeClick(View v) {
        if (position == 0) {
            return;
        }

        if (photo.getFillMode() == 1) {
            scaleTypeView.setImageResource(R.drawable.background_full_selector);
            logEvent("homepage_slideshow_edit_fit");
            // Progress 0 gives scale 1, so the whole image fits inside the canvas.
            zoomSeekBar.setProgress(0);
            photo.setScaleType(Photo.ScaleType.CENTER_INSIDE);
            photo.setFillMode(2);
            photo.setZoomProgress(0f);
            fullFit = true;
        } else {
            scaleTypeView.setImageResource(R.drawable.background_fit_selector);
            logEvent("homepage_slideshow_edit_full");
            // Progress 50 gives scale 1 + extraZoom, which fills the canvas.
            zoomSeekBar.setProgress(50);
            photo.setScaleType(Photo.ScaleType.CENTER_INSIDE);
            photo.setFillMode(1);
            photo.setZoomProgress(50f);
            fullFit = false;
        }
    }

    /**
     * Moves the image left, or up, depending on which axis moveImage picks.
     */
    private void onLeftClick(View v) {
        moveImage(true);
    }

    /**
     * Moves the image right, or down, depending on which axis moveImage picks.
     */
    private void onRightClick(View v) {
        moveImage(false);
    }

    /**
     * The apply-all icon only shows a confirmation tip. Clicking the confirm layout applies the
     * change, and clicking the tip layout itself dismisses it.
     */
    private void initApplyAll() {
        applyAllTipsLayout = (RelativeLayout) findViewById(R.id.apply_all_tips_layout);

        findViewById(R.id.apply_all_iv).setOnClickListener(v -> onApplyAllClick(v));
        findViewById(R.id.apply_iv).setOnClickListener(v -> onApplyClick(v));

        findViewById(R.id.apply_all_layout).setOnClickListener(v -> onApplyAllConfirm(v));
        applyAllTipsLayout.setOnClickListener(v -> onApplyAllTipDismiss(v));
    }

    private void onApplyAllClick(View v) {
        logEvent("slideshow_canvasnbg_applytoall");
        applyAllTipsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The result is set before onBackPressed, so the finishing activity returns it.
     */
    private void onApplyClick(View v) {
        saveResult();
        onBackPressed();
    }

    private void onApplyAllConfirm(View v) {
        // Saves the current photo's matrix and translation first, so the returned list carries
        // them. The guard then stops apply-all when index does not point into photos.
        saveMatrix();
        if (photos == null || index < 0 || index >= photos.size()) {
            return;
        }

        int scaleType = photo.getFillMode();
        int bgType = photo.getBlurLevel();
        int bgColor = photo.getBgColor();

        int zoomProgress;
        Photo.ScaleType scaleValue;
        // For fit mode or size option 0, other photos get zoom 0 and this photo's scale type.
        // Otherwise they get zoom 50 with CENTER_CROP, i.e. fill.
        if (scaleType == 2 || position == 0) {
            zoomProgress = 0;
            scaleValue = photo.getScaleType();
        } else {
            zoomProgress = 50;
            scaleValue = Photo.ScaleType.CENTER_CROP;
        }

        // Compares references, so only the edited instance is skipped and it keeps its own matrix.
        for (Photo target : photos) {
            if (target == this.photo) {
                continue;
            }
            // A nonzero blur level is copied as blur. Otherwise only the background color is
            // copied, and the target's other background value is left untouched.
            if (bgType != 0) {
                target.setBlurLevel(bgType);
            } else {
                target.setBgColor(bgColor);
            }
            target.setZoomProgress((float) zoomProgress);

            // Translation and matrix are cleared, so every target starts from its default
            // placement under the copied mode and zoom.
            target.setTranslateX(0f);
            target.setTranslateY(0f);
            target.setFillMode(scaleType);
            target.getMatrix().reset();
            target.setScaleType(scaleValue);
        }

        // Uses the same result extras as saveResult, so the caller reads both paths the same way.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("photoList", (ArrayList<? extends Parcelable>) photos);
        intent.putExtra("checkedPosition", position);
        intent.putExtra("index", index);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    private void onApplyAllTipDismiss(View v) {
        applyAllTipsLayout.setVisibility(View.GONE);
        logEvent("slideshow_canvasnbg_applytoall_bubble");
    }

    private void readIntent() {
        // If index is missing or out of range, photo stays null, and later steps that check for
        // null skip their work.
        photos = getIntent().getParcelableArrayListExtra("photos");
        position = getIntent().getIntExtra("position", 1);
        index = getIntent().getIntExtra("index", -1);
        if (photos != null && index >= 0 && index < photos.size()) {
            photo = photos.get(index);
        }

        showCanvas = getIntent().getBooleanExtra("showCanvas", false);
        // fullFit starts true only for a photo saved in fit mode 2. On size option 0 it stays
        // false.
        if (position != 0 && photo != null) {
            fullFit = photo.getFillMode() == 2;
        }
    }


    private void initBackgroundPanel() {
        // Returning here leaves bottomMenu, sizeFitLayout and colorPicker unset.
        if (photo == null) {
            return;
        }

        bottomMenu = findViewById(R.id.bottom_menu);
        sizeFitLayout = findViewById(R.id.size_fit_layout);
        RecyclerView bgRecyclerView = (RecyclerView) findViewById(R.id.bg_recycler_view);
        bgRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        int bgIndex = getBgIndex();
        BackgroundAdapter adapter = new BackgroundAdapter(photo.getPath(), getBgIndex(), (position, resource) -> onBgTabSelected(position, resource));
        // A bgIndex of -1 means the saved color is not a preset, so no adapter item can apply it
        // and the view is colored directly.
        if (bgIndex == -1) {
            photoView.setBgColor(photo.getBgColor());
        }
        bgRecyclerView.setAdapter(adapter);

        SizeOptionsView sizeOptionsView = (SizeOptionsView) findViewById(R.id.size_options_view);
        sizeOptionsView.setCheckedPosition(position);
        sizeOptionsView.setOnCheckedListener(checkedPosition -> onSizeOptionChecked(checkedPosition));
        // Posted so that updateControls, and the zoom limits it posts in turn, run after the size
        // options view is laid out.
        sizeOptionsView.post(() -> updateControls());

        int colorSelected = ResourcesCompat.getColor(getResources(), R.color.white_color, null);
        int colorUnselected = ResourcesCompat.getColor(getResources(), R.color.disable_white, null);

        RelativeLayout canvasLayout = (RelativeLayout) findViewById(R.id.canvas_layout);
        TextView canvasTv = (TextView) findViewById(R.id.canvas_tv);
        View canvasV = findViewById(R.id.canvas_v);
        RelativeLayout bgLayout = (RelativeLayout) findViewById(R.id.bg_layout);
        TextView bgTv = (TextView) findViewById(R.id.bg_tv);
        View bgV = findViewById(R.id.bg_v);

        // Exactly one tab is highlighted at start: its label is bright, its underline is visible
        // and its panel is shown.
        canvasTv.setTextColor(showCanvas ? colorSelected : colorUnselected);
        canvasV.setVisibility(showCanvas ? View.VISIBLE : View.GONE);
        sizeOptionsView.setVisibility(showCanvas ? View.VISIBLE : View.GONE);
        bgTv.setTextColor(showCanvas ? colorUnselected : colorSelected);
        bgV.setVisibility(showCanvas ? View.GONE : View.VISIBLE);
        bgRecyclerView.setVisibility(showCanvas ? View.GONE : View.VISIBLE);

        canvasLayout.setOnClickListener(v -> switchToCanvasTab(canvasTv, colorSelected, canvasV, sizeOptionsView, bgTv, colorUnselected, bgV, bgRecyclerView, v));
        bgLayout.setOnClickListener(v -> switchToBgTab(canvasTv, colorUnselected, canvasV, sizeOptionsView, bgTv, colorSelected, bgV, bgRecyclerView, v));

        colorPicker = (ColorPickerContainer) findViewById(R.id.color_pick_container);
        colorPicker.setOnColorListener(new ColorPickerContainer.ColorPickListener() {
            @Override
            public void onCancel() {
                logEvent("slideshow_confirm_colorwheel_cancel");
                setColorPickerVisible(false);
                if (bgColorSetting == null) {
                    return;
                }

                // Restore the background that was active before the picker opened
                int bgType = bgColorSetting.getWidth();
                // The snapshot's height holds the saved background color.
                int bgColor = bgColorSetting.getHeight();
                // A nonzero level is rebuilt as blur, using 1.0f for level 100 and 0.5f otherwise,
                // the same as applyBackground does for levels 100 and 50.
                if (bgType != 0) {
                    int w = photoView.getWidth();
                    int h = photoView.getHeight();
                    Bitmap bitmap = ScaleMode.CENTER_CROP.loadBitmap(photo.getPath(), w, h);
                    bitmap = BlurUtils.blur(EditSizeActivity.this, bitmap, bgType == 100 ? 1.0f : 0.5f);
                    photoView.setBlurBitmap(bitmap);
                    photo.setBlurLevel(bgType);
                } else {
                    photoView.setBgColor(bgColor);
                    photo.setBgColor(bgColor);
                }

                // Moves the adapter's selection back to the item that was selected before the
                // picker opened.
                adapter.setSelectedIndex(selectedBgColor);
            }

            @Override
            public void onDone(int color) {
                logEvent("slideshow_confirm_colorwheel_done");
                // Nothing is applied here, because onColorChanged has already written each color
                // to the photo and the view.
                setColorPickerVisible(false);
            }

            @Override
            public void onColorChanged(int color, boolean fromUser) {
                // Color 0 is ignored. Resetting the blur level to 0 makes getBgIndex and apply-all
                // treat the background as a color.
                if (color != 0) {
                    photo.setBgColor(color);
                    photo.setBlurLevel(0);
                    photoView.setBgColor(color);
                }
            }
        });
    }

    /**
     * The value in the parameter named resource is the one used as the background index by
     * applyBackground.
     */
    private void onBgTabSelected(int resource, int position) {
        selectedBgColor = position;
        logEvent("homepage_slideshow_edit_bg_adjust");

        if (photoView.getWidth() == 0 || photoView.getHeight() == 0) {
            // The view is not laid out yet, so retry on the next frame
            photoView.postDelayed(() -> applyBgLater(resource), 16L);
        } else {
            applyBackground(resource);
        }
    }

    private void applyBgLater(int resource) {
        // Runs once after the delay and does not re-check the view size.
        applyBackground(resource);
    }

    private void onSizeOptionChecked(int checkedPosition) {
        // Reselecting the current option does nothing. Size option 0 forces fit with zoom 0 and
        // clears the position.
        if (position != checkedPosition && photo != null) {
            position = checkedPosition;
            if (position == 0) {
                photo.setScaleType(Photo.ScaleType.CENTER_INSIDE);
                photo.setFillMode(2);
                photo.setZoomProgress(0f);
                photo.setTranslateX(0f);
                photo.setTranslateY(0f);
                photo.getMatrix().reset();
            } else {
                // Other options keep the current fit or fill choice: fit gives CENTER_INSIDE, mode
                // 2 and zoom 0, while fill gives CENTER_CROP, mode 1 and zoom 50. updateControls
                // then sets CENTER_INSIDE, so crop returns only through saveMatrix.
                photo.setScaleType(fullFit ? Photo.ScaleType.CENTER_INSIDE : Photo.ScaleType.CENTER_CROP);
                photo.setFillMode(fullFit ? 2 : 1);
                photo.setZoomProgress(fullFit ? 0f : 50f);

                photo.setTranslateX(0f);
                photo.setTranslateY(0f);
                photo.getMatrix().reset();
            }
            updateScaleIcon();
            updateControls();

            // A blur bitmap is sized to the view, and the view changes size with the ratio, so
            // blur backgrounds are rebuilt after layout.
            int bgIndex = getBgIndex();
            if (bgIndex == 1 || bgIndex == 2) {
                photoView.post(() -> applyBgDelayed(bgIndex));
            }
        }
    }

    private void applyBgDelayed(int bgIndex) {
        applyBackground(bgIndex);
    }

    /**
     * Shows the canvas tab: its label turns bright, its underline and size options appear, and the
     * background tab and list are hidden.
     */
    private void switchToCanvasTab(TextView canvasTv, int colorSelected, View canvasV, SizeOptionsView sizeOptionsView, TextView bgTv, int colorUnselected, View bgV, RecyclerView bgRecyclerView, View v) {
        logEvent("homepage_slideshow_canvasnbg_canvas");
        canvasTv.setTextColor(colorSelected);
        canvasV.setVisibility(View.VISIBLE);
        sizeOptionsView.setVisibility(View.VISIBLE);

        bgTv.setTextColor(colorUnselected);
        bgV.setVisibility(View.GONE);
        bgRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Shows the background tab: the mirror image of switchToCanvasTab.
     */
    private void switchToBgTab(TextView canvasTv, int colorUnselected, View canvasV, SizeOptionsView sizeOptionsView, TextView bgTv, int colorSelected, View bgV, RecyclerView bgRecyclerView, View v) {
        logEvent("homepage_slideshow_canvasnbg_bg");
        canvasTv.setTextColor(colorUnselected);
        canvasV.setVisibility(View.GONE);
        sizeOptionsView.setVisibility(View.GONE);

        bgTv.setTextColor(colorSelected);
        bgV.setVisibility(View.VISIBLE);
        bgRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * The index follows getBgIndex: 0 opens the color picker, 1 and 2 are blur levels 50 and 100,
     * and 3 or more picks preset color position - 3. For example, 5 gives
     * BackgroundColorUtils.getColor(2).
     */
    private void applyBackground(int position) {
        if (photo == null) {
            return;
        }

        RectF bound = photoView.getDisplayRect();
        // The tip turns red while the image covers the whole view, which is the opposite of the
        // check in updateTipColor.
        if (!(bound.left > 0 || bound.top > 0 || bound.right < photoView.getWidth() || bound.bottom < photoView.getHeight())) {
            pinchTipView.setTextColor(Color.parseColor("#FFFF2B3A"));
        }

        if (position == 0) {
            logEvent("slideshow_confirm_colorwheel");
            setColorPickerVisible(true);

            // The snapshot is refreshed each time the picker opens, so onCancel restores the state
            // from that moment.
            if (bgColorSetting == null) {
                bgColorSetting = new EditPhotoActivity.PhotoSize(photo.getBlurLevel(), photo.getBgColor());
            } else {
                bgColorSetting.setWidth(photo.getBlurLevel());
                bgColorSetting.setHeight(photo.getBgColor());
            }
        } else if (position == 1) {
            photo.setBlurLevel(50);
            int w = photoView.getWidth();
            int h = photoView.getHeight();
            // The photo is loaded center-cropped to the view size, then blurred to fill the space
            // around the image.
            Bitmap bitmap = ScaleMode.CENTER_CROP.loadBitmap(photo.getPath(), w, h);
            bitmap = BlurUtils.blur(EditSizeActivity.this, bitmap, 0.5f);
            photoView.setBlurBitmap(bitmap);
        } else if (position == 2) {
            photo.setBlurLevel(100);
            int w = photoView.getWidth();
            int h = photoView.getHeight();
            Bitmap bitmap = ScaleMode.CENTER_CROP.loadBitmap(photo.getPath(), w, h);
            bitmap = BlurUtils.blur(EditSizeActivity.this, bitmap, 1.0f);
            photoView.setBlurBitmap(bitmap);
        } else {
            int bgColor = BackgroundColorUtils.getColor(position - 3);
            // Sets the preset color on both the photo and the view. The blur level is not changed
            // here.
            photo.setBgColor(bgColor);
            photoView.setBgColor(bgColor);
        }
    }

    // 1 and 2 are the blur levels, 3 and up the preset colors, -1 a color that is not a preset
    private int getBgIndex() {
        if (photo == null) {
            return -1;
        }

        int bgIndex = photo.getBlurLevel();
        if (bgIndex == 50) {
            return 1;
        } else if (bgIndex == 100) {
            return 2;
        }

        // Example: a color at preset index 2 returns 5. This method never returns 0, the picker
        // entry.
        bgIndex = BackgroundColorUtils.indexOf(photo.getBgColor());
        if (bgIndex != -1) {
            bgIndex += 3;
        }
        return bgIndex;
    }

    private void moveImage(boolean left) {
        // Moving starts from zoom progress 0, i.e. scale 1.
        zoomSeekBar.setProgress(0);

        int dir = left ? -1 : 1;

        Matrix matrix = new Matrix();
        photoView.getSuppMatrix(matrix);
        // Matrix.setTranslate replaces the whole matrix, discarding any scale, so the image
        // returns to its base placement before moving.
        matrix.setTranslate(0f, 0f);
        photoView.setSuppMatrix(matrix);
        float tx = photoView.getXTranslate();
        float ty = photoView.getYTranslate();
        // Moves along the axis with the larger reported translate. For example, tx 120 and ty 0
        // moves horizontally, by -120 for left.
        if (tx > ty) {
            if (left) {
                logEvent("slideshow_edit_left");
            } else {
                logEvent("slideshow_edit_right");
            }

            photoView.translateBy(dir * tx, 0);
        } else {
            if (left) {
                logEvent("slideshow_edit_top");
            } else {
                logEvent("slideshow_edit_bottom");
            }

            photoView.translateBy(0, dir * ty);
        }
        photoView.getSuppMatrix(matrix);
        this.photo.setMatrix(new ParcelableMatrix(matrix));
        // Marks the photo as adjusted, so saveMatrix keeps the moved matrix.
        fullFit = true;
    }

    private void updateScaleIcon() {
        // Size option 0 shows the disabled icon. Otherwise the icon follows fullFit, as
        // onScaleTypeClick sets it.
        if (position == 0) {
            scaleTypeView.setImageResource(R.drawable.ic_full_disable);
        } else if (photo != null) {
            scaleTypeView.setImageResource(fullFit ? R.drawable.background_full_selector : R.drawable.background_fit_selector);
        }
    }

    private void updateControls() {
        // Size option 0 dims and disables the scale and move buttons and forces fill mode 1. Other
        // options re-enable them only if they were disabled.
        if (position == 0) {
            scaleTypeView.setEnabled(false);
            scaleTypeView.setImageAlpha(150);
            scaleTypeView.setImageResource(R.drawable.background_full_selector);
            leftButton.setEnabled(false);
            rightButton.setEnabled(false);
            photo.setFillMode(1);
        } else {
            if (!scaleTypeView.isEnabled()) {
                scaleTypeView.setEnabled(true);
                leftButton.setEnabled(true);
                rightButton.setEnabled(true);
                scaleTypeView.setImageAlpha(255);
            }
        }

        photo.setScaleType(Photo.ScaleType.CENTER_INSIDE);
        float ratio = SizeOptionsView.SizeHelper.getRatio(position);
        int shortEdge = 720;
        shortEdge = Math.min(shortEdge, ScreenUtils.getRealScreenWidth());
        // The new ratio resizes the canvas. updateZoomLimits is posted so it reads the view and
        // image sizes after that layout.
        mainLayout.setRatio(ratio);

        mainLayout.post(() -> updateZoomLimits());
    }

    private void updateZoomLimits() {
        int w = photoView.getWidth();
        int centerX = w / 2;

        int h = photoView.getHeight();
        int centerY = h / 2;

        float[] values = new float[9];
        photoView.getImageMatrix().getValues(values);
        // The image matrix translation is the gap between the image and the view's edge along each
        // axis.
        float x = values[Matrix.MTRANS_X];
        float y = values[Matrix.MTRANS_Y];

        // Zoom needed to fill the canvas along the axis with the larger gap
        if (x > y) {
            // Example: width 1000 gives centerX 500; with a gap x of 100 the result is 500/400 - 1
            // = 0.25, so scale 1.25 fills the canvas. The int cast truncates the denominator.
            extraZoom = centerX * 1.0f / (int) (centerX - x) - 1.0f;
            leftButton.setImageResource(R.drawable.size_fit_left_selector);
            rightButton.setImageResource(R.drawable.size_fit_right_selector);
        } else {
            extraZoom = centerY * 1.0f / (int) (centerY - y) - 1.0f;
            leftButton.setImageResource(R.drawable.size_fit_up_selector);
            rightButton.setImageResource(R.drawable.size_fit_down_selector);
        }

        // With extraZoom 0.25 and minZoom 0.5, the maximum is 3.75, the minimum is about 0.167,
        // and the medium is their midpoint, about 1.96.
        photoView.setMaximumScale((extraZoom + 1) * 3f);
        photoView.setMinimumScale(minZoom / 3);
        photoView.setMediumScale(((minZoom / 3) + ((extraZoom + 1) * 3f)) / 2);

        Matrix matrix = new Matrix();
        ParcelableMatrix parcelableMatrix = photo.getMatrix();
        // A saved matrix is rebuilt from its X scale plus the stored relative translation
        // multiplied by the current view size, so the position survives a change in view size.
        // With no saved matrix, only the zoom bar is restored.
        if (!parcelableMatrix.isIdentity()) {
            values = new float[9];
            parcelableMatrix.getValues(values);
            float scaleXY = values[Matrix.MSCALE_X];
            matrix.postScale(scaleXY, scaleXY);
            matrix.postTranslate(photo.getTranslateX() * photoView.getWidth(), photo.getTranslateY() * photoView.getHeight());
            photoView.setSuppMatrix(matrix);
        } else {
            zoomSeekBar.setProgress(photo.getZoomProgress());
        }
    }


    private void setColorPickerVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the hidden panels' space in the layout while the picker
        // is shown.
        colorPicker.setVisibility(visible ? View.VISIBLE : View.GONE);
        bottomMenu.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        sizeFitLayout.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An open tip or picker is closed first, and the key is not passed to super, so that
            // press leaves the activity open.
            if (applyAllTipsLayout.getVisibility() == View.VISIBLE) {
                applyAllTipsLayout.setVisibility(View.GONE);
                return false;
            }
            if (colorPicker.getVisibility() == View.VISIBLE) {
                setColorPickerVisible(false);
                return false;
            }
            // The result is set before super handles Back, so finishing the activity returns the
            // edits.
            saveResult();
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Turns off the exit animation, matching the zero transition used in start.
        overridePendingTransition(0, 0);
    }


    @Override
    protected void onDestroy() {
        logEvent("slideshow_canvasnbg_return");
        super.onDestroy();
    }

    private void saveResult() {
        saveMatrix();

        Intent intent = new Intent();
        // The cast holds because photos comes from getParcelableArrayListExtra, which returns an
        // ArrayList.
        intent.putParcelableArrayListExtra("photoList", (ArrayList<? extends Parcelable>) photos);
        intent.putExtra("checkedPosition", position);
        intent.putExtra("index", index);
        setResult(RESULT_OK, intent);
    }

    private void saveMatrix() {
        Matrix matrix = new Matrix();
        photoView.getSuppMatrix(matrix);
        float[] start = new float[9];
        matrix.getValues(start);

        // Translation is stored relative to the view size
        photo.setMatrix(new ParcelableMatrix(matrix));
        // Example: a translate x of 150 in a view 600 wide is stored as 0.25, and updateZoomLimits
        // multiplies it back by the width.
        photo.setTranslateX(start[Matrix.MTRANS_X] / photoView.getWidth());
        photo.setTranslateY(start[Matrix.MTRANS_Y] / photoView.getHeight());

        // A photo in fill mode that the user never adjusted is saved as a plain center crop, with
        // its matrix and translation cleared.
        if (photo.getFillMode() == 1 && !fullFit) {
            photo.setScaleType(Photo.ScaleType.CENTER_CROP);
            photo.getMatrix().reset();
            photo.setTranslateX(0f);
            photo.setTranslateY(0f);
        }
    }

    /**
     * Launches with request code 6 and no transition. The caller reads photoList, checkedPosition
     * and index from the result.
     */
    public static void start(Activity from, int position, ArrayList<Photo> photos, int index, boolean showCanvas) {
        Intent intent = new Intent(from, EditSizeActivity.class);
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("photos", photos);
        intent.putExtra("index", index);
        intent.putExtra("showCanvas", showCanvas);
        from.startActivityForResult(intent, 6);
        from.overridePendingTransition(0, 0);
    }
}
