/*
 * Shows one photo of a list at reduced size on a canvas whose shape comes from the fit type, and
 * lets the user turn and mirror it. Rotate and mirror change fields of the list's own Photo entry.
 * Each change then rebuilds the preview from the untouched decoded source, so the view reflects
 * the stored values rather than stacked edits. Done hands back the list carrying those changes;
 * the back arrow closes without setting a result.
 */
package com.quatatro.common.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.ImageView;

import com.prirovik.zenutilis.Photo;
import com.quatatro.common.BaseAppCompatActivity;
import com.quatatro.common.R;
import com.quatatro.common.size.SizeOptionsView;
import com.quatatro.common.ui.MainRelativeLayout;

import java.util.ArrayList;

/**
 * Edits one photo of the slideshow on its canvas: turn it a quarter at a time, mirror it. "Done"
 * returns the whole list with the edited photo ("PHOTO") and its index ("position"); back leaves the
 * photos as they were.
 */
public class EditMainPhotoActivity extends BaseAppCompatActivity {

    public static final int REQUEST_CODE = 4;
    private static final String EXTRA_PHOTOS = "photos";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_FIT_TYPE = "fitType";
    private static final int PREVIEW_SIZE = 1024;

    private ArrayList<Photo> photos;
    private int position;
    private Photo photo;
    private Bitmap source;
    private ImageView photoView;

    public static void start(Activity activity, ArrayList<Photo> photos, int position, int fitType) {
        Intent intent = new Intent(activity, EditMainPhotoActivity.class);
        intent.putExtra(EXTRA_PHOTOS, photos);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_FIT_TYPE, fitType);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_main_photo);
        setStatusBarColor(R.color.bg);
        Intent intent = getIntent();
        photos = (ArrayList<Photo>) intent.getSerializableExtra(EXTRA_PHOTOS);
        position = intent.getIntExtra(EXTRA_POSITION, 0);
        // A missing list or an index out of range closes the screen at once, with no result set.
        if (photos == null || position < 0 || position >= photos.size()) {
            finish();
            return;
        }
        photo = photos.get(position);
        MainRelativeLayout canvas = findViewById(R.id.edit_canvas_layout);
        // The fit type defaults to 1, the square ratio.
        canvas.setRatio(SizeOptionsView.SizeOptionsHelper.getRatio(intent.getIntExtra(EXTRA_FIT_TYPE, 1)));
        photoView = findViewById(R.id.edit_photo_iv);
        source = decode(photo.getPath());

        findViewById(R.id.edit_back_iv).setOnClickListener(v -> finish());
        findViewById(R.id.edit_done_tv).setOnClickListener(v -> onDone());
        findViewById(R.id.edit_rotate_layout).setOnClickListener(v -> onRotate());
        findViewById(R.id.edit_mirror_layout).setOnClickListener(v -> onMirror());
        showPhoto();
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size while halving again would still leave a side of at least
        // PREVIEW_SIZE. For 4000 x 3000 the loop stops at 2 and decodes 2000 x 1500. An image
        // under 2048 px on both sides keeps 1.
        while (options.outWidth / (sample * 2) >= PREVIEW_SIZE || options.outHeight / (sample * 2) >= PREVIEW_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void onRotate() {
        logEvent("slideshow_edit_single_rotate");
        // Quarter turns wrap, so 270 becomes 0.
        photo.setRotation((photo.getRotation() + 90) % 360);
        showPhoto();
    }

    private void onMirror() {
        logEvent("slideshow_edit_single_mirror");
        photo.setMirror(!photo.isMirror());
        showPhoto();
    }

    /**
     * Shows the photo turned and mirrored as the video will show it.
     */
    private void showPhoto() {
        // A file that could not be decoded leaves the view empty instead of failing.
        if (source == null) {
            photoView.setImageDrawable(null);
            return;
        }
        Matrix matrix = new Matrix();
        // Rotation is applied first and the flip after it, so the mirror is left-right as seen on
        // screen, whatever the turn.
        matrix.postRotate(photo.getRotation());
        if (photo.isMirror()) {
            matrix.postScale(-1, 1);
        }
        // A new bitmap is built from the unchanged source on every call, so turns never compound
        // on pixels already turned.
        photoView.setImageBitmap(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true));
    }

    private void onDone() {
        logEvent("slideshow_edit_single_done");
        Intent data = new Intent();
        data.putExtra("PHOTO", photos);
        data.putExtra(EXTRA_POSITION, position);
        setResult(RESULT_OK, data);
        finish();
    }
}
