/*
 * Declares the tracking calls a provider answers: each takes the recorder model, event-specific
 * values and an extra params object, and returns a boolean result.
 */
package com.velsavan.tracking.model.bo;

import com.google.gson.JsonObject;
import com.velsavan.tracking.model.po.TKEventRecorderModel;

public interface TKApis {

  boolean trackStandardAdClick(TKEventRecorderModel model, final String adUnitIdentifier, JsonObject params);

  boolean trackStandardAdImpression(TKEventRecorderModel model, final String adUnitIdentifier, JsonObject params);

  boolean trackStandardPurchase(TKEventRecorderModel model, float price, String currency, JsonObject params);

  boolean trackStandardTutorialBegin(TKEventRecorderModel model, String uniqueIdentifier, JsonObject params);

  boolean trackStandardTutorialComplete(TKEventRecorderModel model, String uniqueIdentifier, JsonObject params);

  boolean trackStandardLevelAchieved(TKEventRecorderModel model, int level, JsonObject params);

  boolean trackStandardUnlockAchievement(TKEventRecorderModel model, String name, JsonObject params);

  /**
   * Generic event identified only by name, unlike the methods above that carry fixed fields such
   * as price or level.
   */
  boolean trackEvent(TKEventRecorderModel model, final String name, JsonObject params);

}
