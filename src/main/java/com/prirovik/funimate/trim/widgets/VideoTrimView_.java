/*
 * Adds view binding to VideoTrimView. It inflates the video_trim_view layout into itself, finds
 * the two handles and three shadows by id, and only then attaches the drag listeners. Each
 * constructor registers this view with its own notifier. onFinishInflate inflates once and fires
 * the notification, which runs onViewChanged, so the fields are set before the first measure.
 */
package com.prirovik.funimate.trim.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quatatro.common.ui.MovableView;
import com.prirovik.slideshow.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoTrimView_
    extends VideoTrimView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated a second time if onFinishInflate runs again.
     */
    private boolean viewInflated = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public VideoTrimView_(Context context) {
        super(context);
        init();
    }

    public VideoTrimView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoTrimView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void onFinishInflate() {
        if (!viewInflated) {
            viewInflated = true;
            inflate(getContext(), R.layout.video_trim_view, this);
            onViewChangedNotifier_.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    private void init() {
        // The notifier is swapped in only for the registration and the previous one is restored,
        // so the listener lands on this instance's notifier alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        leftCrop = ((MovableView) hasViews.internalFindViewById(R.id.left_crop));
        rightCrop = ((MovableView) hasViews.internalFindViewById(R.id.right_crop));
        selectedShadow = ((View) hasViews.internalFindViewById(R.id.selected_shadow));
        leftShadow = ((View) hasViews.internalFindViewById(R.id.left_shadow));
        rightShadow = ((View) hasViews.internalFindViewById(R.id.right_shadow));
        // Must come after the lookups, since it sets listeners on leftCrop and rightCrop.
        initCropListeners();
    }

}
