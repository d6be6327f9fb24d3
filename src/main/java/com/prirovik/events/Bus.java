/*
 * Keeps one lazily created EventBus subclass and installs it, through fest-reflect, as EventBus's
 * static default. Later EventBus.getDefault() calls and these static helpers then share the same
 * bus.
 */
package com.prirovik.events;

import de.greenrobot.event.EventBus;

public class Bus extends EventBus {
    private static Bus sBus;

    public static synchronized Bus getInstance() {
        if (sBus == null) {
            sBus = new Bus();
            configureDefaults(sBus);
        }
        return sBus;
    }

    // Installs this bus as EventBus's static "defaultInstance" via reflection.
    private static void configureDefaults(Bus bus) {
        org.fest.reflect.core.Reflection.staticField(
                "defaultInstance")
                .ofType(EventBus.class)
                .in(EventBus.class)
                .set(bus);
    }

    public static Bus getSharedBus() {
        // The unsynchronized null check is only a shortcut; creation still goes through the
        // synchronized getInstance.
        if (sBus == null) {
            getInstance();
        }
        return sBus;
    }

    public static void registerSubscriber(Object subscriber) {
        getSharedBus().register(subscriber);
    }

    public static void unregisterSubscriber(Object subscriber) {
        getSharedBus().unregister(subscriber);
    }
}
