package com.prirovik.slideshow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.slideshow.R;
import com.prirovik.slideshow.main.adapter.PhotoStripAdapter;
import com.prirovik.zenutilis.Photo;
import com.quatatro.common.edit.EditMainPhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's photo strip: a tap edits that photo (request code 4), a drag scrubs the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorStripTest {
    private ArrayList<Photo> photos;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView strip;

    @Before
    public void openEditor() throws Exception {
        photos = Editors.photos(0xCC3333, 0x3333CC, 0x33CC33);
        controller = Editors.open(photos);
        activity = controller.get();
        play(100);
        strip = activity.findViewById(R.id.photo_list);
        strip.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(strip.getResources().getDimensionPixelSize(R.dimen.photo_item_size), View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, strip.getMeasuredWidth(), strip.getMeasuredHeight());
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** As the device hands an intent to another activity: through a parcel, so the extras are copies. */
    private static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    private int seconds(int id) {
        String text = ((TextView) activity.findViewById(id)).getText().toString().replaceAll("[^0-9:]", "");
        String[] mmss = text.split(":");
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    /** A tap on the second photo edits it; the editor rebuilds with the turned photo and plays on from it. */
    @Test
    public void tapEditsThePhotoAndTheEditorRebuildsWithIt() {
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4, request.requestCode);
        assertEquals(EditMainPhotoActivity.class.getName(), request.intent.getComponent().getClassName());

        controller.pause().stop();
        EditMainPhotoActivity editor = Robolectric.buildActivity(EditMainPhotoActivity.class, parcelled(request.intent)).setup().get();
        editor.findViewById(R.id.edit_rotate_layout).performClick();
        editor.findViewById(R.id.edit_done_tv).performClick();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, parcelled(shadowOf(editor).getResultIntent()));
        controller.restart().start().resume();
        // the preview and the strip wait for the rebuilt player to seek to the edited photo
        assertEquals(View.GONE, activity.findViewById(R.id.mock_recorder_view).getVisibility());
        play(200);

        assertTrue(!activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mock_recorder_view).getVisibility());
        assertEquals(View.VISIBLE, strip.getVisibility());
        List<Photo> shown = ((PhotoStripAdapter) strip.getAdapter()).getPhotos();
        assertEquals(photos, shown);
        assertEquals(90f, shown.get(1).getRotation(), 0f);
        assertEquals(0f, shown.get(0).getRotation(), 0f);
        // playing from the start of the second of three photos
        int total = seconds(R.id.total_text);
        int now = seconds(R.id.duration_text);
        assertTrue(now + " of " + total, now >= total / 3 && now < total * 2 / 3 + 1);
    }

    /** Dragging the strip pauses the preview and takes it to the time under the middle line. */
    @Test
    public void draggingTheStripScrubsThePreview() {
        assertEquals(View.GONE, activity.findViewById(R.id.play_button).getVisibility());
        int cell = strip.getResources().getDimensionPixelSize(R.dimen.photo_item_size);
        // near the start, the first photo begins at the middle line
        assertEquals(strip.getWidth() / 2f, strip.getChildAt(0).getLeft(), cell / 4f);
        int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        // the finger moves left by two and a half photos: the middle of the third photo
        float x = 300, y = cell / 2f, dx = -(2.5f * cell + slop);
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        assertEquals(RecyclerView.SCROLL_STATE_DRAGGING, strip.getScrollState());
        // the finger rests, then lifts: no fling
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x + dx, y, 0));
        play(100);

        assertEquals(RecyclerView.SCROLL_STATE_IDLE, strip.getScrollState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_button).getVisibility());
        int total = seconds(R.id.total_text);
        int now = seconds(R.id.duration_text);
        assertTrue(now + " of " + total, now >= total * 2 / 3 && now <= total);
        // paused there
        play(1000);
        assertEquals(now, seconds(R.id.duration_text));
    }
}
