package com.velsavan.ad.message;

import android.app.Activity;

/**
 * Posted on the default EventBus when any activity of the app is destroyed.
 */
public class ActivityDestroyedMessage {
    private final Activity activity;

    public ActivityDestroyedMessage(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public String toString() {
        return "ActivityDestroyedMessage{" + activity + "}";
    }
}
