/*
 * A singleton registry that keeps at most one module per module type. ZenApp.onActivityResult
 * reads it to forward activity results. It also opens the core debug activity on the given
 * activity's UI thread.
 */
package com.velsavan.core;

import android.app.Activity;
import android.content.Intent;

import com.velsavan.core.ui.ZenCoreDebugActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZenModuleManager {
    /* Singletons. */
    private static class Holder {
        private static final ZenModuleManager INSTANCE = new ZenModuleManager();
    }

    public static ZenModuleManager getInstance() {
        return ZenModuleManager.Holder.INSTANCE;
    }

    /**
     * Keyed by module type, so the type a module reports decides whether it can be registered.
     */
    Map<ZenModule.ModuleType, ZenModule> moduleMap = new HashMap<>();

    /**
     * When the type is already taken, the first module stays and the new one is only logged. A
     * null module throws inside the try, and only its stack trace is printed.
     */
    public void registerModule(ZenModule module) {
        try {
            if (moduleMap.containsKey(module.getModuleType())) {
                LogTool.e(LogTool.TAG, "module: %s already registered", module.getModuleType().toString());
                return;
            }

            moduleMap.put(module.getModuleType(), module);

            LogTool.i(LogTool.TAG, "module %s registered.", module.getModuleType().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list each time, so changes to it do not affect the registry.
     */
    public List<ZenModule> getRegisteredModules() {
        return new ArrayList<>(moduleMap.values());
    }

    /**
     * Only starts ZenCoreDebugActivity and does not call any module's showDebugView. The activity
     * must not be null.
     */
    public void showDebugView(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, ZenCoreDebugActivity.class);
                activity.startActivity(intent);
            }
        });
    }
}
