/*
 * Sends analytics events to tracking providers on one background HandlerThread. Each public call
 * only posts a Runnable and returns at once, so the queued work runs in the order the calls were
 * made. Event models map an event name to a group of recorders, and each recorder names a
 * provider. A tracked name is first passed through the alias map. It then goes to a typed
 * standard-event method, or to each recorder of its model, or, when it has no model, to every
 * provider that records automatically. A private SharedPreferences file keeps one-time events
 * marked across launches, and outside production each successful send is also copied into the
 * debug event log.
 */
package com.velsavan.tracking.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.tracking.manager.debug.TKDebugEventLog;
import com.velsavan.tracking.manager.debug.TKDebugManager;
import com.velsavan.tracking.model.bo.TKProvider;
import com.velsavan.tracking.model.po.TKEventModel;
import com.velsavan.tracking.model.po.TKEventRecorderModel;
import com.velsavan.tracking.utils.JsonObjectBuilder;
import com.velsavan.tracking.utils.TKUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TKEventDispatcher {
	/**
	 * Name of the preferences file for one-time events; its keys are event names exactly as passed
	 * to trackOnlyOnceEvent, and a key holds true once that event has been sent.
	 */
	private static final String ONLY_ONCE_RECORDS = "TKOnlyOnceRecords";

	/**
	 * Synchronized because getRegisteredEvents reads it on the caller's thread, while puts and
	 * recorder merges happen inside runnables on the dispatch thread.
	 */
	private Map<String, TKEventModel> eventModelMap = Collections.synchronizedMap(new HashMap<String, TKEventModel>());	//key为eventName
	/**
	 * A plain HashMap is enough here because it is only read or written inside runnables posted to
	 * mHandler, which all run on the one dispatch thread.
	 */
	private Map<String, String> aliasNameMap = new HashMap<>();	//key为真实eventName, val为alias

	private HandlerThread disptachThread;
	/**
	 * Bound to the dispatch thread's looper; every registration and every send goes through this
	 * one queue.
	 */
	private Handler mHandler;
	private SharedPreferences eventOnlyOnceRecords;

	/**
	 * The activity is only used to open the preferences file. start() must come before
	 * getLooper(), because a HandlerThread that has not been started returns no looper and the
	 * Handler could not be built.
	 */
	public TKEventDispatcher(Activity activity) {
		eventOnlyOnceRecords = activity.getSharedPreferences(ONLY_ONCE_RECORDS, Context.MODE_PRIVATE);
		disptachThread = new HandlerThread("ZTKEventDispatcher");
		disptachThread.start();
		mHandler = new Handler(disptachThread.getLooper());
	}

	/**
	 * The runnable calls registerEventModel, which posts again, so the models reach the map only
	 * after this runnable ends. onRegisterEventRecorders therefore runs before they are visible.
	 * Any registration a provider makes from that callback is queued behind them. Returns true at
	 * once, before any of this work has run.
	 */
	public boolean initWithEventModels(final List<TKEventModel> eventModels, final TKProviderManager providerManager) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (TKEventModel model : eventModels)
					registerEventModel(model);
				for (TKProvider provider : providerManager.getRegisteredProviders()) {
					provider.onRegisterEventRecorders(TKEventDispatcher.this);
				}
			}
		});
		return true;
	}

	/**
	 * Asynchronous: the model is in the map only after the posted runnable runs, so an event
	 * posted earlier than this registration will not see it.
	 */
	public void registerEventModel(final TKEventModel eventModel) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				// On a name clash only the new recorderGroup is used. Its recorders are appended
				// to the existing model, and the new model's other fields are dropped.
				if (eventModelMap.containsKey(eventModel.name)) {
					LogTool.i("ztk", "event: " + eventModel.name + " already exist in eventModelMap, registering a new eventModel with same name merges recorderGroup");
					eventModelMap.get(eventModel.name).recorderGroup.addAll(eventModel.recorderGroup);
					return;
				}
				eventModelMap.put(eventModel.name, eventModel);
				LogTool.i("ztk", "register event model: " + eventModel.name + " succeed.");
			}
		});
	}

	//为统计使用的事件名重设名称
	public boolean registerEventAliasName(final String eventName, final String aliasName) {
		// The check runs later on the dispatch thread, so the returned true only means the request
		// was queued. A standard name cannot be aliased away, but it can be the target of an
		// alias; for example, mapping "buy" to "purchase" makes trackEvent("buy", ...) go through
		// trackStandardPurchase.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (TKUtils.getAllStandardEvents().contains(eventName)) {
					LogTool.e("ztk", "registerAliasForEvent: failed for invalid aliasName(%s) should not alias standard event name to other name.", eventName);
					return;
				}
				aliasNameMap.put(eventName, aliasName);
				LogTool.i("ztk", "registerAlias: %s forEvent: %s", aliasName, eventName);
			}
		});
		return true;
	}

	/**
	 * Copies the keys while holding the map's own lock, since iterating a synchronized map's key
	 * set needs it. Models whose registration is still queued are not in the list yet.
	 */
	public List<String> getRegisteredEvents() {
		synchronized (eventModelMap) {
			return new ArrayList<>(eventModelMap.keySet());
		}
	}

	/**
	 * Also reached from trackEvent through checkAndTrackStandardEvent. The typed values are read
	 * on the caller's thread and captured by the runnable. The result is true even when nothing is
	 * sent.
	 */
	public boolean trackStandardPurchase(float revenue, String currency, JsonObject params) {
		// No parameters are sent as an empty set, as the providers copy them.
		final JsonObject extraParams = params != null ? params : new JsonObject();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A standard event needs a model with this exact name. Unlike trackEvent, there is
				// no fallback to auto-recording providers.
				TKEventModel eventModel = eventModelMap.get("purchase");
				if (eventModel == null) {
					LogTool.e("ztk", "trackStandardPurchase failed, no 'purchase' event recorder registered(Standard event can not be tracked automatically). check tracking_config.json");
					return;
				}
				for (TKEventRecorderModel recorder : eventModel.recorderGroup) {
					// The recorder stores the provider's name; a name that no longer resolves
					// skips only that recorder, and the rest of the group is still tried.
					TKProvider providerModel = TKProviderManager.getInstance().getProvider(recorder.provider);
					if (providerModel == null) {
						LogTool.e("ztk", "trackStandardPurchase failed, failed to get provider: " + recorder.provider);
						continue;
					}
					// A false result is logged and the loop goes on to the next recorder, so one
					// provider cannot stop the others.
					boolean recordResult = providerModel.trackStandardPurchase(recorder, revenue, currency, extraParams);
					if (!recordResult) {
						LogTool.e("ztk", "trackStandardPurchase failed, provider " + recorder.provider + " not implemented this method.");
					} else {
						// Locale.ENGLISH fixes the decimal point in %f; for example, a revenue of
						// 1.99f is logged as "1.990000".
						LogTool.i("ztk", String.format(Locale.ENGLISH, "[%s]trackStandardPurchase with recorder model: %s revenue: %f currency: %s param: %s",
								providerModel.getProviderName(), recorder, revenue, currency, extraParams.toString()));

						// Only outside production. The typed values go to the debug log in their
						// own object, apart from the provider's common params and the caller's
						// extra params.
						if (!TKManager.getInstance().isProduction()) {
							TKDebugManager.getInstance().getEventLogRecorder().addEventLog(TKDebugEventLog.createStandardEventLog(providerModel.getProviderName(), recorder,
									"purchase", new JsonObjectBuilder().addKeyValue("revenue", revenue).addKeyValue("currency", currency).build(),
									providerModel.getCommonParams(), extraParams));
						}
					}
				}
			}
		});
		return true;
	}

	/**
	 * Follows the same recorder loop as trackStandardPurchase. The only typed value is the level,
	 * and a false provider result is logged at debug level, not as an error.
	 */
	public void trackStandardLevelAchieved(final int level, JsonObject params) {
		// No parameters are sent as an empty set, as the providers copy them.
		final JsonObject extraParams = params != null ? params : new JsonObject();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				TKEventModel eventModel = eventModelMap.get("level_achieved");
				if (eventModel == null) {
					LogTool.e("ztk", "trackStandardLevelAchieved failed, no level_achieved event recorder registered(Standard event can not be tracked automatically). check tracking_config.json");
					return;
				}
				for (TKEventRecorderModel recorder : eventModel.recorderGroup) {
					TKProvider providerModel = TKProviderManager.getInstance().getProvider(recorder.provider);
					if (providerModel == null) {
						LogTool.e("ztk", "trackStandardLevelAchieved failed, provider " + recorder.provider + " not exist.");
						continue;
					}
					boolean recordResult = providerModel.trackStandardLevelAchieved(recorder, level, extraParams);
					if (!recordResult) {
						LogTool.d("ztk", "trackStandardLevelAchieved failed, provider " + recorder.provider + " returns false for tracking this event(check log for detail reason).");
					} else {
						LogTool.i("ztk", String.format(Locale.ENGLISH, "[%s]trackStandardLevelAchieved with recorder model: %s level: %d param: %s",
								providerModel.getProviderName(), recorder, level, extraParams));

						if (!TKManager.getInstance().isProduction()) {
							TKDebugManager.getInstance().getEventLogRecorder().addEventLog(TKDebugEventLog.createStandardEventLog(providerModel.getProviderName(), recorder,
									"level_achieved", new JsonObjectBuilder().addKeyValue("level", level).build(),
									providerModel.getCommonParams(), extraParams));
						}
					}
				}
			}
		});
	}

	/**
	 * Unlike purchase and level_achieved, extraParams is passed to the providers as given, with no
	 * empty object put in for null.
	 */
	public void trackStandardAdImpression(final String adType, final JsonObject extraParams) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				TKEventModel eventModel = eventModelMap.get("ztk_ad_impression");
				if (eventModel == null) {
					LogTool.e("ztk", "trackStandardAdImpression failed, no ztk_ad_impression event recorder registered(Standard event can not be tracked automatically). check tracking_config.json");
					return;
				}
				for (TKEventRecorderModel recorder : eventModel.recorderGroup) {
					TKProvider providerModel = TKProviderManager.getInstance().getProvider(recorder.provider);
					if (providerModel == null) {
						LogTool.e("ztk", "trackStandardAdImpression failed, provider " + recorder.provider + " not implemented this method.");
						continue;
					}
					boolean recordResult = providerModel.trackStandardAdImpression(recorder, adType, extraParams);
					if (!recordResult) {
						LogTool.e("ztk", "trackStandardAdImpression failed, provider " + recorder.provider + " not implemented this method.");
					} else {
						LogTool.i("ztk", String.format("[%s]trackStandardAdImpression with recorder model: %s adType: %s param: %s",
								providerModel.getProviderName(), recorder, adType, extraParams.toString()));

						if (!TKManager.getInstance().isProduction()) {
							TKDebugManager.getInstance().getEventLogRecorder().addEventLog(TKDebugEventLog.createStandardEventLog(providerModel.getProviderName(), recorder,
									"ztk_ad_impression", new JsonObjectBuilder().addKeyValue("adType", adType).build(),
									providerModel.getCommonParams(), extraParams));
						}
					}
				}
			}
		});
	}

	/**
	 * Same flow as trackStandardAdImpression, looked up under the "ztk_ad_click" model and sent
	 * through each provider's ad-click method.
	 */
	public void trackStandardAdClick(final String adType, final JsonObject extraParams) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				TKEventModel eventModel = eventModelMap.get("ztk_ad_click");
				if (eventModel == null) {
					LogTool.e("ztk", "trackStandardAdClick failed, no ztk_ad_click event recorder registered(Standard event can not be tracked automatically). check tracking_config.json");
					return;
				}
				for (TKEventRecorderModel recorder : eventModel.recorderGroup) {
					TKProvider providerModel = TKProviderManager.getInstance().getProvider(recorder.provider);
					if (providerModel == null) {
						LogTool.e("ztk", "trackStandardAdClick failed, provider " + recorder.provider + " not implemented this method.");
						continue;
					}
					boolean recordResult = providerModel.trackStandardAdClick(recorder, adType, extraParams);
					if (!recordResult) {
						LogTool.e("ztk", "trackStandardAdClick failed, provider " + recorder.provider + " not implemented this method.");
					} else {
						LogTool.i("ztk", String.format("[%s]trackStandardAdClick with recorder model: %s adType: %s param: %s",
								providerModel.getProviderName(), recorder, adType, extraParams.toString()));

						if (!TKManager.getInstance().isProduction()) {
							TKDebugManager.getInstance().getEventLogRecorder().addEventLog(TKDebugEventLog.createStandardEventLog(providerModel.getProviderName(), recorder,
									"ztk_ad_click", new JsonObjectBuilder().addKeyValue("adType", adType).build(),
									providerModel.getCommonParams(), extraParams));
						}
					}
				}
			}
		});
	}

	/**
	 * The content id goes to the provider and, outside production, into the debug log under the
	 * key "contentId".
	 */
	public void trackStandardTutorialBegin(final String contentId, final JsonObject extraParams) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				TKEventModel eventModel = eventModelMap.get("tutorial_begin");
				if (eventModel == null) {
					LogTool.e("ztk", "trackStandardTutorialBegin failed, no tutorial_begin event recorder registered(Standard event can not be tracked automatically). check tracking_config.json");
					return;
				}
				for (TKEventRecorderModel recorder : eventModel.recorderGroup) {
					TKProvider providerModel = TKProviderManager.getInstance().getProvider(recorder.provider);
					if (providerModel == null) {
						LogTool.e("ztk", "trackStandardTutorialBegin failed, provider " + recorder.provider + " not implemented this method.");
						continue;
					}
					boolean recordResult = providerModel.trackStandardTutorialBegin(recorder, contentId, extraParams);
					if (!recordResult) {
						LogTool.e("ztk", "trackStandardTutorialBegin failed, provider " + recorder.provider + " not implemented this method.");
					} else {
						LogTool.i("ztk", String.format("[%s]trackStandardTutorialBegin with recorder model: %s contentId: %s param: %s",
								providerModel.getProviderName(), recorder, contentId, extraParams.toString()));

						if (!TKManager.getInstance().isProduction()) {
							TKDebugManager.getInstance().getEventLogRecorder().addEventLog(TKDebugEventLog.createStandardEventLog(providerModel.getProviderName(), recorder,
									"tutorial_begin", new JsonObjectBuilder().addKeyValue("contentId", contentId).build(),
									providerModel.getCommonParams(), extraParams));
						}
					}
				}
			}
		});
	}

	/**
	 * Same flow as trackStandardTutorialBegin, under the "tutorial_complete" model.
	 */
	public void trackStandardTutorialComplete(final String contentId, final JsonObject extraParams) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				TKEventModel eventModel = eventModelMap.get("tutorial_complete");
				if (eventModel == null) {
					LogTool.e("ztk", "trackStandardTutorialComplete failed, no tutorial_complete event recorder registered(Standard event can not be tracked automatically). check tracking_config.json");
					return;
				}
				for (TKEventRecorderModel recorder : eventModel.recorderGroup) {
					TKProvider providerModel = TKProviderManager.getInstance().getProvider(recorder.provider);
					if (providerModel == null) {
						LogTool.e("ztk", "trackStandardTutorialComplete failed, provider " + recorder.provider + " not implemented this method.");
						continue;
					}
					boolean recordResult = providerModel.trackStandardTutorialComplete(recorder, contentId, extraParams);
					if (!recordResult) {
						LogTool.e("ztk", "trackStandardTutorialComplete failed, provider " + recorder.provider + " not implemented this method.");
					} else {
						LogTool.i("ztk", String.format("[%s]trackStandardTutorialComplete with recorder model: %s contentId: %s param: %s",
								providerModel.getProviderName(), recorder, contentId, extraParams.toString()));

						if (!TKManager.getInstance().isProduction()) {
							TKDebugManager.getInstance().getEventLogRecorder().addEventLog(TKDebugEventLog.createStandardEventLog(providerModel.getProviderName(), recorder,
									"tutorial_complete", new JsonObjectBuilder().addKeyValue("contentId", contentId).build(),
									providerModel.getCommonParams(), extraParams));
						}
					}
				}
			}
		});
	}

	/**
	 * The achievement id is the only typed value; the extra params pass through unchanged.
	 */
	public void trackStandardUnlockAchievement(final String achievementId, final JsonObject extraParams) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				TKEventModel eventModel = eventModelMap.get("unlock_achievement");
				if (eventModel == null) {
					LogTool.e("ztk", "trackStandardUnlockAchievement failed, no unlock_achievement event recorder registered(Standard event can not be tracked automatically). check tracking_config.json");
					return;
				}
				for (TKEventRecorderModel recorder : eventModel.recorderGroup) {
					TKProvider providerModel = TKProviderManager.getInstance().getProvider(recorder.provider);
					if (providerModel == null) {
						LogTool.e("ztk", "trackStandardUnlockAchievement failed, provider " + recorder.provider + " not implemented this method.");
						continue;
					}
					boolean recordResult = providerModel.trackStandardUnlockAchievement(recorder, achievementId, extraParams);
					if (!recordResult) {
						LogTool.e("ztk", "trackStandardUnlockAchievement failed, provider " + recorder.provider + " not implemented this method.");
					} else {
						LogTool.i("ztk", String.format("[%s]trackStandardUnlockAchievement with recorder model: %s achievementId: %s param: %s",
								providerModel.getProviderName(), recorder, achievementId, extraParams.toString()));

						if (!TKManager.getInstance().isProduction()) {
							TKDebugManager.getInstance().getEventLogRecorder().addEventLog(TKDebugEventLog.createStandardEventLog(providerModel.getProviderName(), recorder,
									"unlock_achievement", new JsonObjectBuilder().addKeyValue("achievementId", achievementId).build(),
									providerModel.getCommonParams(), extraParams));
						}
					}
				}
			}
		});
	}

	/**
	 * A missing or empty alias falls back to the name itself. For example, with the single alias
	 * "lvl_up" → "level_achieved", "lvl_up" gives "level_achieved" and "foo" gives "foo".
	 */
	private String getEvaluatedEventName(String eventName) {
		String evaluatedName = aliasNameMap.get(eventName);
		if (evaluatedName == null || evaluatedName.isEmpty())
			evaluatedName = eventName;
		return evaluatedName;
	}

	/**
	 * Runs on the dispatch thread from trackEvent. The matched typed method posts a new runnable,
	 * so the actual send happens later in the queue. A null extraParams, a missing key or a wrong
	 * value type throws here; the exception is caught and false is returned. trackEvent then
	 * treats the event as a normal registered or automatic one.
	 */
	private boolean checkAndTrackStandardEvent(String eventName, final JsonObject extraParams) {
		try {
			if ("purchase".equals(eventName)) {
				// For example, {"revenue":1.99,"currency":"USD"} becomes
				// trackStandardPurchase(1.99f, "USD", params). The whole object, with those two
				// keys still in it, is passed on as the extra params.
				trackStandardPurchase(extraParams.get("revenue").getAsFloat(), extraParams.get("currency").getAsString(), extraParams);
				return true;
			} else if ("level_achieved".equals(eventName)) {
				trackStandardLevelAchieved(extraParams.get("level").getAsInt(), extraParams);
				return true;
			} else if ("ztk_ad_impression".equals(eventName)) {
				trackStandardAdImpression(extraParams.get("adType").getAsString(), extraParams);
				return true;
			} else if ("ztk_ad_click".equals(eventName)) {
				trackStandardAdClick(extraParams.get("adType").getAsString(), extraParams);
				return true;
			} else if ("tutorial_begin".equals(eventName)) {
				trackStandardTutorialBegin(extraParams.get("contentId").getAsString(), extraParams);
				return true;
			} else if ("tutorial_complete".equals(eventName)) {
				trackStandardTutorialComplete(extraParams.get("contentId").getAsString(), extraParams);
				return true;
			} else if ("unlock_achievement".equals(eventName)) {
				trackStandardUnlockAchievement(extraParams.get("achievementId").getAsString(), extraParams);
				return true;
			} else
				return false;
		} catch (Exception e) {
			LogTool.e("ztk", "Exception in checkAndTrackStandardEvent, " + e.getLocalizedMessage());
			return false;
		}

	}

	/**
	 * Everything, including alias lookup, runs on the dispatch thread. The outer try keeps an
	 * exception from one event from ending the runnable with an uncaught throw on the handler
	 * thread.
	 */
	public void trackEvent(final String name, final JsonObject extraParams) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					String evaluatedName = getEvaluatedEventName(name);
					// Standard names are checked first, so a standard event that also has a model
					// in eventModelMap is sent only through its typed method, as long as its
					// required params parse.
					if (checkAndTrackStandardEvent(evaluatedName, extraParams)) {
						LogTool.i("ztk", "trackEvent handled event: " + name + " (evaluatedName: " + evaluatedName + ") by standard event handler");
						return;
					}
					// An unknown name is not dropped. It goes to each registered provider whose
					// isAutoRecord() is true, with a null recorder, under the evaluated name.
					if (!eventModelMap.containsKey(evaluatedName)) {
						LogTool.v("ztk", "trackEvent event: " + name + "(evaluated as: " + evaluatedName + ") is not registered, we consider it as a automatically tracked event.");
						for (TKProvider providerModel : TKProviderManager.getInstance().getRegisteredProviders()) {
							if (!providerModel.isAutoRecord())
								continue;
							boolean recordResult = providerModel.trackEvent(null, evaluatedName, extraParams);
							if (!recordResult) {
								LogTool.e("ztk", "trackEvent failed, provider " + providerModel.getProviderName() + " not implemented this method or have error.");
							} else {
								// The info log and the debug entry here use the name as the caller
								// passed it, while the provider received the evaluated name.
								LogTool.i("ztk", String.format(Locale.ENGLISH, "[%s]trackEvent with recorder model: %s name: %s param: %s",
										providerModel.getProviderName(), null, name, extraParams));

								if (!TKManager.getInstance().isProduction()) {
									TKDebugManager.getInstance().getEventLogRecorder().addEventLog(TKDebugEventLog.createEventLog(providerModel.getProviderName(), null,
											name, providerModel.getCommonParams(), extraParams));
								}
							}
						}
					} else {
						// The registered path passes each recorder to its provider, so the
						// recorder's own settings apply to the send. A recorder whose provider
						// cannot be found is skipped.
						TKEventModel eventModel = eventModelMap.get(evaluatedName);
						for (TKEventRecorderModel recorder : eventModel.recorderGroup) {
							TKProvider providerModel = TKProviderManager.getInstance().getProvider(recorder.provider);
							if (providerModel == null) {
								LogTool.e("ztk", "trackEvent, failed to get provider: " + recorder.provider);
								continue;
							}
							boolean recordResult = providerModel.trackEvent(recorder, evaluatedName, extraParams);
							if (!recordResult) {
								LogTool.e("ztk", "trackEvent, failed, provider: " + recorder.provider + " not implemented this method. or have error return.");
							} else {
								LogTool.i("ztk", String.format(Locale.ENGLISH, "[%s]trackEvent with recorder model: %s name: %s param: %s",
										providerModel.getProviderName(), recorder, evaluatedName, extraParams));

								if (!TKManager.getInstance().isProduction()) {
									TKDebugManager.getInstance().getEventLogRecorder().addEventLog(TKDebugEventLog.createEventLog(providerModel.getProviderName(), recorder,
											evaluatedName, providerModel.getCommonParams(), extraParams));
								}
							}
						}
					}
				} catch (Exception e) {
					LogTool.e("ztk", "Exception when trackEvent: " + e.getLocalizedMessage());
				}
			}
		});
	}

	/**
	 * The key is the raw name before alias lookup, so two names that alias to the same event are
	 * remembered separately.
	 */
	public void trackOnlyOnceEvent(final String name, final JsonObject extraParams) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Because this check and the write below run on the single dispatch thread, two
				// quick calls with the same name cannot both pass the check.
				if (eventOnlyOnceRecords.getBoolean(name, false)) {
					LogTool.v("ztk", "trackOnlyOnceEvent: " + name + " skip, already recorded this event previously.");
					return;
				}
				// The flag is written before the event is tracked. commit() writes it
				// synchronously, so the name stays marked even if the send that follows fails.
				SharedPreferences.Editor editor = eventOnlyOnceRecords.edit();
				if (editor != null) {
					editor.putBoolean(name, true);
					editor.commit();
				}
				// Called from the dispatch thread, this posts a further runnable, so the event is
				// sent after any work already in the queue.
				trackEvent(name, extraParams);
			}
		});
	}
}
