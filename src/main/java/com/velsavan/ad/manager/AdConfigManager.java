/*
 * Keeps one process-wide ad configuration. init reads the disable flag, sets up encryption and
 * bad-device tracking, then parses a JSON config into the partner, placement, banner and A/B
 * fields; the JSON comes from preferences, or from a bundled asset when nothing is stored. Server
 * requests run on AdManager's executor. A valid response is only written to preferences, so the
 * parsed collections reflect it after a later init, not at once. configRequested allows the
 * automatic request once per instance. init must come first, because every preference access goes
 * through the customizer it stores.
 */
package com.velsavan.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.AdManagerCustomizer;
import com.velsavan.core.LogTool;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.tracking.TrackingEvent;
import com.velsavan.core.util.AdvertisingIdClient;
import com.velsavan.core.util.FileUtil;
import com.velsavan.encrypt.EncryptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class AdConfigManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and no locking is
     * needed.
     */
    private static final AdConfigManager instance = new AdConfigManager();

    /**
     * Assigned only by init. getAdPreferences dereferences it, so any preference read or write
     * before init fails.
     */
    private AdManagerCustomizer customizer = null;

    /**
     * Entries are appended by loadTestDevices and never cleared in this class, so each init that
     * finds a config adds the asset's devices again.
     */
    private List<String> testDeviceList = new ArrayList<>();
    /**
     * Replaced as a whole by parseAdPartners. The getters hand out this live reference, so callers
     * see the list that init last assigned.
     */
    private List<AdPartner> adPartnerList = new ArrayList<>();
    /**
     * Keyed by each placement's slot. A later placement with the same slot overwrites the earlier
     * one.
     */
    private Map<String, AdPlacement> interstitialPlacementMap = new HashMap<>();
    private Map<String, AdPlacement> rewardedVideoPlacementMap = new HashMap<>();
    private Map<String, AdPlacement> banner2PlacementMap = new HashMap<>();
    private List<Adunit> adBannerList = new ArrayList<>();
    /**
     * Written by whichever banner section parseBannerConfig picks. Both stay false when the config
     * has neither section.
     */
    private boolean bannerFullWidth = false, bannerStandardHeight = false;

    /**
     * Set to true before the request is submitted and never reset here. Any later automatic
     * request in the same run is skipped, even if the first never reached the network.
     */
    private boolean configRequested = false;

    private boolean disableLoadConfigFromServer = false; //default to enable

    /**
     * -1 means the field was absent from the config or could not be read as an int.
     */
    private int abtestVersion = -1, adgroupId = -1;

    public static AdConfigManager getInstance() {
        return instance;
    }

    private AdConfigManager() {
        super();
    }

    public boolean getDisableLoadConfigFromServer() {
        return disableLoadConfigFromServer;
    }

    /**
     * The in-memory flag changes even if persisting throws, for example before init. commit writes
     * synchronously, and the stored value then outranks the manifest meta-data on every later
     * init.
     */
    public void setDisableLoadConfigFromServer(boolean toDisable) {
        disableLoadConfigFromServer = toDisable;
        try {
            SharedPreferences preferences = getAdPreferences();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("com.zenad.get.adconfig.disabled", toDisable);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<String> getTestDeviceList() {
        return testDeviceList;
    }

    public List<AdPartner> getAdPartnerList() {
        return adPartnerList;
    }

    public Map<String, AdPlacement> getInterstitialAdPlacementMap() {
        return interstitialPlacementMap;
    }

    public Map<String, AdPlacement> getRewardedVideoAdPlacementMap() {
        return rewardedVideoPlacementMap;
    }

    public Map<String, AdPlacement> getBanner2Map() { return banner2PlacementMap; }

    public List<Adunit> getAdBannerList() { return adBannerList; }

    /*
    * Get the AdPartner object that matches given partnerName
    * @param partnerName - partner name
    * @return corresponding ad partner obj, null otherwise.
    * */
    public AdPartner getPartner(String partnerName) {
        // Linear scan that returns the first match and skips partners whose name is null. A null
        // partnerName matches nothing, because equals(null) is false.
        for (AdPartner partner: adPartnerList) {
            if (partner.name != null && partner.name.equals(partnerName)) {
                return partner;
            }
        }

        return null;
    }

    public boolean isBannerFullWidth() {
        return bannerFullWidth;
    }

    public boolean isBannerStandardHeight() {
        return bannerStandardHeight;
    }

    public int getAbtestVersion() {
        return abtestVersion;
    }

    public int getAdgroupId() {
        return adgroupId;
    }

    /**
     * Returns "" when the package lookup fails. Android's versionName itself can be null, and that
     * null is passed through as is.
     */
    private String getAppVersionName(Context context) {
        String ret = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ret = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  ret;
    }

    public SharedPreferences getAdPreferences() {
        // The preferences come from the customizer, using AdManager's current activity as the
        // context.
        return customizer.getPreferences("zad_local_setting", AdManager.getInstance().getActivity() );
    }

    private String loadStoredConfig(Context context) {
        SharedPreferences prefs = getAdPreferences();
        // "" means no config was ever saved, and init then falls back to the bundled asset.
        return prefs.getString("com.zenad.store.config", "");
    }

    private void saveConfig(Context context, String config) {
        SharedPreferences prefs = getAdPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }

        // The app version is stored next to the config. This class never reads these two version
        // entries back.
        editor.putString("com.zenad.store.appversion", getAppVersionName(context));
        editor.putString("com.zenad.store.sdkversion", "3.1.6");
        editor.putString("com.zenad.store.config", config);
        editor.commit();
    }


    private boolean isConfigLoadEnabled() { return (disableLoadConfigFromServer == false); }

    /**
     * Reads a boolean from the application's manifest meta-data. If there is no meta-data bundle,
     * or no activity, the exception is caught and defaultValue is returned.
     */
    private boolean readMetaDataBoolean(String key, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            Activity activity = AdManager.getInstance().getActivity();
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            value = bundle.getBoolean(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Order matters: the disable flag, then encryption and bad-device setup, then loading and
     * parsing the config.
     */
    public void init(AdManagerCustomizer customInterface) {
        customizer = customInterface;

        try {
            SharedPreferences prefs = getAdPreferences();
            // A flag saved by setDisableLoadConfigFromServer wins over the manifest value. The
            // manifest is consulted only when no preference was ever written.
            if (prefs.contains("com.zenad.get.adconfig.disabled")) {
                disableLoadConfigFromServer = prefs.getBoolean("com.zenad.get.adconfig.disabled", false);
            } else {
                disableLoadConfigFromServer = readMetaDataBoolean("com.zenad.get.adconfig.disabled", false);
            }
        } catch (Exception e){
            LogTool.e("ZAD:AdConfigManager ->", "Failed to read disableLoadConfigFromServer. set to false. (should be able by default.)");
            disableLoadConfigFromServer = false;
        }

        try {
            // A failure here is logged and init carries on, so the config is still loaded. Only
            // the decrypt step for an encrypted asset depends on this setup.
            EncryptManager.getInstance().init(AdManager.getInstance().getActivity());
            BadDeviceManager.getInstance().init(getAdPreferences());
        } catch (Exception e) {
            LogTool.e("ZAD:AdConfigManager ->", "Initialize encrypt manager failed with error: " + e.getMessage());
        }

        // A config saved from the server takes priority over the bundled asset. The asset is read
        // only when nothing is stored.
        String adConfig = loadStoredConfig(AdManager.getInstance().getActivity());
        if (adConfig.isEmpty()) {
            adConfig = loadLocalAdConfig();
        }

        // Test devices are loaded only when some config text exists. An empty string from both
        // sources leaves every collection at its default.
        if (!adConfig.isEmpty()) {
            loadTestDevices();
            try {
                final JsonObject json = new JsonParser().parse(adConfig).getAsJsonObject();
                parseAdPartners(json);
                // Placements are useless without partners, so parsing stops here. A config with
                // "partners": [] yields an empty list and ends init at this point.
                if (adPartnerList == null || adPartnerList.isEmpty()) {
                    LogTool.e("ZAD:AdConfigManager ->", "initAdPartners failed, no adpartner parsed from config.");
                    return;
                }
                parseInterstitialPlacements(json);
                parseRewardedVideoPlacements(json);
                parseBannerConfig(json);
                // Each parse method catches its own errors, so one malformed section does not
                // block the others. The outer catch handles text that is not a JSON object at all.
                parseAbtestInfo(json);
            } catch (Exception e) {
                LogTool.e("ZAD:AdConfigManager ->", "Parse ad config json failed." + e.getLocalizedMessage());
            }
        }
    }

    /**
     * The two fields are read separately. A value that is not an int is logged, and that field
     * keeps its previous value.
     */
    private void parseAbtestInfo(JsonObject json) {
        if (json.has("abtest_version")) {
            try {
                abtestVersion = json.get("abtest_version").getAsInt();
            } catch (Exception e) {
                LogTool.e("ZAD:AdConfigManager ->", e.getMessage());
            }
        }

        if (json.has("adgroup_id")) {
            try {
                adgroupId = json.get("adgroup_id").getAsInt();
            } catch (Exception e) {
                LogTool.e("ZAD:AdConfigManager ->", e.getMessage());
            }
        }
    }

    private String loadLocalAdConfig() {
        try {
            String adConfigContent = readLocalJsonFile("ad_config.json");
            final JsonObject json = new JsonParser().parse(adConfigContent).getAsJsonObject();
            // An asset with content, key and crc fields is treated as encrypted and decrypted. Any
            // other JSON object is returned verbatim, with a log entry.
            if (json.has("content") && json.has("key") && json.has("crc")) {
                return EncryptManager.getInstance().decrypt(json);
            } else {
                LogTool.e("ZAD:AdConfigManager ->",  "ad_config.json is not encrypted, should use encrypted version before online.");
                return adConfigContent;
            }
        } catch (Exception e) {
            LogTool.e("ZAD:AdConfigManager ->",  "loadAdConfig failed with error: " + e.getMessage());
        }

        // Reached only after an exception, for example a missing file or a failed decrypt. init
        // then skips parsing.
        return "";
    }

    private void loadTestDevices() {
        // Any read or parse failure, or a missing devices array, is caught and logged. If a later
        // element fails, the devices added before it remain in the list.
        String testDeviceJson = readLocalJsonFile("ad_test_device.json");
        try {
            JsonObject json = new JsonParser().parse(testDeviceJson).getAsJsonObject();
            JsonArray devices = json.getAsJsonArray("devices");
            for (int i = 0; i < devices.size(); i++) {
                String device = devices.get(i).getAsString();
                testDeviceList.add(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse test device json failed.");
        }
    }

    private void parseAdPartners(JsonObject json) {
        try {
            if (!json.has("partners")) {
                return;
            }

            final JsonArray arr = json.getAsJsonArray("partners");
            adPartnerList = parseAdPartnerList(arr);
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse partners config failed.");
        }
    }

    private List<AdPartner> parseAdPartnerList(final JsonArray arr) {
        // Gson maps each array element to an AdPartner by field name. Fields missing from the JSON
        // keep their Java defaults, such as banned staying false.
        return new com.google.gson.Gson().fromJson(arr, new com.google.gson.reflect.TypeToken<ArrayList<AdPartner>>() {}.getType());
    }

    private void parseInterstitialPlacements(JsonObject json) {
        try {
            if (!json.has("interstitial")) {
                return;
            }

            if (!json.getAsJsonObject("interstitial").has("placements") ) {
                return;
            }

            com.google.gson.Gson gson = new com.google.gson.Gson();

            // Example: placements with slots "a", "b", "a" leave two entries, and "a" holds the
            // third element. A placement without a slot is stored under the null key, which
            // HashMap allows.
            final JsonArray arr = json.getAsJsonObject("interstitial").getAsJsonArray("placements");
            for (int i = 0; i < arr.size(); i++) {
                AdPlacement placement = gson.fromJson(arr.get(i), AdPlacement.class);
                interstitialPlacementMap.put(placement.slot, placement);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse interstitial json failed.");
        }
    }

    private void parseRewardedVideoPlacements(JsonObject json) {
        try {
            if (!json.has("rewardedVideo")) {
                return;
            }

            if (!json.getAsJsonObject("rewardedVideo").has("placements") ) {
                return;
            }

            com.google.gson.Gson gson = new com.google.gson.Gson();
            final JsonArray arr = json.getAsJsonObject("rewardedVideo").getAsJsonArray("placements");
            for (int i = 0; i < arr.size(); i++) {
                AdPlacement placement = gson.fromJson(arr.get(i), AdPlacement.class);
                rewardedVideoPlacementMap.put(placement.slot, placement);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse rewardedVideo json failed.");
        }
    }

    /**
     * Reads banner2 placements into banner2PlacementMap and sets the two banner layout flags.
     */
    private void parseBanner2(JsonObject json) {
        try {
            if (!json.has("banner2")) {
                LogTool.e("ZAD:AdConfigManager ->", "initBannerV2, config does not contain banenr2 field.");
                return;
            }

            if (!json.getAsJsonObject("banner2").has("placements") ) {
                LogTool.e("ZAD:AdConfigManager ->", "initBannerV2, banner2 field invalid, does not contain placements field.");
                return;
            }

            com.google.gson.Gson gson = new com.google.gson.Gson();
            final JsonArray arr = json.getAsJsonObject("banner2").getAsJsonArray("placements");
            for (int i = 0; i < arr.size(); i++) {
                AdPlacement placement = gson.fromJson(arr.get(i), AdPlacement.class);
                banner2PlacementMap.put(placement.slot, placement);
                LogTool.e("ZAD:AdConfigManager ->", "Placement: " + placement);
            }

            // A missing isFullWidth keeps the earlier value of bannerFullWidth. A missing
            // isStandardHeight resets bannerStandardHeight to false.
            if (json.getAsJsonObject("banner2").has("isFullWidth")) {
                bannerFullWidth = json.getAsJsonObject("banner2").get("isFullWidth").getAsBoolean();
            }

            if (json.getAsJsonObject("banner2").has("isStandardHeight")) {
                bannerStandardHeight = json.getAsJsonObject("banner2").get("isStandardHeight").getAsBoolean();
            } else {
                bannerStandardHeight = false;
            }

            LogTool.e("ZAD:AdConfigManager ->", "BannerV2 : isBannerFullWidth: " + bannerFullWidth + " isBannerStandardHeight:" + bannerStandardHeight);
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse banner2 field from config json failed.");
        }
    }

    private void parseBanner(JsonObject json) {
        try {
            if (!json.has("banner")) {
                return;
            }

            com.google.gson.Gson gson = new com.google.gson.Gson();
            // The whole adunits array is deserialized in one call and replaces adBannerList.
            adBannerList = gson.fromJson(json.getAsJsonObject("banner").getAsJsonArray("adunits"), new com.google.gson.reflect.TypeToken<List<Adunit>>() {}.getType());
            if (json.getAsJsonObject("banner").has("isFullWidth")) {
                bannerFullWidth = json.getAsJsonObject("banner").get("isFullWidth").getAsBoolean();
            }
            bannerStandardHeight = false; //Does not support isBannerStandardHeight for BannerV1

            LogTool.e("ZAD:AdConfigManager ->", "BannerV1 : " + adBannerList);
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse banner json failed.");
            return;
        }
    }

    private void parseBannerConfig(JsonObject json) {
        // banner2 wins when both sections exist, and the banner section is then ignored entirely.
        if (json.has("banner2")) {
            parseBanner2(json);
        } else if (json.has("banner")) {
            parseBanner(json);
        }
    }

    private String readLocalJsonFile(String fileName) {
        return FileUtil.loadJsonFile(fileName, AdManager.getInstance().getActivity());
    }


    /*
     * Request ad config from server in the background.
     */
    public void getAdConfigFromServerOnStartup() {
        // Starts the request right away, without waiting for an adjust id. It still honors the
        // disable flag and the once-per-run guard inside requestAdConfigFromServer.
        if (!isConfigLoadEnabled()) {
            return;
        }

        requestAdConfigFromServer(AdManager.getInstance().getActivity());
    }

    public void checkAndGetAdConfigFromServer() {
        if (!isConfigLoadEnabled()) {
            return;
        }

        if (configRequested) {
            return;
        }

        // With an adjust id already present, the request goes out now. Otherwise a single retry is
        // scheduled.
        String adjustId = AdManager.getInstance().getAdjustId();
        if (adjustId != null && adjustId.length() > 0) {
            LogTool.e("ZAD:AdConfigManager ->", "Valid adjustId: " + adjustId + " make ad config request now!");
            requestAdConfigFromServer(AdManager.getInstance().getActivity());
            return;
        }

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread. After 20000 ms the request is made whether or not
        // an adjust id has appeared, unless another path already made it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (configRequested) {
                    LogTool.e("ZAD:AdConfigManager ->", "after 20 secconds, ad config request has already been called");
                    return;
                }
                LogTool.e("ZAD:AdConfigManager ->", "after 20 secconds, ad config request has already been called");
                requestAdConfigFromServer(AdManager.getInstance().getActivity());
            }
        }, 20000);
    }

    private void requestAdConfigFromServer(final Context context) {
        // Both the startup path and the adjust-id path end here. This check makes sure only one of
        // them issues the request.
        if (configRequested) {
            LogTool.e("ZAD:AdConfigManager ->", "already called get ad config from server previously during this launch.");
            return;
        }

        configRequested = true;

        // configRequested is already true at this point. If the executor is missing, the request
        // is dropped for the rest of the run.
        ExecutorService executorService = AdManager.getInstance().getExecutorService();
        if (executorService == null) {
            LogTool.e("ZAD:AdConfigManager ->", "failed to get valid executorService, AdManager may not be properly initialized.");
            return;
        }

        //execute http request in ThreadPool.
        executorService.submit( new Runnable() {
            @Override
            public void run() {
                String advertisingId = "";
                try {
                    // A failed lookup leaves advertisingId as "", and the request is still sent.
                    advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    LogTool.e("ZAD:AdConfigManager ->", "Get advertisingId exception : " + e.getLocalizedMessage());
                }

                final JsonObject params = new AdConfigLoaderByUrl.AdConfigRequestBuilder(context)
                        .setChannel(AdManager.getInstance().getChannel())
                        .setAdjustId(AdManager.getInstance().getAdjustId())
                        .setAdvertisingId(advertisingId)
                        .build();

                AdConfigLoaderByUrl loader = new AdConfigLoaderByUrl(getAdConfigApiUrl());
                loader.loadConfig(params, new AdConfigLoaderBase.ConfigLoadCallback() {
                    @Override
                    public void onConfigLoaded(final JsonObject json, boolean isValid, String reason) {
                        try {
                            TrackingEvent event = new TrackingEvent("ad_config_loaded");
                            event.put("isValid", isValid);

                            // An invalid response is only tracked with its reason. The stored
                            // config stays as it was.
                            if (!isValid) {
                                event.put("reason", reason);
                                event.send();
                                return;
                            }

                            // Only the partners are parsed now, to refresh banned status. The full
                            // response is saved for the next init, and the in-memory maps are not
                            // rebuilt here.
                            List<AdPartner> partners = parseAdPartnerList(json.getAsJsonArray("partners"));
                            AdManager.getInstance().getPartnerManager().updatePartnerBannedStatus(partners);
                            saveConfig(context, json.toString());

                            // The tracking event records each partner's name, banned state and
                            // version, as built by buildPartnerJson.
                            event.put("partners", buildPartnerJson(partners));
                            event.send();
                        } catch (Exception e) {
                            LogTool.e("ZAD:AdConfigManager ->", e.getLocalizedMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * An on-demand fetch, not gated by the disable flag or configRequested. Both valid and invalid
     * results reach the callback, but only valid data is saved. An exception thrown while starting
     * the loader is logged, and the callback is not called.
     */
    public void getAdConfigByConfigInfo(final AdConfigListLoader.ConfigInfo configInfo, final AdConfigLoaderBase.ConfigLoadCallback callback) {
        ExecutorService executorService = AdManager.getInstance().getExecutorService();
        if (executorService == null) {
            return;
        }

        //execute http request in ThreadPool.
        executorService.submit( new Runnable() {
            @Override
            public void run() {
                try {
                    AdConfigLoaderByInfo loader = new AdConfigLoaderByInfo();
                    loader.loadConfig(configInfo.toParams(), new AdConfigLoaderBase.ConfigLoadCallback() {
                        @Override
                        public void onConfigLoaded(JsonObject data, boolean isValid, String reason) {
                            if (!isValid) {
                                LogTool.e("ZAD:AdConfigManager ->", "config load failed: %s", reason);
                                if (callback != null) {
                                    callback.onConfigLoaded(data, isValid, reason);
                                }
                                return;
                            }

                            LogTool.i("ZAD:AdConfigManager ->", "ad config updated.");
                            saveConfig(AdManager.getInstance().getActivity(), data.toString());
                            if (callback != null) {
                                callback.onConfigLoaded(data, isValid, reason);
                            }
                        }
                    });
                } catch (Exception e) {
                    LogTool.e("ZAD:AdConfigManager ->", e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Builds a JSON object keyed by partner name. Example: partner "x" with banned true gives
     * {"x": {"name": "x", "banned": true, "version": ...}}.
     */
    private JsonObject buildPartnerJson(List<AdPartner> partners) {
        JsonObject json = new JsonObject();

        try {
            Map<String, String> partnerInfoTable = AdManager.getInstance().getPartnerManager().getPartnerInfo();

            for (int i = 0; i < partners.size(); ++i) {
                AdPartner partner = partners.get(i);
                String partnerName = partner.name;
                JsonObject partnerObj = new JsonObject();
                partnerObj.addProperty("name", partnerName);
                // banned is added only when true, so an absent key means not banned.
                if (partner.banned) {
                    partnerObj.addProperty("banned", Boolean.valueOf(partner.banned));
                }
                // A partner missing from the info table gets a JSON null version. Duplicate names
                // overwrite earlier entries, and an exception part way returns the partly built
                // object.
                partnerObj.addProperty("version", partnerInfoTable.get(partnerName));
                json.add(partnerName, partnerObj);
            }
        } catch (Exception e) {
            LogTool.e("ZAD:AdConfigManager ->", e.getLocalizedMessage());
        }

        return json;
    }

    public String getAdConfigApiUrl() {
        return AdManager.getInstance().getAdConfigServerUrl() + "/api3/ad_config";
    }
}
