/*
 * Opens the editor with three photos, taps the first cell of its transition list, and expects
 * CustomTransitionActivity to be launched with request code 7. It then builds that screen from the
 * same intent, picks a type different from the one the pair already has, confirms, and checks the
 * result flag and the shared TransitionRepository. Passing the result back to the editor must keep
 * that type and leave one transition per adjacent photo pair.
 */
package com.prirovik.slideshow.main.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.quatatro.common.transition.TransitionRepository;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.main.Editors;
import com.prirovik.slideshow.main.MainActivity;
import com.prirovik.zenutilis.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The editor's "customize" cell opens the per-photo transition screen; a type chosen there for
 * one photo pair comes back as a change and is what that pair plays.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomTransitionActivityTest {

    @Test
    public void changesOnePairsTransition() throws Exception {
        ArrayList<Photo> photos = Editors.photos(0xCC3333, 0x3333CC, 0x33CC33);
        MainActivity editor = Editors.open(photos).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView cells = editor.findViewById(R.id.transition_list);
        // The list is measured and laid out by hand so that position 0 has a bound holder to
        // click.
        cells.measure(0, 0);
        cells.layout(0, 0, 2000, 200);
        cells.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);
        assertEquals(CustomTransitionActivity.class.getName(), request.intent.getComponent().getClassName());

        CustomTransitionActivity activity = Robolectric.buildActivity(CustomTransitionActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The index falls back to 0 if the intent has none; every repository read below uses this
        // pair.
        int pair = request.intent.getIntExtra("index", 0);
        RecyclerView types = activity.findViewById(R.id.transition_rv);
        types.measure(0, 0);
        // A wide layout binds cells up to position 4, and the adapter position clicked is used as
        // the type number.
        types.layout(0, 0, 4000, 200);
        // fence (type 4) for the current pair, or dynamic (3) if it already has fence
        int type = TransitionRepository.getInstance().getTransitionAt(pair).getType() == 4 ? 3 : 4;
        types.findViewHolderForAdapterPosition(type).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        activity.findViewById(R.id.effect_iv).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("transition_changed", false));
        // The repository holds the new type before the editor sees any result.
        assertEquals(type, TransitionRepository.getInstance().getTransitionAt(pair).getType());

        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(type, TransitionRepository.getInstance().getTransitionAt(pair).getType());
        // Three photos make two pairs, so the count shows the result neither added nor dropped a
        // transition.
        assertEquals(photos.size() - 1, TransitionRepository.getInstance().getTransitions().size());
    }
}
