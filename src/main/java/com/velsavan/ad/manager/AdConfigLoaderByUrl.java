/*
 * Fetches the ad configuration from a URL given at construction and builds the request body for
 * it. AdConfigRequestBuilder gathers an optional channel, advertising id and adjust id through
 * chained setters. Its build() then assembles a JSON with a nested "data" object, app and device
 * details, and the versions of registered partners. readDeviceMemoryMb supplies the device's total
 * memory in MB from /proc/meminfo.
 */
package com.velsavan.ad.manager;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.core.LogTool;
import com.velsavan.core.network.SimpleHTTP;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通过配置服务器Url来 获取Ad 配置信息
 */
public class AdConfigLoaderByUrl extends AdConfigLoaderBase {
    /**
     * Used exactly as given; no API path is appended, unlike the get_ad_config loader.
     */
    String serverUrl;

    public AdConfigLoaderByUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    @Override
    protected JsonObject requestConfig(JsonObject jsonObject) {
        try {
            // http层直接执行json配置的请求
            return SimpleHTTP.requestJson(serverUrl, jsonObject).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class AdConfigRequestBuilder {
        Context context;

        String channel;
        private String advertisingId;
        String adjustId;

        public AdConfigRequestBuilder(Context context) {
            this.context = context;
        }

        /**
         * Copies each partner name-to-version pair from the partner manager into a flat JSON
         * object.
         */
        private JsonObject buildPartnerVersions() {
            JsonObject partnerVersions = new JsonObject();
            Map<String, String> partnerInfo = AdManager.getInstance().getPartnerManager().getPartnerInfo();
            for (Map.Entry<String, String> entry : partnerInfo.entrySet()) {
                partnerVersions.addProperty(entry.getKey(), entry.getValue());
            }

            return partnerVersions;
        }

        public AdConfigRequestBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public AdConfigRequestBuilder setAdvertisingId(String adid) {
            this.advertisingId = adid;
            return this;
        }

        public AdConfigRequestBuilder setAdjustId(String adjustId) {
            this.adjustId = adjustId;
            return this;
        }

        /**
         * Omits channel and adjustId when unset. advertisingId is always written, and Gson stores
         * it as JSON null when it was never set.
         */
        public JsonObject build() {
            JsonObject requestJson = new JsonObject();

            JsonObject dataJson = new JsonObject();
            dataJson.addProperty("appId", context.getPackageName());
            // Locale.getCountry returns an empty string when the default locale has no country.
            dataJson.addProperty("countryCode", Locale.getDefault().getCountry());
            // Fixed at 1, the same number the base loader's validation expects in the response's
            // "version".
            dataJson.addProperty("configVersion", 1L);

            if (channel != null) {
                dataJson.addProperty("channel", channel);
            }

            requestJson.add("data", dataJson);
            requestJson.addProperty("gameVersion", getGameVersion());
            requestJson.addProperty("platform", "android");
            requestJson.addProperty("platformVersion", String.valueOf(Build.VERSION.SDK_INT));
            requestJson.addProperty("deviceModel", Build.DEVICE);
            // Sends 0 when /proc/meminfo could not be read.
            requestJson.addProperty("deviceMemory", readDeviceMemoryMb());
            requestJson.addProperty("advertisingId", advertisingId);
            requestJson.addProperty("clientId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

            if (adjustId != null) {
                requestJson.addProperty("adjustId", adjustId);
            }

            requestJson.add("partnerVersions", buildPartnerVersions());

            return requestJson;
        }
    }

    /**
     * Reads only the first line of /proc/meminfo and treats its number as kB. For example,
     * "MemTotal: 3809280 kB" gives 3809280 / 1024 = 3720 MB, with the fraction dropped by the int
     * cast.
     */
    public static int readDeviceMemoryMb() {
        int totalDeviceMemory = 0;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String valueOfMemory = reader.readLine();

            String mem = "";
            Matcher m = Pattern.compile("(\\d+)").matcher(valueOfMemory);
            // The loop keeps the last run of digits on the line.
            while (m.find()) {
                mem = m.group(1);
            }
            reader.close();
            totalDeviceMemory = (int) (Double.parseDouble(mem) / (1024));
        } catch (IOException ioe) {
            LogTool.e("ZAD: AdConfigLoader->", "Read device memory exception : " + ioe.getLocalizedMessage());
        }

        return totalDeviceMemory;
    }

}
