/*
 * Base class for tracking providers. initWithModel stores the context and provider model, and
 * isAutoRecord and getCommonParams read those fields, so it must run first. Every TKApis method
 * and lifecycle or debug-view hook defaults to doing nothing, and the tracking methods return
 * false. getCommonParams builds a JsonObject of device, locale and app properties and caches it in
 * a static field, so it is built once from the first caller's context and shared by all provider
 * subclasses.
 */
package com.velsavan.tracking.model.bo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;

import com.google.gson.JsonObject;
import com.velsavan.tracking.manager.TKEventDispatcher;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.model.po.TKEventRecorderModel;
import com.velsavan.tracking.model.po.TKProviderModel;

import java.util.Locale;

public abstract class TKProvider implements TKApis {

  Context context;
  TKProviderModel model;

  /**
   * Default values used when a subclass does not override them.
   */
  public String getProviderName(){
    return "TKProviderBase";
  }

  public String getSDKVersion(){
    return "0.1.0";
  }

  /**
   * Static, so a single cached object is shared by every TKProvider instance and subclass.
   */
  static JsonObject commonParams;

  protected TKProviderModel getModel(){
    return this.model;
  }

  protected boolean isProduction(){
    return TKManager.getInstance().isProduction();
  }

  public boolean isAutoRecord(){
    return model.isAutoRecord;
  }

  /**
   * Empty hooks in the base class.
   */
  public void onProviderInitialized(){

  }

  public void onRegisterEventRecorders(TKEventDispatcher dispatcher){

  }

  /**
   * Used to initialize provider, should not perform real initialization here.
   */
  public boolean initWithModel(Context context, TKProviderModel model){
    // Only stores references and always returns true here.
    this.model = model;
    this.context = context;
    return true;
  }

  /**
   * Package lookup failure just leaves out versionCode and versionName; the advertising fields are
   * added only when TKManager has an ID, and androidId only when non-null.
   */
  private JsonObject getDeviceProp(){
    JsonObject props = new JsonObject();
    props.addProperty("packageName", context.getPackageName());
    props.addProperty("platform", "android");
    props.addProperty("platformVersion", String.valueOf(Build.VERSION.SDK_INT));
    props.addProperty("language", Locale.getDefault().getLanguage());
    props.addProperty("country", Locale.getDefault().getCountry());
    props.addProperty("zensdkVersion", "3.1.6");
    try {
      PackageManager packageManager = context.getPackageManager();
      // Flag 0 asks for no optional package details; only the version fields are read.
      PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
      props.addProperty("versionCode", String.valueOf(packageInfo.versionCode));
      props.addProperty("versionName", packageInfo.versionName);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    props.addProperty("deviceModel", Build.DEVICE);
    props.addProperty("manufacturer", Build.MANUFACTURER);
    props.addProperty("brand", Build.BRAND);
    props.addProperty("model", Build.MODEL);

    if(TKManager.getInstance().getAdvertisingId()!=null){
      props.addProperty("advertisingId", TKManager.getInstance().getAdvertisingId());
      props.addProperty("isLimitAdTracking", Boolean.valueOf(TKManager.getInstance().getIsLimitAdTrackingEnabled()));
    }

    String androidId = TKManager.getInstance().getAndroidId(context);
    if(androidId != null)
      props.addProperty("androidId", androidId);

    props.addProperty("isProduction", Boolean.valueOf(TKManager.getInstance().isProduction()));
    return props;
  }

  /**
   * By default there is no debug view, and showDebugView and onDebugViewCreated do nothing.
   */
  public boolean hasDebugView(){
    return false;
  }

  public void showDebugView(Context context){
    return;
  }

  public void onDebugViewCreated(Activity activity, FragmentManager supportFragmentManager, NavController navController){
    return;
  }

  /**
   * Returns the same shared mutable object on every call, so locale or production-flag changes
   * after the first build are not reflected.
   */
  public JsonObject getCommonParams(){
    if(commonParams == null){
      commonParams = getDeviceProp();
    }
    // Fills in the advertising fields once, when the ID first becomes available; for example, a
    // first call made before TKManager has the ID lacks them, and a later call after it arrives
    // adds both.
    if(!commonParams.has("advertisingId") && TKManager.getInstance().getAdvertisingId() != null){
      commonParams.addProperty("advertisingId", TKManager.getInstance().getAdvertisingId());
      commonParams.addProperty("isLimitAdTracking", Boolean.valueOf(TKManager.getInstance().getIsLimitAdTrackingEnabled()));
    }
    return commonParams;
  }

  /**
   * Base implementations of the TKApis methods record nothing and return false.
   */
  public boolean trackStandardAdClick(TKEventRecorderModel model, final String adUnitIdentifier, JsonObject params){
    return false;
  };

  public boolean trackStandardAdImpression(TKEventRecorderModel model, final String adUnitIdentifier, JsonObject params){
    return false;
  };

  public boolean trackStandardPurchase(TKEventRecorderModel model, float price, String currency, JsonObject params){
    return false;
  };

  public boolean trackStandardTutorialBegin(TKEventRecorderModel model, String uniqueIdentifier, JsonObject params){
    return false;
  };

  public boolean trackStandardTutorialComplete(TKEventRecorderModel model, String uniqueIdentifier, JsonObject params){
    return false;
  };

  public boolean trackStandardLevelAchieved(TKEventRecorderModel model, int level, JsonObject params){
    return false;
  };

  public boolean trackStandardUnlockAchievement(TKEventRecorderModel model, String name, JsonObject params){
    return false;
  };

  public boolean trackEvent(TKEventRecorderModel model, final String name, JsonObject params){
    return false;
  };
}
