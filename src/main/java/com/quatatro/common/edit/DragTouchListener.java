/*
 * Turns the raw touch stream of a RecyclerView into item-level callbacks for subclasses. Each
 * event first goes through handle, which updates the pressed holder and the drag flag on down, up
 * and cancel. It then goes to a GestureDetector whose long-press and scroll callbacks read and
 * change the same two fields. A long press on the pressed item starts a drag, and a scroll before
 * that gives the press up. Lifting the finger ends either the drag or the plain press.
 */
package com.quatatro.common.edit;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Follows a finger on the items of a RecyclerView: pressed, released, a long press that starts a drag,
 * a press given up (the list scrolled), and the end of the drag. Subclasses act on what they need.
 */
public abstract class DragTouchListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final GestureDetector gestureDetector;
    /**
     * The holder under the finger since ACTION_DOWN. It is null once the press is released or
     * given up by a scroll. It is also null when the press began on empty space, and then no
     * callback fires for that gesture.
     */
    private RecyclerView.ViewHolder pressed;
    private boolean dragging;

    public DragTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // A long press that comes after a scroll gave the press up finds pressed null, so
                // no drag starts.
                if (pressed != null && !dragging) {
                    dragging = true;
                    onDragStarted(pressed);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (pressed != null && !dragging) {
                    RecyclerView.ViewHolder holder = pressed;
                    pressed = null;
                    onPressCancelled(holder);
                }
                return false;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        handle(e);
        // Returning false leaves every gesture to the RecyclerView; this listener only watches.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        handle(e);
    }

    private void handle(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                pressed = child == null ? null : recyclerView.getChildViewHolder(child);
                if (pressed != null) {
                    onItemPressed(pressed);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressed != null) {
                    RecyclerView.ViewHolder holder = pressed;
                    pressed = null;
                    if (dragging) {
                        onDragEnded(holder);
                    } else {
                        onItemReleased(holder);
                    }
                }
                dragging = false;
                break;
            default:
                break;
        }
        // The detector sees each event after the state above is updated. On a new down, its
        // long-press and scroll checks therefore use the fresh holder. On up, pressed is already
        // null, so a last scroll step cannot give up a press that just ended.
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public void onItemPressed(RecyclerView.ViewHolder viewHolder) {
    }

    public void onItemReleased(RecyclerView.ViewHolder viewHolder) {
    }

    public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
    }

    public void onPressCancelled(RecyclerView.ViewHolder viewHolder) {
    }

    public void onDragEnded(RecyclerView.ViewHolder viewHolder) {
    }
}
