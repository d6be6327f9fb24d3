/*
 * Fetches the ad configuration by posting the request JSON to the get_ad_config path under the
 * AdManager's config server URL. Failures are logged and become null, so the base loader reports
 * "invalid response".
 */
package com.velsavan.ad.manager;

import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.core.LogTool;
import com.velsavan.core.network.SimpleHTTP;

/**
 * 向配置服务器的get_ad_config接口请求Ad配置，请求参数包含渠道、平台等信息
 */
public class AdConfigLoaderByInfo extends AdConfigLoaderBase {
    String getConfigUrl() {
        final String apiPath = "/api3/admin/get_ad_config";
        return String.format("%s%s", AdManager.getInstance().getAdConfigServerUrl(), apiPath);
    }

    @Override
    protected JsonObject requestConfig(JsonObject jsonRequest) {
        try {
            // http层直接执行json配置的请求
            return SimpleHTTP.requestJson(getConfigUrl(), jsonRequest).getAsJsonObject();
        } catch (Exception e) {
            LogTool.e("ZAD: AdConfigLoaderByInfo->", e.getLocalizedMessage());
            return null;
        }
    }
}
