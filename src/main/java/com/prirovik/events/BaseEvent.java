package com.prirovik.events;

import android.os.SystemClock;

/**
 * Base of the events posted on {@link Bus}; each records when it was made.
 */
public class BaseEvent {
    private final long timestamp = SystemClock.elapsedRealtime();

    public long getTimestamp() {
        return timestamp;
    }
}
