package com.velsavan.tracking.model.bo;

import com.google.c.o;
import com.velsavan.tracking.model.po.TKEventRecorderModel;

/**
 * Tracking calls that each take an event recorder model and a params value and return a boolean.
 * In TKProvider every method returns false unless a subclass overrides it.
 */
public interface TKApis {

  boolean trackStandardAdClick(TKEventRecorderModel model, final String adUnitIdentifier, o params);

  boolean trackStandardAdImpression(TKEventRecorderModel model, final String adUnitIdentifier, o params);

  boolean trackStandardPurchase(TKEventRecorderModel model, float price, String currency, o params);

  boolean trackStandardTutorialBegin(TKEventRecorderModel model, String uniqueIdentifier, o params);

  boolean trackStandardTutorialComplete(TKEventRecorderModel model, String uniqueIdentifier, o params);

  boolean trackStandardLevelAchieved(TKEventRecorderModel model, int level, o params);

  boolean trackStandardUnlockAchievement(TKEventRecorderModel model, String name, o params);

  boolean trackEvent(TKEventRecorderModel model, final String name, o params);

}
