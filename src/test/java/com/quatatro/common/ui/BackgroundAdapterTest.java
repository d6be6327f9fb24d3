/*
 * Checks under Robolectric that tapping a BackgroundAdapter item in a horizontal RecyclerView
 * moves the highlight border and reports the tapped and previous positions to the listener. The
 * list is measured and laid out by hand at 2000 by 200 px, so rows exist before the click, and it
 * is laid out again afterwards so rebound rows show the new border state.
 */
package com.quatatro.common.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatatro.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundAdapterTest {

    /** A tap moves the highlight and reports the item with the one highlighted before it. */
    @Test
    public void tapReportsThePreviousSelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Holds {position, previous} from the listener, and -1 means it was never called, so a
        // missed callback fails the array compare.
        int[] got = {-1, -1};
        // The assertions below treat 2 as the position highlighted before the tap.
        BackgroundAdapter adapter = new BackgroundAdapter(null, 2, (position, previous) -> {
            got[0] = position;
            got[1] = previous;
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        activity.setContentView(list, new FrameLayout.LayoutParams(2000, 200));
        // No frame is drawn in the test, so without this explicit measure and layout the list has
        // no rows and no view holder can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);

        list.findViewHolderForAdapterPosition(4).itemView.performClick();

        assertArrayEquals(new int[]{4, 2}, got);
        // Laying out again makes the rebinding that follows the tap reach the rows before their
        // border visibility is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.background_border).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.background_border).getVisibility());
    }
}
