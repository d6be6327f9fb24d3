/*
 * Loads the ad configuration off the calling thread and checks it before handing it back.
 * loadConfig submits a task to the AdManager executor, and that task calls the subclass's
 * requestConfig to fetch the JSON. validateConfig then checks the JSON in a fixed order. Each
 * outcome reaches the ConfigLoadCallback with the JSON (or null), a success flag and a reason
 * string, which is empty on success.
 */
package com.velsavan.ad.manager;

import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;

import java.util.concurrent.ExecutorService;

public abstract class AdConfigLoaderBase {

    /**
     * Reads the app version from the ZenApp singleton; the request builder in AdConfigLoaderByUrl
     * sends it as "gameVersion".
     */
    protected static String getGameVersion() {
        return ZenApp.getInstance().getAppVersion();
    }

    /**
     * Returns at once; apart from the missing-executor case, the callback runs later on an
     * executor thread, not on the caller's thread.
     */
    public void loadConfig(final JsonObject jsonRequest, final ConfigLoadCallback callback) {
        ExecutorService executorService = AdManager.getInstance().getExecutorService();
        // Without an executor, nothing is fetched and the failure is reported synchronously on the
        // caller's thread with a null result.
        if ((executorService == null)) {
            if (callback != null) {
                callback.onConfigLoaded(null, false, "Can not get valid ExecutorService, AdManager is not properly initialized.");
            }

            return;
        }

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject json = AdConfigLoaderBase.this.requestConfig(jsonRequest);
                    // Both shown subclasses turn any request exception into null, so a network
                    // failure arrives here as "invalid response".
                    if (json == null) {
                        LogTool.e("ZAD: AdConfigLoaderBase->", "Failed to get response from server.");
                        callback.onConfigLoaded(null, false, "invalid response");
                        return;
                    }

                    // validateConfig already calls the callback on every path, success included,
                    // so nothing more is reported here.
                    boolean valid = validateConfig(json, callback);
                    if (!valid) {
                        return;
                    }
                } catch (Exception e) {
                    LogTool.e("ZAD: AdConfigLoaderBase->", e.getLocalizedMessage());
                    if(null!=callback) {
                        callback.onConfigLoaded(null, false, e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * Runs on the executor thread and may block; a return of null means failure.
     */
    protected abstract JsonObject requestConfig(JsonObject jsonRequest);

    /**
     * Rejects on the first failing check: an "error" field, then the tag, then the version, then
     * partners plus an ad type. For example, {"tag": expected, "version": 2} fails with "version
     * mismatch". A field of the wrong JSON kind throws, and the catch reports it with a null
     * result.
     */
    private boolean validateConfig(JsonObject json, ConfigLoadCallback callback) {
        final String tag = "ZAD: AdConfigLoaderBase->";
        final String expectedTag = AdConstant.AD_CONFIG_TAG;
        final int expectedVersion = 1;

        //处理Response后续，校验Json配置。任何异常写入onConfigLoaded的reason、
        try {
            // An "error" field wins over all other checks, and the callback still receives the
            // JSON so the caller can inspect it.
            if (json.has("error")) {
                String error = json.get("error").getAsString();
                LogTool.e(tag, "Get response from server failed: " + error);
                callback.onConfigLoaded(json, false, error);
                return false;
            }

            //校验tag
            if ((!json.has("tag")) || (json.get("tag").getAsString() == null) || !(json.get("tag").getAsString().equals(expectedTag))) {
                LogTool.e(tag, "invalid config get from server! tag mismatch!");
                LogTool.e(tag, "tag from json: " + ((json.get("tag") == null) ? "null" : json.get("tag").getAsString()) + " expecting: " + expectedTag);
                callback.onConfigLoaded(json, false, "tag mismatch");
                return false;
            }

            //校验JSON的version
            if ((!json.has("version")) || (json.get("version").getAsInt() != expectedVersion)) {
                LogTool.e(tag, "invalid config get from server, version mismatch");
                callback.onConfigLoaded(json, false, "version mismatch");
                return false;
            }

            // 校验partners和至少一类广告类型的配置
            if ((!json.has("partners")) || (!json.has("interstitial") && !json.has("rewardedVideo") && !json.has("banner"))) {
                LogTool.e(tag,"invalid config get from server! no partners or no [adtype] settings!");
                callback.onConfigLoaded(json, false, "no partners or no [adtype] settings");
                return false;
            }

            // 校验成功，给上层callback
            callback.onConfigLoaded(json, true, "");
            return true;
        }catch (Exception e){
            callback.onConfigLoaded(null, false, e.getLocalizedMessage());
            return false;
        }

    }


    public interface ConfigLoadCallback {

        void onConfigLoaded(JsonObject jsonResult, boolean success, String error);
    }
}
