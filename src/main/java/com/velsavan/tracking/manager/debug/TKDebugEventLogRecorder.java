/*
 * Collects debug event logs grouped by provider and persists them to a file in the app cache
 * directory using Java object serialization. Every mutation (enable flag, add, clear, load) is
 * posted to one dedicated HandlerThread and runs under the recorder's monitor, marking the state
 * dirty. scheduleSaveTask repeats doSave every 500 ms on that same thread, and doSave writes only
 * when something changed. The synchronized read methods can be called from any thread and see only
 * the posted changes that have already run. The file holds an int version, then the enabled flag,
 * then the whole map.
 */
package com.velsavan.tracking.manager.debug;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.velsavan.core.LogTool;
import com.velsavan.tracking.manager.TKManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Internal recorder of zen tracking platform event logs, used for debugging.
 */
public class TKDebugEventLogRecorder {
    /**
     * Used only to locate the cache directory for the save file.
     */
    Context context;

    /**
     * Keys are provider names, and each list keeps events in the order their add tasks ran; load
     * replaces the whole map.
     */
    Map<String, List<TKDebugEventLog>> providerEventLogsMap = new HashMap<>();
    private boolean isEnabled;
    /**
     * Set by every mutation and cleared only after a successful write, so a failed save is retried
     * on the next tick.
     */
    private boolean isDirty;

    private HandlerThread internalThread;
    private Handler handler;

    /**
     * Written first in the file; load rejects any file whose version is higher than this.
     */
    static final int VERSION = 1;
    private static final String DEBUG_EVENT_LOGS = "debug_event_log_v.dat";

    public TKDebugEventLogRecorder(Context context){
        this.context = context;
        this.isEnabled = true;
        this.isDirty = false;

        // Single looper thread, so all posted mutations, loads and saves run one at a time in
        // posting order.
        internalThread = new HandlerThread("ZTKDebugEventLogger");
        internalThread.start();
        handler = new Handler(internalThread.getLooper());
    }

    /**
     * Applied asynchronously, so isEnabled() may report the old value until this runs; only a real
     * change marks the state dirty for saving.
     */
    public void setEnabled(boolean enabled){
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TKDebugEventLogRecorder.this) {
                    if(isEnabled != enabled) {
                        isEnabled = enabled;
                        isDirty = true;
                    }
                }
            }
        });
    }

    /**
     * Both the global TKManager switch and the local flag must be on; the local flag is read here
     * without the lock.
     */
    public boolean isEnabled(){
        return TKManager.getInstance().isEnabled()
                && isEnabled;
    }

    public void addEventLog(TKDebugEventLog eventLog){
        // Checked on the caller's thread when posting, so an event accepted here is still stored
        // even if recording is disabled before the task runs.
        if(!isEnabled()){
            return;    // reject event.
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TKDebugEventLogRecorder.this) {
                    // Creates a provider's list the first time that provider appears.
                    if(!providerEventLogsMap.containsKey(eventLog.provider)){
                        providerEventLogsMap.put(eventLog.provider, new ArrayList<>());
                    }
                    providerEventLogsMap.get(eventLog.provider).add(eventLog);
                    isDirty = true;
                }
            }
        });
    }

    /**
     * Holds the monitor during the write so the map cannot change mid-serialization, and
     * overwrites the whole file each time; on any exception isDirty stays true.
     */
    private synchronized void doSave(){
        if(!isDirty)
            return;
        try {
            String dataSaveFile =  context.getCacheDir().getAbsolutePath() + File.separator + DEBUG_EVENT_LOGS;
            File file = new File(dataSaveFile);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                // The write order must match the read order in load.
                objectOutputStream.writeInt(VERSION);
                objectOutputStream.writeBoolean(isEnabled);
                objectOutputStream.writeObject(providerEventLogsMap);
                objectOutputStream.flush();
                objectOutputStream.close();
            } finally {
                fileOutputStream.close();
            }
            isDirty = false;
            LogTool.i("ztk", "doSave debug event logger save current status.");
        }catch (Exception e){
            LogTool.e("ztk", "failed to save file. " + e.getLocalizedMessage());
        }
    }

    /**
     * Each run saves and then reposts itself 500 ms later, so every call starts its own endless
     * chain on the handler thread.
     */
    public void scheduleSaveTask(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doSave();
                scheduleSaveTask();
            }
        }, 500L);
    }

    /**
     * Only posts the read and returns true at once, whatever the outcome; adds posted after this
     * call run after the load, so they land in the loaded map.
     */
    public boolean load(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (TKDebugEventLogRecorder.this) {
                        String dataSaveFile = context.getCacheDir().getAbsolutePath() + File.separator + DEBUG_EVENT_LOGS;
                        File file = new File(dataSaveFile);
                        if (!file.exists() || !file.canRead()) {
                            LogTool.w("ztk", "No debug event log file exist, skip read." + file.getAbsolutePath());
                            return;
                        }

                        FileInputStream fileInputStream = new FileInputStream(file);
                        try {
                            ObjectInputStream objectIntputStream = new ObjectInputStream(fileInputStream);
                            int version = objectIntputStream.readInt();
                            // Versions at or below VERSION are read with the current layout.
                            if (version > VERSION) {
                                LogTool.e("ztk",
                                        "load failed, unknown version: %d, max supported version: %d", version, VERSION);
                                return;
                            }
                            // Loading does not set isDirty, so the loaded state is rewritten only
                            // after a later change.
                            isEnabled = objectIntputStream.readBoolean();
                            // Unchecked cast, and the file's contents replace the in-memory map
                            // entirely.
                            providerEventLogsMap = (Map<String, List<TKDebugEventLog>>) objectIntputStream.readObject();
                        } finally {
                            fileInputStream.close();
                        }
                    }
                } catch (Exception e) {
                    LogTool.e("ztk", "failed to load from file: " + e);
                }

            }
        });
        return true;
    }

    /**
     * Removes every provider key, not just their events.
     */
    public void clearAllEventLogs(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TKDebugEventLogRecorder.this) {
                    providerEventLogsMap.clear();
                    isDirty = true;
                }
            }
        });
    }

    public synchronized List<String> getProviders(){
        // Returns a copy of the keys, taken under the lock.
        return new ArrayList<>(providerEventLogsMap.keySet());
    }

    public synchronized int getCountByProvider(String provider){
        if(!providerEventLogsMap.containsKey(provider))
            return 0;
        return providerEventLogsMap.get(provider).size();
    }

    /**
     * A known provider gets the list held in the map itself, and an unknown one gets a new empty
     * list that is not attached to the map.
     */
    public synchronized List<TKDebugEventLog> getEventLogByProvider(String provider){
        if(!providerEventLogsMap.containsKey(provider))
            return new ArrayList<>();
        else
            return providerEventLogsMap.get(provider);
    }

    /**
     * Empties the provider's list but keeps its key, so getProviders still lists it with a count
     * of 0.
     */
    public void clearEventLogByProvider(String provider){
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TKDebugEventLogRecorder.this){
                    if(!providerEventLogsMap.containsKey(provider))
                        return;
                    providerEventLogsMap.get(provider).clear();
                    isDirty = true;
                }
            }
        });
    }
}
