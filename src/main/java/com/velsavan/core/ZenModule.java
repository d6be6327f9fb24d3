/*
 * The base class for SDK modules. Each subclass reports its type and version, shows its own debug
 * view, and may override the activity-result hook. getModuleName turns the type into a display
 * name using a static map shared by all subclasses.
 */
package com.velsavan.core;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public abstract class ZenModule {
    public enum ModuleType {
        ZENAd,
        ZENPush,
        ZENShare,
        ZENLogin,
        ZENTracking,
    }
    abstract public ModuleType getModuleType();
    abstract public String getModuleVersion();

    /**
     * Shared by every module and filled on the first getModuleName call from any subclass.
     */
    static Map<ModuleType, String> moduleTypeStringMap;

    public String getModuleName() {
        if (moduleTypeStringMap == null) {
            moduleTypeStringMap = new HashMap<>();
            moduleTypeStringMap.put(ModuleType.ZENAd, "ZenAd");
            moduleTypeStringMap.put(ModuleType.ZENPush, "ZenPush");
            moduleTypeStringMap.put(ModuleType.ZENShare, "ZenShare");
            moduleTypeStringMap.put(ModuleType.ZENLogin, "ZenLogin");
            moduleTypeStringMap.put(ModuleType.ZENTracking, "ZenTracking");
        }
        // All five enum values are mapped, so this returns null only when getModuleType returns
        // null.
        return moduleTypeStringMap.get(getModuleType());
    }

    //再需要重载debug view 的地方，重写就OK了
    public abstract void showDebugView();

    /**
     * The default does nothing. ZenApp.onActivityResult calls this on every registered module.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

    }
}
