/*
 * Checks that the app's Bus singleton is the same object as EventBus.getDefault(). It posts
 * through EventBus directly and expects a subscriber registered through Bus to receive that exact
 * event once.
 */
package com.prirovik.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusTest {

    /**
     * Records each event it receives. EventBus finds the onEvent method by its name, so renaming
     * it would stop delivery.
     */
    public static class Listener {
        final List<BaseEvent> got = new ArrayList<>();

        public void onEvent(BaseEvent event) {
            got.add(event);
        }
    }

    /** The app's bus becomes EventBus's default, so events posted either way reach its subscribers. */
    @Test
    public void busIsTheDefaultEventBus() {
        Bus bus = Bus.getInstance();
        assertSame(bus, EventBus.getDefault());
        Listener listener = new Listener();
        Bus.registerSubscriber(listener);
        BaseEvent event = new BaseEvent();
        EventBus.getDefault().post(event);
        // Unregisters before asserting, so the listener does not stay on the shared default bus
        // for other tests. The post has already been delivered on this thread by then.
        Bus.unregisterSubscriber(listener);
        assertEquals(1, listener.got.size());
        assertSame(event, listener.got.get(0));
    }
}
