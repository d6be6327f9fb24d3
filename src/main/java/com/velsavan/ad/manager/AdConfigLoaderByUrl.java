package com.velsavan.ad.manager;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.c.o;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;
import com.velsavan.http.HttpHelper;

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
    String serverUrl;

    public AdConfigLoaderByUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Any exception becomes null, which loadConfig() reports as "invalid response".
     */
    @Override
    protected o requestConfig(o jsonObject) {
        try {
            // http层直接执行json配置的请求
            return HttpHelper.getInstance().requestJson(serverUrl, jsonObject).o();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * channel and adjustId are added only when set, while advertisingId is always added, even when
     * null.
     */
    public static class AdConfigRequestBuilder {
        Context context;

        String channel;
        private String advertisingId;
        String adjustId;

        public AdConfigRequestBuilder(Context context) {
            this.context = context;
        }

        private o buildPartnerVersions() {
            o partnerVersions = new o();
            Map<String, String> partnerInfo = AdManager.getInstance().getPartnerManager().getPartnerInfo();
            for (Map.Entry<String, String> entry : partnerInfo.entrySet()) {
                partnerVersions.a(entry.getKey(), entry.getValue());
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

        public o build() {
            o requestJson = new o();

            o dataJson = new o();
            dataJson.a("appId", context.getPackageName());
            dataJson.a("countryCode", Locale.getDefault().getCountry());
            dataJson.a("configVersion", 1L);

            if (channel != null) {
                dataJson.a("channel", channel);
            }

            requestJson.a("data", dataJson);
            requestJson.a("gameVersion", getGameVersion());
            requestJson.a("platform", "android");
            requestJson.a("platformVersion", String.valueOf(Build.VERSION.SDK_INT));
            requestJson.a("deviceModel", Build.DEVICE);
            // Total memory in MB, or 0 if /proc/meminfo cannot be read.
            requestJson.a("deviceMemory", readDeviceMemoryMb());
            requestJson.a("advertisingId", advertisingId);
            requestJson.a("clientId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

            if (adjustId != null) {
                requestJson.a("adjustId", adjustId);
            }

            requestJson.a("partnerVersions", buildPartnerVersions());

            return requestJson;
        }
    }

    /**
     * Reads only the first line of /proc/meminfo and keeps its last run of digits, taken as kB.
     * "MemTotal: 3921488 kB" gives 3921488 / 1024 = 3829.57, truncated to 3829. Only IOException
     * is caught.
     */
    public static int readDeviceMemoryMb() {
        int totalDeviceMemory = 0;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String valueOfMemory = reader.readLine();

            String mem = "";
            Matcher m = Pattern.compile("(\\d+)").matcher(valueOfMemory);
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
