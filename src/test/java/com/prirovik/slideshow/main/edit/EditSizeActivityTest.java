package com.prirovik.slideshow.main.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.prirovik.device.Device;
import com.prirovik.slideshow.R;
import com.prirovik.zenutilis.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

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
        EditSizeActivity.start(editor, 1, photos, 1, false);
        ShadowActivity.IntentForResult forResult = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(6, forResult.requestCode);
        Intent started = forResult.intent;

        EditSizeActivity activity = Robolectric.buildActivity(EditSizeActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.apply_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        ArrayList<Photo> back = result.getParcelableArrayListExtra("photoList");
        assertEquals(photos, back);
        assertEquals(1, result.getIntExtra("checkedPosition", -1));
        assertEquals(1, result.getIntExtra("index", -1));
    }
}
