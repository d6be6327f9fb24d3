package com.velsavan.tracking.model.bo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.i;
import androidx.navigation.f_2;

import com.google.c.o;
import com.velsavan.tracking.manager.TKEventDispatcher;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.model.po.TKEventRecorderModel;
import com.velsavan.tracking.model.po.TKProviderModel;

import java.util.Locale;

/**
 * Base class for tracking providers. The track methods and debug-view hooks do nothing unless
 * overridden.
 */
public abstract class TKProvider implements TKApis {

  Context context;
  TKProviderModel model;

  public String getProviderName(){
    return "TKProviderBase";
  }

  public String getSDKVersion(){
    return "0.1.0";
  }

  /**
   * Static, so all provider instances share it. It is built once, from the context of the first
   * provider that calls getCommonParams.
   */
  static o commonParams;

  protected TKProviderModel getModel(){
    return this.model;
  }

  protected boolean isProduction(){
    return TKManager.getInstance().isProduction();
  }

  public boolean isAutoRecord(){
    // model is set only by initWithModel, so this must not be called before it.
    return model.isAutoRecord;
  }

  public void onProviderInitialized(){

  }

  public void onRegisterEventRecorders(TKEventDispatcher dispatcher){

  }

  /**
   * Used to initialize provider, should not perform real initialization here.
   */
  public boolean initWithModel(Context context, TKProviderModel model){
    this.model = model;
    this.context = context;
    return true;
  }

  /**
   * If the package lookup fails, versionCode and versionName are left out and the other keys are
   * still set. advertisingId, isLimitAdTracking and androidId are added only when their source is
   * non-null.
   */
  private o getDeviceProp(){
    o props = new o();
    props.a("packageName", context.getPackageName());
    props.a("platform", "android");
    props.a("platformVersion", String.valueOf(Build.VERSION.SDK_INT));
    props.a("language", Locale.getDefault().getLanguage());
    props.a("country", Locale.getDefault().getCountry());
    props.a("zensdkVersion", "3.1.6");
    try {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
      props.a("versionCode", String.valueOf(packageInfo.versionCode));
      props.a("versionName", packageInfo.versionName);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    props.a("deviceModel", Build.DEVICE);
    props.a("manufacturer", Build.MANUFACTURER);
    props.a("brand", Build.BRAND);
    props.a("model", Build.MODEL);

    if(TKManager.getInstance().getAdvertisingId()!=null){
      props.a("advertisingId", TKManager.getInstance().getAdvertisingId());
      props.a("isLimitAdTracking", Boolean.valueOf(TKManager.getInstance().getIsLimitAdTrackingEnabled()));
    }

    String androidId = TKManager.getInstance().getAndroidId(context);
    if(androidId != null)
      props.a("androidId", androidId);

    props.a("isProduction", Boolean.valueOf(TKManager.getInstance().isProduction()));
    return props;
  }

  public boolean hasDebugView(){
    return false;
  }

  public void showDebugView(Context context){
    return;
  }

  public void onDebugViewCreated(Activity activity, i supportFragmentManager, f_2 navController){
    return;
  }

  /**
   * The advertising ID may be missing when the shared params are first built. Each call adds it
   * once it becomes available. After it is present, later calls do not update it or
   * isLimitAdTracking.
   */
  public o getCommonParams(){
    if(commonParams == null){
      commonParams = getDeviceProp();
    }
    if(!commonParams.a("advertisingId") && TKManager.getInstance().getAdvertisingId() != null){
      commonParams.a("advertisingId", TKManager.getInstance().getAdvertisingId());
      commonParams.a("isLimitAdTracking", Boolean.valueOf(TKManager.getInstance().getIsLimitAdTrackingEnabled()));
    }
    return commonParams;
  }

  public boolean trackStandardAdClick(TKEventRecorderModel model, final String adUnitIdentifier, o params){
    return false;
  };

  public boolean trackStandardAdImpression(TKEventRecorderModel model, final String adUnitIdentifier, o params){
    return false;
  };

  public boolean trackStandardPurchase(TKEventRecorderModel model, float price, String currency, o params){
    return false;
  };

  public boolean trackStandardTutorialBegin(TKEventRecorderModel model, String uniqueIdentifier, o params){
    return false;
  };

  public boolean trackStandardTutorialComplete(TKEventRecorderModel model, String uniqueIdentifier, o params){
    return false;
  };

  public boolean trackStandardLevelAchieved(TKEventRecorderModel model, int level, o params){
    return false;
  };

  public boolean trackStandardUnlockAchievement(TKEventRecorderModel model, String name, o params){
    return false;
  };

  public boolean trackEvent(TKEventRecorderModel model, final String name, o params){
    return false;
  };
}
