/*
 * Creates analytics providers by reflection from config model names and keeps a registry of them
 * keyed by provider name. initWithModels maps each model's provider key to a class name,
 * instantiates and registers the provider, then initializes it with its model. A provider
 * registered after initWithModels has finished is initialized at once from its stored model, or
 * with null, and attached to TKManager's event dispatcher.
 */
package com.velsavan.tracking.manager;

import android.content.Context;

import com.velsavan.core.LogTool;
import com.velsavan.tracking.model.bo.TKProvider;
import com.velsavan.tracking.model.po.TKProviderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TKProviderManager {
    /**
     * Built lazily by classNameForProvider. Only the four keys put there resolve to a class; any
     * other name gives null.
     */
    static HashMap<String, String> mapClassNameForProvider;

    private static final TKProviderManager instance = new TKProviderManager();

    public static TKProviderManager getInstance(){
        return instance;
    }

    private TKProviderManager(){ }

    private static String classNameForProvider(String providerName){
        if(mapClassNameForProvider == null){
            mapClassNameForProvider = new HashMap<>();

            mapClassNameForProvider.put("adjust","com.velsavan.tracking.provider.adjust.TKProviderAdjust");
            mapClassNameForProvider.put("facebook","com.velsavan.tracking.provider.facebook.TKProviderFacebook");
            mapClassNameForProvider.put("firebase","com.velsavan.tracking.provider.firebase.TKProviderFirebase");
            mapClassNameForProvider.put("clientHTTP","com.velsavan.tracking.provider.http.TKProviderHTTPClient");
        }
        return mapClassNameForProvider.get(providerName);
    }

    /**
     * Needs a public no-argument constructor on the provider class; a missing class or failed cast
     * is caught, logged, and returns null. If a provider with the same name is already registered,
     * the existing instance is returned instead of the new one, so repeated init reuses providers.
     */
    private TKProvider prepareProviderClass(String providerName){
        try {
            String className = classNameForProvider(providerName);
            if(className == null){
                return null;
            }
            Class<?> providerClass = Class.forName(className);
            TKProvider providerInstance = ( TKProvider)providerClass.newInstance();
            if(!registerProvider(providerInstance)){
                return getProvider(providerInstance.getProviderName());
            }
            return providerInstance;
        } catch (Exception e) {
            LogTool.e("ztk","prepareProviderClass failed with error: %s", e.getMessage());
        }
        return null;
    }

    private Map<String,TKProviderModel> providerModels = new HashMap<String, TKProviderModel>();
    public void initWithModels(Context context, List<TKProviderModel> models ){
        try {
            // Only the model map and context are cleared here. Providers registered earlier stay in
            // providersMap.
            providerModels.clear();
            // Clearing context first makes registerProvider, called inside prepareProviderClass,
            // skip its own initWithModel and recorder setup, so the loop is the only place each
            // provider gets initialized here.
            this.context = null;
            for(TKProviderModel model : models){
                // A duplicate provider key overwrites the earlier model, and the already
                // registered provider is initialized again with the new model.
                providerModels.put(model.provider,model);

                TKProvider provider = prepareProviderClass(model.provider);
                if(provider == null) {
                    LogTool.e("ztk","initWithModels failed, config provider: " + model.provider + " is not registered.");
                    continue;
                }
                if(!provider.initWithModel(context,model)){
                    LogTool.e("ztk","initWithModels failed, Provider instance " + model.provider + " init failed.");
                } else {
                    provider.onProviderInitialized();
                }
            }
            // Stored only after the loop, so from here on registerProvider initializes late
            // providers immediately. If a model throws mid-loop, the catch skips this line and
            // context stays null.
            this.context = context;
        } catch (Exception e) {
            LogTool.e("ztk",e.getMessage());
        }
    }

    /************************** registered providers **************************/
    private Context context;
    private Map<String,TKProvider> providersMap = new HashMap<String, TKProvider>();
    /**
     * Returns false for a null provider or a name already present, and in that case initializes
     * nothing.
     */
    public boolean registerProvider(TKProvider provider){
        if(provider == null){
            LogTool.e("ztk","registerProvider failed, invalid parameter");
            return false;
        }
        if(providersMap.containsKey(provider.getProviderName())){
            LogTool.e("ztk","registerProvider failed, " + provider.getProviderName() + " is registered already.");
            return false;
        }


        synchronized (providersMap){
            providersMap.put(provider.getProviderName(),provider);
        }

        LogTool.e("ztk","registerProvider provider " + provider.getProviderName()
                + " is registered. " + providersMap.size() + " providers existed.");

        // context is non-null only after initWithModels has completed; before that, registration
        // just stores the provider.
        if(context != null){
            //找到模型初始化内部参数
            if(providerModels.containsKey(provider.getProviderName())){
                provider.initWithModel(context,providerModels.get(provider.getProviderName()));
            } else {
                provider.initWithModel(context,null);
            }
            provider.onRegisterEventRecorders(TKManager.getInstance().getEventDispatcher());
        }

        return true;
    }

    public TKProvider getProvider(String providerName){
        synchronized (providersMap){
            if(providersMap.containsKey(providerName)){
                return providersMap.get(providerName);
            } else {
                return null;
            }
        }
    }

    public List<TKProvider> getRegisteredProviders(){
        synchronized (providersMap){
            // Returns a new list copied under the lock, so callers can iterate it while other
            // threads register providers.
            return new ArrayList<TKProvider>(providersMap.values());
        }
    }
}
