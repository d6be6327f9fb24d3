/*
 * Opens EditMainPhotoActivity through its static start method from a host activity and checks the
 * request code. The editor is then built from the captured Intent and driven by taps on rotate,
 * mirror and done. The result must be RESULT_OK with the whole list and position 1, where only the
 * second photo is rotated 90 degrees and mirrored. The editor must be finishing afterwards.
 */
package com.quatatro.common.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.prirovik.device.Device;
import com.prirovik.zenutilis.Photo;
import com.quatatro.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EditMainPhotoActivityTest {

    /** The editor opens for request 4; rotate and mirror the second photo and get the list back. */
    @SuppressWarnings("unchecked")
    @Test
    public void rotatesAndMirrorsOnePhoto() throws Exception {
        Device.install();
        ArrayList<Photo> photos = new ArrayList<>();
        // Two photos in distinct solid colours are stored in the Camera album of the fake device.
        photos.add(new Photo(Device.putPhoto("Camera", "a.jpg", 0x112233).getAbsolutePath()));
        photos.add(new Photo(Device.putPhoto("Camera", "b.jpg", 0x445566).getAbsolutePath()));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // The edits later land on photos.get(1), and position 1 comes back in the result.
        EditMainPhotoActivity.start(host, photos, 1, 1);
        // Robolectric records startActivityForResult instead of launching anything, so the Intent
        // and request code are read from the host's shadow.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(4, started.requestCode);

        EditMainPhotoActivity editor = Robolectric.buildActivity(EditMainPhotoActivity.class, started.intent).setup().get();
        // The taps run in order; a single rotate tap is expected to give 90 degrees.
        editor.findViewById(R.id.edit_rotate_layout).performClick();
        editor.findViewById(R.id.edit_mirror_layout).performClick();
        editor.findViewById(R.id.edit_done_tv).performClick();

        ShadowActivity shadow = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // The "PHOTO" extra holds the whole list, not just the edited photo, so index 0 can be
        // checked as untouched.
        ArrayList<Photo> edited = (ArrayList<Photo>) result.getSerializableExtra("PHOTO");
        assertEquals(1, result.getIntExtra("position", -1));
        assertEquals(90f, edited.get(1).getRotation(), 0f);
        assertTrue(edited.get(1).isMirror());
        assertEquals(0f, edited.get(0).getRotation(), 0f);
        assertTrue(editor.isFinishing());
    }
}
