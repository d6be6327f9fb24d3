/*
 * Singleton that owns the debug event log recorder. initManager builds the recorder, posts a load
 * of saved logs and starts the periodic save, and getEventLogRecorder returns null until it has
 * run.
 */
package com.velsavan.tracking.manager.debug;

import android.content.Context;

public class TKDebugManager {
    private TKDebugEventLogRecorder eventLogRecorder;
    private static TKDebugManager instance;

    /**
     * JVM class initialization creates INSTANCE once, on the first getInstance call.
     */
    private static class Holder {
        private static final TKDebugManager INSTANCE = new TKDebugManager();
    }

    private TKDebugManager() {
        isInitialized = false;
    }

    public static TKDebugManager getInstance() {
        return Holder.INSTANCE;
    }

    private static boolean isInitialized;


    public TKDebugEventLogRecorder getEventLogRecorder() {
        return eventLogRecorder;
    }

    /**
     * Load is posted immediately and the first save is 500 ms later, so the same thread runs the
     * load first; this returns false only if construction or posting throws, while load errors are
     * just logged later.
     */
    public boolean initManager(Context context){
        try {
            eventLogRecorder = new TKDebugEventLogRecorder(context);
            eventLogRecorder.load();
            eventLogRecorder.scheduleSaveTask();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return  true;
    }

}
