/*
 * Checks SizeOptionsView in a bare activity. A tap on the story row must report position 3, keep
 * it as the checked position, and map it to a 9/16 ratio and the name "story". A fresh view given
 * setCheckedPosition(0) must notify its listener and paint the origin label in the selected
 * colour.
 */
package com.quatatro.common.size;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quatatro.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SizeOptionsViewTest {

    /** A tap checks its option, tells the listener, and the option's ratio is the canvas ratio. */
    @Test
    public void tapChecksAnOptionWithItsRatio() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SizeOptionsView view = new SizeOptionsView(activity);
        // The listener writes into a one-element array that starts at -1, so any reported
        // position, including 0, shows up as a change.
        int[] checked = {-1};
        view.setOnCheckedListener(position -> checked[0] = position);

        view.findViewById(R.id.size_story_layout).performClick();

        // The story option sits at position 3.
        assertEquals(3, checked[0]);
        assertEquals(3, view.getCheckedPosition());
        // SizeOptionsHelper.getRatio is keyed by the same position the listener received; 9 / 16f
        // is 0.5625.
        assertEquals(9 / 16f, SizeOptionsView.SizeOptionsHelper.getRatio(checked[0]), 1e-6);
        // AspectRatio is a separate lookup from SizeOptionsHelper, and its index 4 gives 16 / 9f,
        // about 1.778.
        assertEquals(16 / 9f, SizeOptionsView.AspectRatio.getRatio(4), 1e-6);
        assertEquals("story", SizeOptionsView.SizeOptionsHelper.getName(3));
    }

    /** A fresh strip highlights "original" when asked to (it used to start as if 0 were checked). */
    @Test
    public void originCanBeCheckedFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SizeOptionsView view = new SizeOptionsView(activity);
        int[] checked = {-1};
        view.setOnCheckedListener(position -> checked[0] = position);

        // A call made from code, not only a user tap, fires the listener.
        view.setCheckedPosition(0);

        assertEquals(0, checked[0]);
        TextView label = view.findViewById(R.id.size_origin_tv);
        // Selection shows up as the label's text colour matching R.color.size_selected.
        assertEquals(ContextCompat.getColor(activity, R.color.size_selected), label.getCurrentTextColor());
    }
}
