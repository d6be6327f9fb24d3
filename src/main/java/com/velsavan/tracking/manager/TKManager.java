/*
 * Facade for the analytics module. init stores the activity and mode and starts an asynchronous
 * advertising-ID lookup. It then registers the module with ZenModuleManager, loads event and
 * provider models from tracking_config.json, hands them to TKEventDispatcher and
 * TKProviderManager, and subscribes an EventBus listener. Each public track method is a thin gate:
 * it refuses while the static isInitialized flag is false, ignores calls while isEnabled is false,
 * and otherwise forwards to the shared eventDispatcher. The consent listener turns core consent
 * events into custom tracked events through that same gate, and everything except the getters
 * needs init first.
 */
package com.velsavan.tracking.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenEvents;
import com.velsavan.core.ZenModule;
import com.velsavan.core.ZenModuleManager;
import com.velsavan.core.util.AdvertisingIdClient;
import com.velsavan.core.util.DeviceTool;
import com.velsavan.tracking.manager.debug.TKDebugManager;
import com.velsavan.tracking.ui.TKDebugActivity;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Used as a single shared instance. State set by init is read by the inner consent listener, and
 * TKProviderManager reads the dispatcher through getInstance().getEventDispatcher().
 */
public class TKManager  extends ZenModule {
    private boolean isProduction;
    private boolean isEnabled;
    private TKEventDispatcher eventDispatcher;
    private TKManagerEventSender eventSender;
    private TKConfigLoader loader;
    private Activity activity;
    private static TKManager instance;
    /**
     * Static, so it is shared across the process. It becomes true only after every step of init
     * finishes without an exception, and each track method checks it before anything else.
     */
    private static boolean isInitialized=false;
    /**
     * These are filled in on a worker thread by initWithContext. Until that lookup finishes, or if
     * it throws, they keep their defaults of false and null.
     */
    static boolean isLimitAdTrackingEnabled;
    static String advertisingId;
    private TKManager(){};

    @Override
    public ModuleType getModuleType() {
        return ModuleType.ZENTracking;
    }

    @Override
    public void showDebugView() {
        // activity is only ever set by init, so calling this before init just logs and returns.
        if(activity == null){
            LogTool.e("ztk","showDebugView failed, mainActivity is null, should call init first");
            return;
        }
        // startActivity is posted to the UI thread so callers on any thread can open the debug
        // screen.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(getActivity(), TKDebugActivity.class);
                getActivity().startActivity(i);
            }
        });
    }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE when getInstance first touches
     * Holder, and class loading makes that creation happen exactly once.
     */
    private static class Holder{
        private static final TKManager INSTANCE = new TKManager();
    }

    public static TKManager getInstance(){
        return TKManager.Holder.INSTANCE;
    }

    /**
     * Submits the advertising-info lookup to ZenApp's executor so init returns without waiting.
     * Any exception only prints a stack trace and leaves both static fields unchanged.
     */
    static void initWithContext(final Context context) {
        ZenApp.getInstance().getExecutorService().submit(new Runnable() {
            public void run() {
                try {
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient
                            .getAdvertisingIdInfo(context);
                    isLimitAdTrackingEnabled  = adInfo.isLimitAdTrackingEnabled();
                    advertisingId =  adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Can return null when read before the background lookup in initWithContext has completed.
     */
    public  String getAdvertisingId(){
        return advertisingId;
    }

    public boolean getIsLimitAdTrackingEnabled(){
        return isLimitAdTrackingEnabled;
    }

    /**
     * Reads the platform ANDROID_ID setting on every call; the result is not cached.
     */
    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Synchronized together with the isInitialized check, so two concurrent calls cannot both run
     * setup. A repeat call after a successful init only logs.
     */
    synchronized public void init(Activity activity, boolean isProduction) {

        if(isInitialized){
            LogTool.e("ztk","TKManager already inited.");
            return ;
        }

        try {
            LogTool.e("ztk","TKManager(%s) initializing in %s mode...","0.1.0",isProduction?"Production":"Beta");

            // ZenApp is initialized first; initWithContext below submits its work to ZenApp's
            // executor service.
            ZenApp.getInstance().init(activity,isProduction);
            this.isProduction = isProduction;
            // Tracking starts enabled. setEnabled can turn it off later without undoing any of
            // this setup.
            this.isEnabled = true;
            this.activity = activity;
            // The dispatcher must exist before the config is applied, because both the event
            // models and later provider registrations reach it.
            eventDispatcher = new TKEventDispatcher(activity);
            initWithContext(activity);

            ZenModuleManager.getInstance().registerModule(this);

            //加载埋点配置文件
            loader = new TKConfigLoader();
            // A missing or unreadable config is not fatal. The dispatcher and provider manager
            // still receive whatever getEventModels and getProviderModels return.
            boolean configSuccess = loader.loadConfigFromFile("tracking_config.json");
            if(!configSuccess){
                LogTool.e("ztk","TKManager loadConfigFromFile:tracking_config.json failed. " +
                        "ZenTracking will keep working without config.");
            }

            // Event models go to the dispatcher before providers initialize.
            // TKProviderManager.registerProvider later fetches this dispatcher through
            // getEventDispatcher, so it has to be assigned by then.
            eventDispatcher.initWithEventModels(loader.getEventModels(), TKProviderManager.getInstance());
            TKProviderManager.getInstance().initWithModels(activity,loader.getProviderModels());

            // The debug manager is only set up in non-production (Beta) mode.
            if(!isProduction){
                TKDebugManager.getInstance().initManager(activity);
            }

            registerCoreEvents();

            // Set last, so an exception in any earlier step leaves tracking blocked and lets a
            // later init call run the whole setup again.
            isInitialized = true;

        } catch (Exception e) {
            LogTool.e("ztk","TKManager init failed: %s",e.getLocalizedMessage());
        }
    }

    /**
     * Creates the consent listener only once; the null check plus the isRegistered guard keep
     * repeated calls from adding a second subscriber.
     */
    void registerCoreEvents(){
        if ( eventSender == null){
            eventSender = new TKManagerEventSender();
            if(!EventBus.getDefault().isRegistered(eventSender)){             //是否已经注册
                EventBus.getDefault().register(eventSender);
            }
        }
    }

    /**
     * Uses the activity stored by init, so it cannot be used before init.
     */
    public SharedPreferences getPreferences(String prefsName){
        return activity.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
    }

    public TKEventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isProduction() {
        return isProduction;
    }

    /**
     * Only toggles the gate checked by the track methods; nothing is torn down or reinitialized.
     */
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    /*********************交易***********************/
    public void trackStandardPurchase(float value,String currencyUnit,JsonObject params){
        // Same gate order in every track method below. If not initialized, it logs an error and
        // returns. If disabled, it logs at debug level and returns. Otherwise the arguments go
        // unchanged to the matching dispatcher method.
        if(!isInitialized){
            LogTool.e("ztk","trackStandardPurchase failed, should call initialize first.");
            return;
        }
        if(!isEnabled){
            LogTool.d("ztk","trackStandardPurchase ignored, TKManager is not enabled.");
            return;
        }
        eventDispatcher.trackStandardPurchase(value,currencyUnit,params);
    }

    /*********************等级达成***********************/
    public void trackStandardLevelAchieved(int level,JsonObject params){
        if(!isInitialized){
            LogTool.e("ztk","trackStandardLevelAchieved failed, should call initialize first.");
            return;
        }
        if(!isEnabled){
            LogTool.d("ztk","trackStandardLevelAchieved ignored, TKManager is not enabled.");
            return;
        }
        eventDispatcher.trackStandardLevelAchieved(level,params);
    }

    /*********************广告展示***********************/
    public void trackStandardAdImpression(String adID,JsonObject params){
        if(!isInitialized){
            LogTool.e("ztk","trackStandardAdImpression failed, should call initialize first.");
            return;
        }
        if(!isEnabled){
            LogTool.d("ztk","trackStandardAdImpression ignored, TKManager is not enabled.");
            return;
        }
        eventDispatcher.trackStandardAdImpression(adID,params);
    }

    /*********************广告点击***********************/
    public void trackStandardAdClick(String adID, JsonObject params){
        if(!isInitialized){
            LogTool.e("ztk","trackStandardAdClick failed, should call initialize first.");
            return;
        }
        if(!isEnabled){
            LogTool.d("ztk","trackStandardAdClick ignored, TKManager is not enabled.");
            return;
        }
        eventDispatcher.trackStandardAdClick(adID,params);
    }

    /*********************教体开始***********************/
    public void trackStandardTutorialBegin(String stepName, JsonObject params){
        if(!isInitialized){
            LogTool.e("ztk","trackStandardTutorialBegin failed, should call initialize first.");
            return;
        }
        if(!isEnabled){
            LogTool.d("ztk","trackStandardTutorialBegin ignored, TKManager is not enabled.");
            return;
        }
        eventDispatcher.trackStandardTutorialBegin(stepName,params);
    }
    /*********************教体完成*********************/
    public void trackStandardTutorialComplete(String stepName, JsonObject params){
        if(!isInitialized){
            LogTool.e("ztk","trackStandardTutorialComplete failed, should call initialize first.");
            return;
        }
        if(!isEnabled){
            LogTool.d("ztk","trackStandardTutorialComplete ignored, TKManager is not enabled.");
            return;
        }
        eventDispatcher.trackStandardTutorialComplete(stepName,params);
    }

    /*********************成就解锁***********************/
    public void trackStandardUnlockAchievement(String name, JsonObject params){
        if(!isInitialized){
            LogTool.e("ztk","trackStandardUnlockAchievement failed, should call initialize first.");
            return;
        }
        if(!isEnabled){
            LogTool.d("ztk","trackStandardUnlockAchievement ignored, TKManager is not enabled.");
            return;
        }
        eventDispatcher.trackStandardUnlockAchievement(name,params);
    }

    /*********************自定义事件***********************/
    public void  trackEvent(String name, JsonObject parameters){
        //如果没有完成初始化,提示必须调用初始化方法
        if(!isInitialized){
            LogTool.e("ztk","trackEvent failed, should call initialize first.");
            return;
        }

        if(!isEnabled){
            LogTool.d("ztk","trackEvent ignored, TKManager is not enabled.");
            return;
        }
        // This is also the path used by the consent listener below, so consent events are dropped
        // while tracking is disabled or before init completes.
        eventDispatcher.trackEvent(name,parameters);
    }

    /*********************只触发一次的自定义事件***********************/
    public void trackOnlyOnceEvent(String name, JsonObject parameters){
        if(!isInitialized){
            LogTool.e("ztk","trackOnlyOnceEvent failed, should call initialize first.");
            return;
        }
        if(!isEnabled){
            LogTool.d("ztk","trackOnlyOnceEvent ignored, TKManager is not enabled.");
            return;
        }
        // Whether the event is really sent only once is up to the dispatcher's trackOnlyOnceEvent;
        // this method applies only the usual two gates.
        eventDispatcher.trackOnlyOnceEvent(name,parameters);
    }

    @Override
    public String getModuleVersion() {
        return "3.1.6";
    }

    /*********************事件总线****************************/
    public class TKManagerEventSender {
        /**
         * Non-static inner class, so its handlers read the outer activity and call the outer
         * trackEvent.
         */
        public TKManagerEventSender() {

        }
        /**
         * BACKGROUND thread mode makes EventBus run these handlers off the main thread. Each one
         * copies the event's fields into a fresh JsonObject and records it under a fixed event
         * name.
         */
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onUserConsentPrompted(ZenEvents.UserConsentPrompted userConsentDidShow){
            JsonObject params=new JsonObject();
            params.addProperty("consentType",userConsentDidShow.consentedType);
            params.addProperty("privacyPolicyUrl",userConsentDidShow.privacyPolicyUrl);
            params.addProperty("hasGotUserConsent",userConsentDidShow.hasGotUserConsent);
            params.addProperty("language",DeviceTool.getLanguageCode());
            // Country lookup needs the activity stored by init, while the language code does not.
            params.addProperty("country",DeviceTool.getCountryCode(activity));

            trackEvent("user_consent_prompted",params);
        }

        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onUserConsentAccepted(ZenEvents.UserConsentAccepted userConstentAccpet){
            JsonObject params=new JsonObject();
            params.addProperty("consentType",userConstentAccpet.consentedType);
            params.addProperty("privacyPolicyUrl",userConstentAccpet.privacyPolicyUrl);
            trackEvent("user_consent_accepted",params);
        }

        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onUserConsentLinkViewed(ZenEvents.UserConsentLinkViewed userConsentLinkViewed){
            JsonObject params=new JsonObject();
            params.addProperty("url",userConsentLinkViewed.url);
            params.addProperty("consentType",userConsentLinkViewed.consentedType);
            params.addProperty("hasGotUserConsent",userConsentLinkViewed.hasGotUserConsent);
            trackEvent("user_consent_link_viewed",params);
        }
    }
}
