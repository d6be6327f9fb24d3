/*
 * Fetches the list of admin ad configurations for the running app from the ad config server, on an
 * executor the caller supplies. loadAdminConfigList posts the app id, platform and app version,
 * uses Gson to parse the JSON response into ConfigInfo objects, and passes the list or an error
 * message to the listener. ConfigInfo.toParams turns one entry back into a smaller request body.
 */
package com.velsavan.ad.manager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velsavan.ad.AdManager;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.network.SimpleHTTP;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class AdConfigListLoader {

    ExecutorService executor;

    public AdConfigListLoader(ExecutorService executor) {
        // Checked at construction, so later submits cannot fail on a null executor.
        if (executor == null)
            throw new RuntimeException("Invalid input parameter.");

        this.executor = executor;
    }

    private String buildListUrl() {
        // The base URL is read from AdManager on each call; for a base B the result is
        // B/api3/admin/list_ad_config.
        return String.format("%s/api3/admin/list_ad_config", AdManager.getInstance().getAdConfigServerUrl());
    }

    public void loadAdminConfigList(final OnConfigListLoadedListener listener) {
        // Asynchronous. The listener runs on the executor thread, and any failure, including a
        // missing activity or bad response, is logged and reported through onError.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final JsonObject params = new JsonObject();

                    // The package name identifies the app; with no activity, this line throws and
                    // the failure goes to onError.
                    params.addProperty("appId", AdManager.getInstance().getActivity().getPackageName());
                    params.addProperty("platform", "android");
                    params.addProperty("gameVersion", ZenApp.getInstance().getAppVersion());

                    final JsonElement jsonEle = SimpleHTTP.requestJson(buildListUrl(), params);

                    // TypeToken keeps the generic element type, so Gson builds ConfigInfo elements
                    // rather than generic maps.
                    Type listType = new TypeToken<ArrayList<ConfigInfo>>() {}.getType();
                    Gson gson = new Gson();
                    List<ConfigInfo> configInfoList = gson.fromJson(jsonEle, listType);

                    // The listener may be null, in which case the parsed list is dropped.
                    if (listener != null)
                        listener.onConfigListLoaded(configInfoList);
                }  catch (final Exception ex) {
                    LogTool.e("ZAD:", ex.getLocalizedMessage());
                    if (listener != null)
                        listener.onError(ex.getLocalizedMessage());
                }
            }
        });
    }

    public interface  OnConfigListLoadedListener {
        void onConfigListLoaded(List<ConfigInfo> infoList);

        void onError(String msg);
    }

    /**
     * Gson fills these public fields by name from the JSON keys, so renaming a field stops its
     * value from loading.
     */
    public class ConfigInfo {
        public String platform;
        public String appId;
        public String country;
        public String channel;
        public int    configVersion;
        public int adgroup_id;
        public String adgroup_name;
        public int experiment_group_id;
        public String experiment_name;

        /**
         * Only appId, platform and experiment_group_id go into the body; the other fields are left
         * out.
         */
        JsonObject toParams() {
            JsonObject params = new JsonObject();

            params.addProperty("appId", this.appId);
            params.addProperty("platform", this.platform);
            params.addProperty("experiment_group_id", this.experiment_group_id);

            return params;
        }
    }
}
