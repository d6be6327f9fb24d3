package com.velsavan.ad.message;

import android.app.Activity;

/**
 * Posted on the default EventBus when any activity of the app resumes.
 */
public class ActivityResumedMessage {
    private final Activity activity;

    public ActivityResumedMessage(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
