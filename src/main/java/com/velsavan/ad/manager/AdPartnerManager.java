/*
 * Loads ad partner adapters reflectively, keeps one runtime instance per partner name, starts the
 * enabled ones, and routes ad creation to them. init is the entry point that must run first. It
 * stores the customizer and the age-policy flag, then registers every adapter class it can load.
 * It then forwards application-wide activity lifecycle events to each partner. Finally it filters
 * the configured partners by registration, debug switch, age policy and server ban, and starts
 * them in priority order through a Handler. The shared partnerInstMap is read by the create
 * methods, status queries, consent forwarding and the debug list, and nothing in this class
 * removes entries from it.
 */
package com.velsavan.ad.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.velsavan.ad.AdManagerCustomizer;
import com.velsavan.core.LogTool;
import com.velsavan.ad.message.RefreshDebugViewMessage;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.InstanceCreator;
import com.velsavan.ad.partner.PartnerInstance;
import com.velsavan.ad.tracking.TrackingEvent;
import com.velsavan.core.ZenEvents;
import com.velsavan.core.ui.ZenCallable;
import com.velsavan.core.ui.ZenListProperty;
import com.velsavan.core.util.AlertDialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as the InstanceCreator: each create method hands off to the partner named by
 * adunit.partner. It returns null when no partner is registered under that name or when creation
 * throws.
 */
public class AdPartnerManager implements InstanceCreator {
    private static final String TAG = "ZAD:AdPartnerManager ->";
    private boolean isInitialized = false;
    /**
     * Keyed by the name each instance reports through getPartnerName. It is filled by
     * registerAllPartnerInstances, so lookups by partner name after init find every adapter that
     * loaded.
     */
    private ConcurrentHashMap<String, PartnerInstance> partnerInstMap;
    private AdPartnerDebugSwitch adPartnerDebugSwitch; //used for debug, set partner enable
    private AgePolicyManager agePolicyManager;
    private AdManagerCustomizer customizer = null;
    /**
     * Loaded from ad preferences during init and written back by setNeedCheckGoogleAgePolicy. When
     * false, isPartnerEnabledByConfig skips the age-policy check entirely.
     */
    private boolean isNeedCheckGoogleAgePolicy=false;
    /**
     * Static, so the table is built once per process and shared by every manager. Access is
     * guarded by locking on the map itself.
     */
    private static final Map<String, String> class2PartnerMap = new HashMap<>();
    private Map<String, String> getClass2PartnerMap() {
        // maps partner instance class names to partner names.
        synchronized (class2PartnerMap) {
            // The emptiness test sits inside the lock, so two threads cannot both fill the table.
            // Keys are fully qualified adapter class names loaded reflectively, so an adapter
            // whose library is not on the classpath is skipped at registration. A few partner
            // names appear under two class names; whichever loads first in HashMap iteration order
            // is kept.
            if (class2PartnerMap.isEmpty()) {
                //execute this block only once.
                class2PartnerMap.put("com.velsavan.ad.adapter.adcolony.partner.PartnerInstanceAdColony", "adcolony");
                class2PartnerMap.put("com.velsavan.ad.adapter.admob.partner.PartnerInstanceAdmob", "admob");
                class2PartnerMap.put("com.velsavan.ad.adapter.applovin.partner.PartnerInstanceApplovin", "applovin");
                class2PartnerMap.put("com.velsavan.ad.adapter.applovin.partner.PartnerInstanceApplovinMax", "applovinMax");
                class2PartnerMap.put("com.velsavan.ad.adapter.amazon.PartnerInstanceAmazon", "amazon");
                class2PartnerMap.put("com.velsavan.ad.adapter.bytedancecn.partner.PartnerInstanceByteDance", "bytedance");
                class2PartnerMap.put("com.velsavan.ad.adapter.bytedancecn.partner.PartnerInstanceByteDanceExpress", "bytedanceExpress");
                class2PartnerMap.put("com.velsavan.ad.adapter.bytedance.partner.PartnerInstanceByteDance", "bytedance");
                class2PartnerMap.put("com.velsavan.ad.adapter.chartboost.partner.PartnerInstanceChartboost", "chartboost");
                class2PartnerMap.put("com.velsavan.ad.adapter.facebook.partner.PartnerInstanceFacebook", "facebook");
                class2PartnerMap.put("com.velsavan.ad.adapter.fbbidding20.partner.PartnerInstanceBidding20", "facebookbidding20");
                class2PartnerMap.put("com.velsavan.ad.adapter.fyber.PartnerInstanceFyber", "fyber");
                class2PartnerMap.put("com.velsavan.ad.adapter.helium.PartnerInstanceHelium", "helium");
                class2PartnerMap.put("com.velsavan.ad.adapter.inmobi.partner.PartnerInstanceInMobi", "inmobi");
                class2PartnerMap.put("com.velsavan.ad.adapter.ironsource.partner.PartnerInstanceIronSource", "ironSource");
                class2PartnerMap.put("com.velsavan.ad.adapter.mintegralcn.PartnerInstanceMIntegral", "mintegral");
                class2PartnerMap.put("com.velsavan.ad.adapter.mintegral.PartnerInstanceMIntegral", "mintegral");
                class2PartnerMap.put("com.velsavan.ad.adapter.unity.partner.PartnerInstanceUnity", "unity");
                class2PartnerMap.put("com.velsavan.ad.adapter.verizon.PartnerInstanceVerizon", "verizon");
                class2PartnerMap.put("com.velsavan.ad.adapter.vungle.partner.PartnerInstanceVungle", "vungle");
                class2PartnerMap.put("com.velsavan.ad.adapter.smaato.PartnerInstanceSmaato", "smaato");
            }
        }
        return class2PartnerMap;
    }
    public AdPartnerManager() {
        partnerInstMap = new ConcurrentHashMap<>();
    }

    /**
     * Fills partnerInstMap from the class table only when the map is empty. The isInitialized
     * guard in init means this normally runs once.
     */
    private void registerAllPartnerInstances() {
        synchronized (partnerInstMap) {
            if (partnerInstMap.isEmpty()) {
                Map<String, String> map = getClass2PartnerMap();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    initiatePartnerInstance(entry.getKey(), entry.getValue());
                }
            } else {
                //this should never happen
                LogTool.e(TAG, "partner instance has already been registered.");
            }
        }
    }

    /**
     * Returns the new instance or null. A partner name already in the map short-circuits with
     * null, which is how duplicate names in the table resolve to the first class that loaded.
     * newInstance needs a public no-argument constructor. Any failure, including a missing class,
     * is logged and yields null instead of propagating.
     */
    private PartnerInstance initiatePartnerInstance(String clsName, String registeredPartner) {
        try {
            if (partnerInstMap.containsKey(registeredPartner)) {
                return null;
            }
            Class<?> clz = Class.forName(clsName);
            if (clz != null) {
                PartnerInstance instance = (PartnerInstance) clz.newInstance();
                if (instance != null) {
                    // The instance's own reported name must match the table entry; otherwise it is
                    // discarded. This keeps every map key equal to the name its instance reports.
                    if (instance.getPartnerName().equals(registeredPartner)) {
                        partnerInstMap.put(instance.getPartnerName(), instance);
                        LogTool.i(TAG, "Partner: %s registered with Class: %s", registeredPartner, clsName);
                    } else {
                        LogTool.e(TAG, "Invalid state, Partner instance created by class %s is not equal to registered partner: %s", clsName, registeredPartner);
                        instance = null;
                    }
                    return instance;
                } else {
                    LogTool.e(TAG, "failed to create instance of class: %s", clsName);
                }
            } else {
                LogTool.i(TAG, "no class %s exist", clsName);
            }
        } catch (ClassNotFoundException ce) {
            LogTool.i(TAG, "class %s not registered", ce.getMessage());
        } catch (Exception e) {
            LogTool.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * No enabled or banned check is made here; registration in partnerInstMap alone decides
     * whether the partner is asked.
     */
    @Override
    public AdInstance createInterstitial(Adunit adunit, AdInstanceListener adCallback, AdunitGroup adunitGroup) {
        try {
            if (partnerInstMap.containsKey(adunit.partner)) {
                return partnerInstMap.get(adunit.partner).createInterstitial(adunit, adCallback, adunitGroup);
            }
        } catch (Exception e) {
            LogTool.e(TAG, "createInterstitial failed with error: %s", e.getMessage());
        }
        return null;
    }

    @Override
    public AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener adCallback, AdunitGroup adunitGroup) {
        try {
            if (partnerInstMap.containsKey(adunit.partner)) {
                return partnerInstMap.get(adunit.partner).createRewardedVideo(adunit, adCallback, adunitGroup);
            }
        } catch (Exception e) {
            LogTool.e(TAG, "createRewardedVideo failed with error: %s", e.getMessage());
        }
        return null;
    }
    @Override
    public AdInstance createBannerV2(Adunit adunit, AdInstanceListener adCallback) {
        try {
            if (partnerInstMap.containsKey(adunit.partner)) {
                return partnerInstMap.get(adunit.partner).createBannerV2(adunit, adCallback);
            }
        } catch (Exception e) {
            LogTool.e(TAG, "createBannerV2 failed with error: %s", e.getMessage());
        }
        return null;
    }

    @Override
    public AdInstance createBanner(Adunit adunit, AdInstanceListener adCallback) {
        try {
            if (partnerInstMap.containsKey(adunit.partner)) {
                return partnerInstMap.get(adunit.partner).createBanner(adunit, adCallback);
            }
        } catch (Exception e) {
            LogTool.e(TAG, "createBanner failed with error: %s", e.getMessage());
        }
        return null;
    }
    /**
     * Runs once; later calls return immediately and ignore the new activity and customizer. The
     * customizer and age-policy flag are set before the partner loop because
     * isPartnerEnabledByConfig may lazily build the AgePolicyManager from the customizer.
     * Registration must come before the loop because getPartnerRuntime finds only registered
     * instances.
     */
    public void init(final Activity activity,AdManagerCustomizer customizer) {
        if (isInitialized) {
            return;
        }
        isInitialized = true;
        this.customizer = customizer;
        isNeedCheckGoogleAgePolicy = AdConfigManager.getInstance().getAdPreferences().getBoolean("com.zenad.store.needcheckgoogleagepolicy", false);

        registerAllPartnerInstances();
        handlePartnersActivityLifecycle(activity);
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first. Registering enables onUserConsentAccepted.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Measures only the synchronous part of init. Partner startup is posted to a Handler,
        // finishes later, and is timed separately by initializeSequentially.
        long startInitTime = System.currentTimeMillis();
        // Runs before any partner is started here.
        webviewSetPath(activity);

        //initialize partner instances if enabled.
        LinkedList<PartnerInitializer> initializers = new LinkedList<>();
        // A configured partner is queued only when it has a registered instance, passes
        // isPartnerEnabledByConfig and is not banned in the server config. Null entries and
        // entries without a name are logged and skipped.
        for (AdPartner partner : AdConfigManager.getInstance().getAdPartnerList()) {
            LogTool.e(TAG,"Init..."+(partner == null ? null : partner.name));
            LogTool.e(TAG,String.valueOf(partner));
            if (partner != null && partner.name != null) {
                PartnerInstance partnerInstance = getPartnerRuntime(partner.name);
                if (partnerInstance == null) {
                    LogTool.e(TAG,
                            "Partner %s is not registered, check whether its lib is added as dependency.", partner.name);
                    continue;
                }
                if (!isPartnerEnabledByConfig(partner.name)) {
                    //This partner is disabled by config.
                    LogTool.e(TAG,"Skip partner initialize:" + partner.name + " due to disabled by AdConfigManager.");
                    continue;
                }
                if (partner.banned) {
                    //This partner is banned from server.
                    LogTool.e(TAG,"Skip partner initialize:" + partner.name + " due to banned by server.");
                    continue;
                }
                PartnerInitializer initializer = new PartnerInitializer(partnerInstance, partner);
                initializers.add(initializer);
            } else {
                LogTool.e(TAG, "Config partner is invalid");
            }
        }

        // Sorted by ascending instance priority. Example: priorities 2, 0, 1 become 0, 1, 2. The
        // priority 0 partner starts and the next is posted without waiting for it. The priority 2
        // partner then waits for priority 1's callback.
        Collections.sort(initializers, new PriorityComparator());
        // Only posts work to a Handler, so the debug refresh, tracking event and server config
        // fetch below run before any partner has finished initializing.
        PartnerInitializer.initializeSequentially(initializers);

        EventBus.getDefault().post(new RefreshDebugViewMessage());

        TrackingEvent event = new TrackingEvent("partner_initialized");
        // The event carries one entry per registered partner, mapping name to SDK version.
        // Partners skipped above are included, because getPartnerInfo reads partnerInstMap rather
        // than the initializer list.
        Map<String, String> partnerMap = getPartnerInfo();
        for (Map.Entry<String, String> entry : partnerMap.entrySet()) {
            event.put(entry.getKey(), entry.getValue());
        }
        event.send();

        AdConfigManager.getInstance().getAdConfigFromServerOnStartup();


        LogTool.i("ZAD:", "init adpartner manager succeed, used: %d ms", System.currentTimeMillis() - startInitTime);
    }

    /**
     * Delivered on the main thread. Passes the consented type to every registered partner, whether
     * or not that partner was initialized.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserConsentAccepted(ZenEvents.UserConsentAccepted eventMessage) {
        for (PartnerInstance partner : getAllPartners()) {
            partner.setUserConsentAccepted(eventMessage.consentedType);
        }
    }

    /**
     * Registers on the Application, so callbacks fire for every activity, not only the one passed
     * to init. Each callback takes a fresh snapshot of partners and catches failures per partner,
     * so one throwing adapter does not stop the others from getting the event.
     */
    private void handlePartnersActivityLifecycle(Activity activity) {
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                for (PartnerInstance partner : getAllPartners()) {
                    try {
                        if (partner.getActivityLifecycleCallback() != null) {
                            partner.getActivityLifecycleCallback().onActivityCreated(activity, savedInstanceState);
                        }
                    } catch (Exception e) {
                        LogTool.e(TAG, e.getLocalizedMessage());
                    }
                }

            }

            @Override
            public void onActivityStarted(Activity activity) {
                for (PartnerInstance partner : getAllPartners()) {
                    try {
                        if (partner.getActivityLifecycleCallback() != null) {
                            partner.getActivityLifecycleCallback().onActivityStarted(activity);
                        }
                    } catch (Exception e) {
                        LogTool.e(TAG, e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                for (PartnerInstance partner : getAllPartners()) {
                    try {
                        if (partner.getActivityLifecycleCallback() != null) {
                            partner.getActivityLifecycleCallback().onActivityResumed(activity);
                        }
                    } catch (Exception e) {
                        LogTool.e(TAG, e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (PartnerInstance partner : getAllPartners()) {
                    try {
                        if (partner.getActivityLifecycleCallback() != null) {
                            partner.getActivityLifecycleCallback().onActivityPaused(activity);
                        }
                    } catch (Exception e) {
                        LogTool.e(TAG, e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                for (PartnerInstance partner : getAllPartners()) {
                    try {
                        if (partner.getActivityLifecycleCallback() != null) {
                            partner.getActivityLifecycleCallback().onActivityStopped(activity);
                        }
                    } catch (Exception e) {
                        LogTool.e(TAG, e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                for (PartnerInstance partner : getAllPartners()) {
                    try {
                        if (partner.getActivityLifecycleCallback() != null) {
                            partner.getActivityLifecycleCallback().onActivitySaveInstanceState(activity, outState);
                        }
                    } catch (Exception e) {
                        LogTool.e(TAG, e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                for (PartnerInstance partner : getAllPartners()) {
                    try {
                        if (partner.getActivityLifecycleCallback() != null) {
                            partner.getActivityLifecycleCallback().onActivityDestroyed(activity);
                        }
                    } catch (Exception e) {
                        LogTool.e(TAG, e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * From API 28, each process using WebView needs its own data directory, so a secondary process
     * gets a suffix named after itself. setDataDirectorySuffix must run before any WebView exists
     * in the process, or it throws; the catch below logs that.
     */
    private void webviewSetPath(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                String processName = getProcessName(context);
                if (!TextUtils.equals(context.getPackageName(), processName)) {//判断不等于默认进程名称
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        } catch (Exception e) {
            LogTool.e("ZAD:", "webviewSetPath crash : " + e.getLocalizedMessage());
        }

    }

    /**
     * Finds the current process's name by matching its pid in the running process list. Returns
     * null when the context, the service or a matching entry is missing.
     */
    private String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return null;
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * True only means an instance is registered under this name; it says nothing about whether
     * that partner's init succeeded.
     */
    private boolean isPartnerAlreadyInited(String partnerName) {
        if (partnerName == null) {
            return false;
        }
        return partnerInstMap.containsKey(partnerName);
    }

    /**
     * Reads the configured partner list rather than registered instances. The first non-banned
     * entry flagged useAsMediationProvider wins, and an empty string means none is flagged.
     */
    public String getMediationProviderPartner() {
        for (AdPartner adPartner : AdConfigManager.getInstance().getAdPartnerList()) {
            if (adPartner != null && !adPartner.banned && adPartner.useAsMediationProvider) {
                return adPartner.name;
            }
        }
        return "";
    }
    /**
     * Returns the first non-null value reported by a registered partner. ConcurrentHashMap
     * iteration order is unspecified, so if several partners report one, the chosen value is not
     * fixed. The literal below is returned when none do.
     */
    public String getMediationProvider() {
        for (PartnerInstance partnerRuntime : getAllPartners()) {
            if (partnerRuntime.getMediationProvider() != null) {
                return partnerRuntime.getMediationProvider();
            }
        }
        return "prirovik";
    }


    /**
     * Combines three checks: an instance is registered, config allows it, and the instance's own
     * banned flag is off. Config covers the debug switch and, when active, the age policy.
     * updatePartnerBannedStatus keeps the banned flag in step with server config.
     */
    public boolean isPartnerEnabled(String partnerName) {
        PartnerInstance partner = getPartnerRuntime(partnerName);
        if (partner == null) {
            return false;
        }

        if (!isPartnerEnabledByConfig(partnerName)) {
            return false;
        }

        return !partner.getIsBanned();
    }

    /**
     * Requires both registration and the partner's own ready flag; an unknown or null name yields
     * false.
     */
    public boolean isPartnerIsReadyToUse(String partnerName) {
        if (partnerName != null && partnerInstMap.containsKey(partnerName)) {
            PartnerInstance partner = partnerInstMap.get(partnerName);
            if (partner != null && partner.getIsReadyToUse()) {
                return true;
            }
        }
        return false;
    }

    public PartnerInstance getPartnerRuntime(String partnerName) {
        if (partnerName != null && partnerInstMap.containsKey(partnerName)) {
            return partnerInstMap.get(partnerName);
        }
        return null;
    }

    /**
     * Returns a copy of the values, so callers can loop over it while the map changes.
     */
    public List<PartnerInstance> getAllPartners() {
        return new ArrayList<>(partnerInstMap.values());
    }

    /**
     * Touches only partners already registered, and calls setBanned only when the flag actually
     * differs. Null entries and unknown names are ignored.
     */
    public void updatePartnerBannedStatus(List<AdPartner> configPartnerList) {
        for (AdPartner config : configPartnerList) {
            if (config != null && config.name != null && partnerInstMap.containsKey(config.name)) {
                PartnerInstance partner = partnerInstMap.get(config.name);
                if (partner != null && partner.getIsBanned() != config.banned) {
                    partner.setBanned(config.banned);
                }
            }
        }
    }

    /**
     * The debug switch is checked first; the age-policy check runs only when
     * isNeedCheckGoogleAgePolicy is set. Both are read on every call, so a toggled switch changes
     * this result at once. Partners, however, are only started during init.
     */
    public boolean isPartnerEnabledByConfig(String partnerName) {
        if (!getPartnerDebugSwitch().isPartnerDebugEnabled(partnerName)) {
            //This partner is disabled, this can be determined by AdPartnerDebugSwitch which is from SharedPreferences.
            LogTool.e(TAG, "isPartnerEnabled, partner not enabled due to debug switch:" + partnerName);
            return false;
        }
        if (isNeedCheckGoogleAgePolicy){ //only check when google's age policy applies
            if (!getAgePolicyManager().isPartnerComplyAge(partnerName)) {
                LogTool.e(TAG, "isPartnerEnabled, partner not enabled due to age policy not comply:" + partnerName);
                return false;
            }
        }
        return true;
    }

    /**
     * Created lazily from ad preferences on first use and reused afterwards.
     */
    public AdPartnerDebugSwitch getPartnerDebugSwitch() {
        if (adPartnerDebugSwitch == null) {
            adPartnerDebugSwitch = new AdPartnerDebugSwitch(AdConfigManager.getInstance().getAdPreferences());
        }
        return adPartnerDebugSwitch;
    }
    /**
     * Built through the customizer, so init must have stored one first. Created once and reused
     * afterwards.
     */
    public AgePolicyManager getAgePolicyManager() {
        if (agePolicyManager == null) {
            agePolicyManager = customizer.createAgePolicy(AdConfigManager.getInstance().getAdPreferences());
        }
        return agePolicyManager;
    }

    /**
     * commit writes the flag synchronously, so the next init reads the same value from
     * preferences.
     */
    public void setNeedCheckGoogleAgePolicy(boolean needCheckGoogleAgePolicy) {
        this.isNeedCheckGoogleAgePolicy = needCheckGoogleAgePolicy;
        SharedPreferences preferences = AdConfigManager.getInstance().getAdPreferences();
        preferences.edit().putBoolean("com.zenad.store.needcheckgoogleagepolicy", isNeedCheckGoogleAgePolicy).commit();
    }

    /**
     * Maps each registered partner name to its SDK version. A partner whose getSDKVersion throws
     * is left out instead of failing the whole map.
     */
    public Map<String, String> getPartnerInfo() {
        Map<String, String> result =  new HashMap<>();
        for (Map.Entry<String, PartnerInstance> item: partnerInstMap.entrySet()) {
            try {
                result.put(item.getKey(), item.getValue().getSDKVersion());
            } catch (Exception e) {
                LogTool.e(TAG, e.getMessage());
            }
        }
        return result;
    }

    /**
     * Builds debug screen rows. Each registered partner gets a switch row labelled with its name
     * and SDK version. Partners with a debug view also get an Open row. For switch rows, the
     * ZenCallable receives the view as p1 and the new switch state as p2.
     */
    public List<ZenListProperty> getDebugPartnerList() {
        List<ZenListProperty> retList = new ArrayList<>();
        for (PartnerInstance instance : getAllPartners()) {
            retList.add(new ZenListProperty(String.format("%s - %s", instance.getPartnerName(), instance.getSDKVersion()),
                            instance.getIsReadyToUse() ? "ready to use" : "unavailable",
                            getPartnerDebugSwitch().isPartnerDebugEnabled(instance.getPartnerName()),
                            new ZenCallable() {
                                @Override public Object call(Object p1, Object p2) throws Exception {
                                    return toggleSwitch((View)p1, ((Boolean)p2).booleanValue());
                                }

                                // Persists the switch for this partner. Partners are only started
                                // inside init, which is why the message asks for a restart.
                                public Object toggleSwitch(View v, boolean isChecked) throws Exception {
                                    // define anonymous ZenCallable for each switch button
                                    getPartnerDebugSwitch().setSwitchState(instance.getPartnerName(), isChecked);
                                    AlertDialogUtil.toastMessage("Partner enabled state changed, restart app to activate.", v.getContext());
                                    return null;
                                }
                            }
                    )
            );

            if (instance.hasDebugView()) {
                retList.add(new ZenListProperty(String.format("%s - debugView", instance.getPartnerName()),
                        "Open", new ZenCallable() {
                    @Override
                    public Object call(Object p1, Object p2) throws Exception {
                        return openDebugView((View)p1, (Activity)p2);
                    }

                    public Object openDebugView(View currentView, Activity partnerActivity) throws Exception {
                        instance.showDebugView();
                        return null;
                    }
                }));
            }
        }
        return retList;
    }

    private boolean isGDPRConsent() {
        return true;
    }

    /**
     * Pairs a registered instance with its config entry, so init can sort by priority and start
     * partners in sequence.
     */
    static class PartnerInitializer {
        public PartnerInitializer(PartnerInstance partnerInstance, AdPartner adPartner) {
            this.partnerInstance = partnerInstance;
            this.partner = adPartner;
        }

        PartnerInstance partnerInstance;
        AdPartner partner;

        public int getPriority() {
            return partnerInstance.getPriority();
        }

        /**
         * Wraps the caller's listener to log elapsed seconds. A null callback is allowed; priority
         * 0 partners are started this way, with nothing waiting on them.
         */
        public void initialize(final PartnerInstance.OnInitializeListener callback) {
            final long start = System.currentTimeMillis();
            partnerInstance.init(partner, new PartnerInstance.OnInitializeListener() {
                @Override
                public void onInitialized(boolean success) {
                    final long exec = System.currentTimeMillis() - start;
                    LogTool.i(TAG, "launchInitializePartners, partner: %s init with result: %s, %f seconds used.",
                            partnerInstance.getPartnerName(), success ? "succeed" : "failed", (float)exec / 1000);
                    if (callback != null) {
                        callback.onInitialized(success);
                    }
                }
            });
        }

        /**
         * Static and set only on the first run, so the final log measures time since the first
         * call in this process.
         */
        static long startTime = 0;
        /**
         * Each step is posted to a new Handler bound to the current thread's Looper, so that
         * thread must have one. The head of the list starts first, and the rest is handled
         * recursively as a subList view of the same list. An empty or null list ends the chain
         * with a timing log.
         */
        public static void initializeSequentially(final List<PartnerInitializer> initializers) {
            if (startTime == 0) {
                //startTime of the first initializer.
                startTime = System.currentTimeMillis();
            }
            if (initializers != null && !initializers.isEmpty()) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PartnerInitializer partnerInitializer = initializers.get(0);
                        if (partnerInitializer.getPriority() == 0) {
                            //If the priority is 0, the next partner is started without waiting for this one.
                            partnerInitializer.initialize(null);
                            initializeSequentially(initializers.subList(1, initializers.size()));
                        } else {
                            // A nonzero priority makes the chain wait for this partner's callback.
                            // The remaining partners start only after that callback arrives.
                            partnerInitializer.initialize(new PartnerInstance.OnInitializeListener() {
                                @Override
                                public void onInitialized(boolean success) {
                                    initializeSequentially(initializers.subList(1, initializers.size()));
                                }
                            });
                        }
                    }
                });
            } else {
                LogTool.e(TAG, "launchInitializePartners done, " + (double) ((System.currentTimeMillis() - startTime) / 1000.0F) + " seconds used.");
            }
        }
    }

    /**
     * Orders by ascending priority by subtracting the two values, so lower numbers start first.
     */
    class PriorityComparator implements Comparator<PartnerInitializer> {
        @Override
        public int compare(PartnerInitializer o1, PartnerInitializer o2) {
            return comparePriority(o1, o2);
        }

        public int comparePriority(PartnerInitializer o1, PartnerInitializer o2) {
            return o1.getPriority() - o2.getPriority();
        }
    }
}
