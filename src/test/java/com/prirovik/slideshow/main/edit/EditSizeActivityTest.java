/*
 * Drives the canvas-size screen under Robolectric in two ways. The first test launches it straight
 * from a bare activity through EditSizeActivity.start, and checks the request code and that apply
 * hands back the photo list, checked position and index unchanged. The second test launches it
 * from the real editor's Canvas button, and both the launch intent and the result pass through a
 * parcel before the other side reads them. It changes aspect ratio, scale type and background,
 * feeds the result to the stopped editor, restarts it, and checks the editor's preview and the
 * session values read after back.
 */
package com.prirovik.slideshow.main.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.device.Device;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.SlideshowSession;
import com.prirovik.slideshow.main.Editors;
import com.prirovik.slideshow.main.MainActivity;
import com.quatatro.common.background.photoview.PhotoView;
import com.prirovik.zenutilis.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

/**
 * One photo's canvas and background: apply returns the photos, the canvas and the photo index to
 * the editor (request code 6).
 */
@RunWith(RobolectricTestRunner.class)
public class EditSizeActivityTest {

    @Test
    public void applyReturnsPhotosCanvasAndIndex() throws Exception {
        Device.install();
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(new Photo(Device.putPhoto("Camera", "a.jpg", 0xCC3333).getAbsolutePath()));
        photos.add(new Photo(Device.putPhoto("Camera", "b.jpg", 0x3333CC).getAbsolutePath()));
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        // Both int arguments are 1, so the checkedPosition and index asserted below must be 1
        // whichever argument each one comes from.
        EditSizeActivity.start(editor, 1, photos, 1, false);
        // The shadow only records startActivityForResult and launches nothing, so the intent is
        // taken from the record and the screen is built from it by hand.
        ShadowActivity.IntentForResult forResult = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(6, forResult.requestCode);
        Intent started = forResult.intent;

        // Unlike the second test, this one builds the screen from the intent as sent, without the
        // parcel round trip.
        EditSizeActivity activity = Robolectric.buildActivity(EditSizeActivity.class, started).setup().get();
        // Idling runs the work that setup posted, so apply is clicked on a screen that has
        // finished loading.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.apply_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        ArrayList<Photo> back = result.getParcelableArrayListExtra("photoList");
        // The comparison relies on Photo.equals, and the two photos must come back in the order
        // they were given.
        assertEquals(photos, back);
        assertEquals(1, result.getIntExtra("checkedPosition", -1));
        assertEquals(1, result.getIntExtra("index", -1));
    }

    /** As the device hands an intent to another activity: through a parcel, so the extras are copies. */
    private static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // After writing, the parcel's position sits at its end, so it must be rewound to 0 or
        // createFromParcel would read past the data.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        // The copy no longer needs the parcel, so the parcel is returned to the pool.
        p.recycle();
        return copy;
    }

    /**
     * Advances the main looper's clock by 100 ms, so delayed posts due within that time also run;
     * the plain idle() in the first test runs only what is already due.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * From the editor's Canvas button: the photo first fills the square canvas; 3:4 and "fit" show
     * it whole and centred, over the strong blur; the editor's preview takes the canvas and the photo.
     */
    @Test
    public void editorCanvasFitsOnePhotoOverABlur() throws Exception {
        ArrayList<Photo> photos = Editors.photos(0xCC3333, 0x3333CC);
        ActivityController<MainActivity> editor = Editors.open(photos);
        idle();
        // The handler is called directly with a null view, so the test relies on onCanvas not
        // using its argument.
        editor.get().onCanvas(null);
        ShadowActivity.IntentForResult request = shadowOf(editor.get()).getNextStartedActivityForResult();
        assertEquals(6, request.requestCode);
        // The editor is paused and stopped, as it would be under the opened screen, so the later
        // restart, start and resume follow the real lifecycle order.
        editor.pause().stop();

        EditSizeActivity activity = Robolectric.buildActivity(EditSizeActivity.class, parcelled(request.intent)).setup().get();
        idle();
        PhotoView photo = activity.findViewById(R.id.record_iv);
        RectF shown = photo.getDisplayRect();
        // Fill means the display rectangle reaches or passes every edge of the view. For example,
        // a 400x300 photo covering a 300x300 view is scaled by max(300/400, 300/300) = 1 and spans
        // -50 to 350 across.
        assertTrue("fills " + shown, shown.left <= 0 && shown.top <= 0 && shown.right >= photo.getWidth() && shown.bottom >= photo.getHeight());

        activity.findViewById(R.id.size_3_4_layout).performClick();
        idle();
        activity.findViewById(R.id.iv_scale_type).performClick();
        idle();
        // 3 / 4f is 0.75, and the view's width over its height must come within 0.02 of that after
        // the 3:4 button.
        assertEquals(3 / 4f, photo.getWidth() / (float) photo.getHeight(), 0.02f);
        shown = photo.getDisplayRect();
        assertEquals("fits " + shown, photo.getWidth(), shown.width(), 1f);
        // Centring is checked as equal margins above and below, so top equals height minus bottom
        // within a pixel; left is 0 because the fitted width fills the view.
        assertEquals("centred " + shown, photo.getHeight() - shown.bottom, shown.top, 1f);
        assertEquals("centred " + shown, 0f, shown.left, 1f);

        activity.findViewById(R.id.bg_layout).performClick();
        RecyclerView backgrounds = activity.findViewById(R.id.bg_recycler_view);
        assertEquals(View.VISIBLE, backgrounds.getVisibility());
        // The list is measured and laid out by hand so that view holders get bound; without a
        // layout, findViewHolderForAdapterPosition(2) would return null.
        backgrounds.measure(0, 0);
        backgrounds.layout(0, 0, 2000, 200);
        backgrounds.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        activity.findViewById(R.id.apply_iv).performClick();
        // The result is parcelled as it would be on delivery, then matched to the original request
        // intent before the editor restarts.
        shadowOf(editor.get()).receiveResult(request.intent, Activity.RESULT_OK, parcelled(shadowOf(activity).getResultIntent()));
        editor.restart().start().resume();
        idle();
        Drawable preview = ((ImageView) editor.get().findViewById(R.id.mock_recorder_view)).getDrawable();
        // The editor's preview drawable must take the 3:4 canvas, within 0.01.
        assertEquals(3 / 4f, preview.getIntrinsicWidth() / (float) preview.getIntrinsicHeight(), 0.01f);

        // Back is pressed before the session is read, because the checks below expect the editor's
        // state to be there by then.
        editor.get().onBackPressed();
        assertEquals(6, SlideshowSession.getInstance().getFitType());
        // The photo is looked up at the index the editor sent, with -1 as the fallback, so the
        // edit is checked on the photo the screen was opened for.
        Photo edited = SlideshowSession.getInstance().getPhotos().get(request.intent.getIntExtra("index", -1));
        assertEquals(100, edited.getBlurLevel());
        assertEquals(2, edited.getFillMode());
        assertEquals(Photo.ScaleType.CENTER_INSIDE, edited.getScaleType());
        editor.destroy();
    }
}
