/*
 * Creates a TutorialLauncher with a listener and checks that its cancel view is visible. Tapping
 * cancel closes the dialog without calling the listener; showing the same dialog again and tapping
 * OK passes the OK view to the listener.
 */
package com.quatatro.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.quatatro.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialLauncherTest {

    /** Asked to confirm, the tutorial offers cancel; its OK button reaches the listener. */
    @Test
    public void confirmReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The slot stays null unless the listener runs, which lets the test tell the cancel tap
        // from the OK tap.
        View[] confirmed = {null};
        TutorialLauncher dialog = TutorialLauncher.create(activity, v -> confirmed[0] = v);
        dialog.show();
        View cancel = dialog.findViewById(R.id.tutorial_cancel_tv);
        assertEquals(View.VISIBLE, cancel.getVisibility());

        cancel.performClick();
        assertNull(confirmed[0]);
        assertFalse(dialog.isShowing());

        // The same dialog object is shown again after its dismissal, so it must still work when
        // reused.
        dialog.show();
        View ok = dialog.findViewById(R.id.tutorial_ok_tv);
        ok.performClick();
        // The listener receives the clicked view itself, compared here by equality with the OK
        // view.
        assertEquals(ok, confirmed[0]);
    }
}
