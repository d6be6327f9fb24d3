/*
 * Loads the tracking configuration JSON into two in-memory lists, one of provider models and one
 * of event models, and hands them out. loadConfigFromFile reads the file through FileUtil using
 * the activity held by the TKManager singleton, requires a top-level object with a "tag" key, then
 * converts the "providers" and "events" arrays with Gson. Both lists start empty in the
 * constructor and are only ever replaced by non-null results, so the getters never return null.
 * Name lookups scan whichever provider list is current.
 */
package com.velsavan.tracking.manager;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.core.LogTool;
import com.velsavan.core.util.FileUtil;
import com.velsavan.tracking.TKConstants;
import com.velsavan.tracking.model.po.TKEventModel;
import com.velsavan.tracking.model.po.TKProviderModel;

import java.util.ArrayList;
import java.util.List;

public class TKConfigLoader {

    private List<TKProviderModel> providerModels;
    private List<TKEventModel> eventModels;
    /**
     * Public file name only; loadConfigFromFile takes its path as an argument and does not read
     * this constant.
     */
    public static final String TK_CONFIG_FILE = "tracking_config.json";


    public TKConfigLoader() {
        providerModels = new ArrayList<>();
        eventModels = new ArrayList<>();
    }

    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson builds
     * TKProviderModel objects instead of raw maps; any conversion error yields null, which the
     * caller takes as "keep the previous list".
     */
    private List<TKProviderModel> convertJsonToProviderModels(JsonElement jsonElement) {
        try {
            TypeToken<?> token = new TypeToken<ArrayList<TKProviderModel>>() {
            };

            return (List<TKProviderModel>) (new Gson().fromJson(jsonElement, token.getType()));
        } catch (Exception e) {
            LogTool.e(TKConstants.LOG_TAG, "convert json array to model list of type failed.");
            return null;
        }
    }

    /**
     * Same pattern as the provider conversion, for event entries.
     */
    private List<TKEventModel> convertJsonToEventModels(JsonElement jsonElement) {
        try {
            TypeToken<?> token = new TypeToken<ArrayList<TKEventModel>>() {
            };

            return (List<TKEventModel>) (new Gson().fromJson(jsonElement, token.getType()));
        } catch (Exception e) {
            LogTool.e(TKConstants.LOG_TAG, "convert json array to model list of type failed.");
            return null;
        }
    }

    /**
     * Returns false only for empty content, a missing "tag" key, or an exception. A missing or
     * non-array providers or events section, or one that fails to convert, is logged but still
     * returns true, and that list keeps its earlier value.
     */
    public boolean loadConfigFromFile(String filePath) {
        try {
            // Needs TKManager's singleton to be reachable; any exception thrown here is caught
            // below and turns into false.
            String fileContent = FileUtil.loadJsonFile(filePath, TKManager.getInstance().getActivity());

            if (fileContent == null || fileContent.isEmpty()) {
                LogTool.e(TKConstants.LOG_TAG, "load fileContent failed. " + filePath);
                return false;
            }

            // Malformed text makes parse throw, and a top-level array or primitive makes
            // getAsJsonObject throw; both end in the catch and return false.
            JsonElement jsonElem = new JsonParser().parse(fileContent);
            JsonObject jsonObj = jsonElem.getAsJsonObject();

            // Only the key's presence is checked; its value is not compared with any constant
            // here.
            if (jsonObj.has("tag") == false) {
                LogTool.e(TKConstants.LOG_TAG, "invalid tracking config file format. " + filePath);
                return false;
            }

            // The has check must come first, because get returns null for an absent key and
            // calling isJsonArray on it would throw.
            if (!jsonObj.has("providers") || !jsonObj.get("providers").isJsonArray()) {
                LogTool.e(TKConstants.LOG_TAG, "config does not contain providers or providers invalid.");
            } else {
                List<TKProviderModel> providers = convertJsonToProviderModels(jsonObj.getAsJsonArray("providers"));
                if (providers != null) {
                    // Replaces rather than merges: if an earlier load gave 3 providers and a later
                    // file's providers array fails to convert, the 3 stay.
                    this.providerModels = providers;
                }
            }

            if (!jsonObj.has("events") || !jsonObj.get("events").isJsonArray()) {
                LogTool.e(TKConstants.LOG_TAG, "config does not contain events or events invalid.");
            } else {
                List<TKEventModel> events = convertJsonToEventModels(jsonObj.getAsJsonArray("events"));
                if (events != null) {
                    this.eventModels = events;
                }
            }

            return true;
        } catch (Exception e) {
            LogTool.e(TKConstants.LOG_TAG, "loadConfigFromFile failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns the loader's own list, so changes made by a caller are seen by later lookups.
     */
    public List<TKProviderModel> getProviderModels() {
        return providerModels;
    }

    public TKProviderModel getProviderModelByName(String provider) {
        // On duplicate provider names the first entry in file order wins; no match gives null.
        for (TKProviderModel model : providerModels) {
            if (model.provider.equals(provider)) {
                return model;
            }
        }

        return null;
    }

    public List<TKEventModel> getEventModels() {
        return eventModels;
    }
}
