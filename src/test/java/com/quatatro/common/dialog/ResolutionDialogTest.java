/*
 * Shows a ResolutionDialog over a bare Robolectric activity, reads the estimated size printed for
 * 1080, taps the 720 row, and checks both the value passed to the callback and that the dialog has
 * closed.
 */
package com.quatatro.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.quatatro.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResolutionDialogTest {

    /** Each choice shows its estimated size; picking 720 answers 720 and closes the dialog. */
    @Test
    public void picksAResolution() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda store the chosen resolution for the assertion.
        int[] picked = {0};
        ResolutionDialog dialog = ResolutionDialog.create(activity, 10f, resolution -> picked[0] = resolution, 12);
        dialog.show();

        TextView size1080 = dialog.findViewById(R.id.resolution_1080_size_tv);
        // The label is compared as exact text, so a change to the number format or the unit text
        // fails here.
        assertEquals("About 15.0 MB", size1080.getText().toString());
        // The click goes to the whole 720 row layout, which must both answer the callback and
        // dismiss the dialog.
        dialog.findViewById(R.id.resolution_720_layout).performClick();

        assertEquals(720, picked[0]);
        assertFalse(dialog.isShowing());
    }
}
