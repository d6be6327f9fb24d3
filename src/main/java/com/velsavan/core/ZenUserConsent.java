/*
 * Manages a user's privacy-policy consent for GDPR and CCPA. It keeps the consent flag, consent
 * type, consented policy URL and current policy URL in the "zencore_pref" shared preferences, asks
 * a server for the current policy URL and the user's country and region, and shows a
 * non-cancelable accept dialog when one is needed. initUserConsent must run first: it loads the
 * stored values and starts checkPrivacyStatus, which moves a LocationReader's status to Checking
 * and then to Failed or Done from a background thread. promptUserConsent then shows GDPR on EU
 * devices, or on US devices waits on that status and shows CCPA only for region "US-CA". Accepting
 * records the consent, tells the listener and posts EventBus events, and most state changes also
 * post UserConsentDataChanged.
 */
package com.velsavan.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.core.network.SimpleHTTP;
import com.velsavan.core.ui.ZenCallable;
import com.velsavan.core.ui.ZenListProperty;
import com.velsavan.core.ui.ZenWebViewActivity;
import com.velsavan.core.util.DeviceTool;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ZenUserConsent {

    /**
     * Keys for values stored in "zencore_pref". clearUserConsent removes the flag, type and
     * consented URL keys together but keeps the current policy URL key.
     */
    private static final String ZEN_GOT_USER_CONSENT_KEY                = "com.velsavan.core.got.user.consent";
    private static final String ZEN_GOT_USER_CONSENT_TYPE_KEY           = "com.velsavan.core.got.user.consent.type";
    public static final String CONSENT_TYPE_CCPA = "ccpa";
    public static final String CONSENT_TYPE_GDPR = "gdpr";
    /**
     * Compared against LocationReader.getCountryRegion, which joins country and region with a
     * hyphen, so a server reply with country "US" and region "CA" matches.
     */
    private static final String CALIFORNIA_REGION_CODE = "US-CA";
    private static final String ZEN_CURRENT_PRIVACY_POLICY_URL          = "com.velsavan.core.current.privacy.policy.url";
    private static final String ZEN_GOT_USER_CONSENT_PRIVACY_POLICY_URL = "com.velsavan.core.got.user.consent.privacy.policy.url";
    /**
     * getPrivacyApiUrl picks one of these endpoints from isProduction unless the "host.privacy"
     * system property is set.
     */
    private final String ZEN_GET_PRIVACY_API_BETA = "https://api-beta.sdkhost.example/get_privacy";
    private final String ZEN_GET_PRIVACY_API_PROD = "https://api.sdkhost.example/get_privacy";
    /**
     * Becomes the current policy URL only when none has been stored yet, in initUserConsent.
     */
    private final String ZEN_PRIVACY_POLICY_URL_DEFAULT = "https://www.gamestudio.example/privacy-policy";
    /**
     * Both context and preferences are set by initUserConsent, and preferences stays null until
     * then, so the writers check it before using it.
     */
    Context context;
    SharedPreferences preferences;
    /**
     * Together with consentedPrivacyPolicyUrl, this in-memory copy of the stored values decides in
     * shouldPromptUserConsent whether a prompt is needed.
     */
    private boolean hasGotUserConsent;
    /**
     * Written from the executor thread by setPrivacyUrl and setCheckPrivacyStatusSucceed under
     * this object's lock, and read on the UI thread by the prompt code.
     */
    private String privacyPolicyUrl;
    private String consentedPrivacyPolicyUrl;
    private String consentType;
    /**
     * Stays null until initUserConsent, which promptUserConsent checks for. getProperties can swap
     * it for a fixed-location subclass.
     */
    LocationReader locationReader = null;
    boolean isProduction;
    /**
     * Set by promptUserConsent and cleared after the first accept in setGotUserConsent, so
     * onUserConsentAccepted fires at most once per prompt.
     */
    private ZenUserConsentListener listener; // for show CCPA prompt after CHECK_PRIVACY_STATUS.Done

    /**
     * Called from the executor thread in checkPrivacyStatus. It stores the URL in memory under the
     * lock, then writes it with commit, a synchronous write whose failure is only logged. It opens
     * the preferences through context, not the preferences field, and posts UserConsentDataChanged
     * either way.
     */
    void setPrivacyUrl(String url) {
        synchronized (this) {
            privacyPolicyUrl = url;
        }
        try {
            SharedPreferences pref = this.context.getSharedPreferences("zencore_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(ZEN_CURRENT_PRIVACY_POLICY_URL, url);
            editor.commit();
        } catch (Exception e) {
            LogTool.e("ZEN:", e.getLocalizedMessage());
        }
        EventBus.getDefault().post(new ZenEvents.UserConsentDataChanged(this));
    }

    public boolean getHasGotUserConsent() {
        return hasGotUserConsent;
    }

    public String getConsentType() { return consentType; }

    /**
     * System.getProperty returns the given default when the property is unset, so "host.privacy"
     * overrides both the production and beta endpoints.
     */
    private String getPrivacyApiUrl() {
        if (isProduction) {
            return System.getProperty("host.privacy", ZEN_GET_PRIVACY_API_PROD);
        }
        return System.getProperty("host.privacy", ZEN_GET_PRIVACY_API_BETA);
    }

    /**
     * Setting Failed makes a pending checkStatusResultDelay poll report false. A later
     * promptUserConsent on a US device reports false right away.
     */
    void setCheckPrivacyStatusFailed(String message) {
        synchronized (this) {
            locationReader.setStatus(CHECK_PRIVACY_STATUS.Failed);
        }
        LogTool.e("ZEN:", "check privacy policy status failed: %s",  message);
        EventBus.getDefault().post(new ZenEvents.UserConsentDataChanged(this));
    }

    /**
     * Runs after setPrivacyUrl has already stored the same URL. setCountryRegion also moves the
     * status to Done, which lets a waiting CCPA prompt go on.
     */
    void setCheckPrivacyStatusSucceed(String country, String region, String privacyUrl) {
        synchronized (this) {
            privacyPolicyUrl = privacyUrl;
            locationReader.setCountryRegion(country, region);
        }
        EventBus.getDefault().post(new ZenEvents.UserConsentDataChanged(this));
    }

    /**
     * Only EU or US devices ask the server, and elsewhere the status stays Init. Checking is set
     * on the calling thread before the task is submitted, so a promptUserConsent call right after
     * this sees Checking and polls instead of giving up.
     */
    void checkPrivacyStatus() {
        if (!locationReader.isInEU() && !locationReader.isInUS()) { // do not need to check
            LogTool.i("ZEN:", "Not in EU or US, skip checking privacy status.");
            return;
        }

        locationReader.setStatus(CHECK_PRIVACY_STATUS.Checking);
        ZenApp.getInstance().getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                JsonObject parameters = new JsonObject();
                // Request body sent to the privacy endpoint, identifying the SDK, platform, app
                // version and package.
                parameters.addProperty("sdk_version", "3.1.6");
                parameters.addProperty("platform", "android");
                parameters.addProperty("gameVersion", ZenApp.getInstance().getAppVersion());
                parameters.addProperty("packageName", context.getPackageName());

                // Blocking POST on the executor thread. A null or empty body is treated as a
                // failed check.
                String content = SimpleHTTP.postJsonToUrl(parameters.toString(), getPrivacyApiUrl());
                if (content == null || content.isEmpty()) {
                    setCheckPrivacyStatusFailed("failed to get server response");
                    return;
                }

                try {
                    JsonParser parser = new JsonParser();
                    JsonObject response = parser.parse(content).getAsJsonObject();

                    // JsonObject.get returns null for a missing key, so a reply without "enable",
                    // "privacy_url", "country" or "region" throws here or below, and the catch
                    // marks the check Failed.
                    boolean isEnabled = response.get("enable").getAsBoolean();
                    if (!isEnabled) {
                        setCheckPrivacyStatusFailed("check privacy status function is closed by server.");
                        return;
                    }

                    String privacyUrl = response.get("privacy_url").getAsString();
                    if (privacyUrl == null || privacyUrl.isEmpty()) {
                        setCheckPrivacyStatusFailed("invalid server response");
                        return;
                    }

                    // The URL is saved before country and region are checked. A reply with a valid
                    // URL but an empty region still updates the stored policy URL while the status
                    // becomes Failed.
                    setPrivacyUrl(privacyUrl);

                    String countryCode = response.get("country").getAsString();
                    String regionCode = response.get("region").getAsString();
                    if (countryCode != null && !countryCode.isEmpty()
                        && regionCode != null && !regionCode.isEmpty()) {
                        setCheckPrivacyStatusSucceed(countryCode, regionCode, privacyUrl);
                    }
                    else {
                        setCheckPrivacyStatusFailed("invalid country or region code");
                    }
                }
                catch (Exception e) {
                    setCheckPrivacyStatusFailed(e.getMessage());
                    return;
                }
            }
        });
    }

    /**
     * Example: with current URL "B" and consent given for "A", it returns true and prompts again.
     * With consent given and a null consented URL, it returns false. A null or empty current URL
     * never prompts.
     */
    private boolean shouldPromptUserConsent() {
        // we only prompt user consent once if privacy url is not updated
        return privacyPolicyUrl != null
                && !privacyPolicyUrl.isEmpty()
                && (!hasGotUserConsent
                    || (consentedPrivacyPolicyUrl!= null && !consentedPrivacyPolicyUrl.equals(privacyPolicyUrl)));
    }

    /**
     * Resets the in-memory flag and consented URL and removes the three stored consent keys. The
     * current policy URL and the consentType field are kept, so the next shouldPromptUserConsent
     * is true whenever a policy URL exists.
     */
    void clearUserConsent() {
        hasGotUserConsent = false;
        consentedPrivacyPolicyUrl = null;
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(ZEN_GOT_USER_CONSENT_KEY);
            editor.remove(ZEN_GOT_USER_CONSENT_TYPE_KEY);
            editor.remove(ZEN_GOT_USER_CONSENT_PRIVACY_POLICY_URL);
            editor.commit();
        }
        EventBus.getDefault().post(new ZenEvents.UserConsentDataChanged(this));
    }

    /**
     * Builds the property rows for a debug list, some with a button callback. It returns an empty
     * list before initUserConsent because context is still null.
     */
    public List<ZenListProperty> getProperties() {
        List<ZenListProperty> list = new ArrayList<>();

        if (context == null) {
            return list;
        }

        list.add(new ZenListProperty("isInEU", locationReader.isInEU() ? "Yes" : "No"));
        list.add(new ZenListProperty("isInUS", locationReader.isInUS() ? "Yes" : "No"));
        list.add(new ZenListProperty("ChangeLocationReader", "Can change to EU | USCA for testing. (QA only)", "Change", new ZenCallable<View, Activity>() {
            @Override
            public Object call(View view, Activity activity) throws Exception {
                // The item index chosen here is the which value handled by the switch below.
                CharSequence items[] = new CharSequence[] {"Location by Device & Server", "Location always USCA", "Location always EU", "Location in checking..."};

                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog);
                builder.setTitle("Pick a location provider:");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Case 0 goes back to the shared singleton, which keeps the status and
                        // region the server check stored. The other cases create fresh readers
                        // with fixed answers. The event lets listeners refresh.
                        switch (which) {
                            case 1:
                                locationReader = new LocationReaderUSCA(context);
                                break;
                            case 2:
                                locationReader = new LocationReaderEU(context);
                                break;
                            case 3:
                                locationReader = new LocationReaderChecking(context);
                                break;
                            case 0:
                                locationReader = LocationReader.getInstance(context);
                                break;
                        }
                        EventBus.getDefault().post(new ZenEvents.UserConsentDataChanged(ZenUserConsent.this));
                    }
                });
                builder.show();

                return null;
            }
        }));
        list.add(new ZenListProperty("checkPrivacyStatus", "manually check privacy policy status from server.", "Check", new ZenCallable<View, Activity>() {
            @Override
            public Object call(View view, Activity activity) throws Exception {
                // On a reader that is neither EU nor US this returns at once without contacting
                // the server.
                checkPrivacyStatus();
                return null;
            }
        }));
        list.add(new ZenListProperty("hasGotUserConsent", String.valueOf(hasGotUserConsent), "Clear", new ZenCallable<View, Activity>() {
            @Override
            public Object call(View view, Activity activity) throws Exception {
                clearUserConsent();
                return null;
            }
        }));
        list.add(new ZenListProperty("setHasGotUserConsentWithUrl", "directly set consented url", "Set", new ZenCallable<View, Activity>() {
            @Override
            public Object call(View view, Activity activity) throws Exception {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog);
                builder.setTitle("User has consented with url: ");

                final EditText input = new EditText(activity);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is taken as typed, even empty. When preferences exist it also
                        // becomes the current policy URL, so prompts stay off until that URL
                        // changes.
                        setGotUserConsentWithUrl(input.getText().toString());
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();

                return null;
            }
        }));
        // Values are read when the list is built, so the list must be rebuilt to show later
        // changes.
        list.add(new ZenListProperty("consentedPrivacyPolicyUrl", consentedPrivacyPolicyUrl));
        list.add(new ZenListProperty("privacyPolicyUrl", privacyPolicyUrl));
        list.add(new ZenListProperty("promptUserConsent", "ask for user consent on GDPR or CCPA.", "Prompt", new ZenCallable<View, Activity>() {
            @Override
            public Object call(View view, Activity activity) throws Exception {
                promptUserConsent(activity, new ZenUserConsentListener() {
                    @Override
                    public void onUserConsentPromptedResult(boolean isPrompted) {
                        LogTool.i("ZEN:", "user consent prompt is shown: %s", String.valueOf(isPrompted));
                    }

                    @Override
                    public void onUserConsentAccepted() {
                        LogTool.i("ZEN:", "user consent accepted.");
                    }
                });
                return null;
            }
        }));

        return list;
    }

    /**
     * Gives a pending server check 500 ms to finish.
     */
    public void promptUserConsent(final Activity activity, ZenUserConsentListener listener) {
        promptUserConsent(activity, 500, listener);
    }

    /**
     * Each branch reports to the listener: false when no dialog is shown, and true from the GDPR
     * or CCPA runnable once a dialog is shown. The listener may be null.
     */
    public void promptUserConsent(final Activity activity, long checkTimeOutMS, ZenUserConsentListener listener) {
        if (locationReader == null) {
            LogTool.e("ZEN:", "ZenUserConsent is not initialized properly, did you call ZenApp.getInstance().onActivityCreated first?");
            if (listener != null) {
                listener.onUserConsentPromptedResult(false);
            }
            return;
        }

        if (!shouldPromptUserConsent()) {
            LogTool.d("ZEN:", "No need to prompt user consent: %s, consentedPrivacyPolicyUrl: %s, privacyPolicyUrl: %s",
                    hasGotUserConsent ? "already got user consent" : "not get user consent.", consentedPrivacyPolicyUrl, privacyPolicyUrl);
            if (listener != null) {
                listener.onUserConsentPromptedResult(false);
            }
            return;
        }

        // Stored so checkAndPromptCCPAConsent and the delayed poll, which take no listener
        // argument, can report, and so setGotUserConsent can report the accept.
        this.listener = listener;
        if (locationReader.isInEU()) {
            LogTool.i("ZEN:", "get user consent at EU, prompt GDPR consent.");
            promptGDPRConsent(activity, listener);
        }
        else if (locationReader.isInUS()){
            // Done means the region is known, and Checking means the server reply is still
            // pending. Init or Failed falls to the branch that reports false.
            if (locationReader.getCheckStatus() == CHECK_PRIVACY_STATUS.Done) {
                checkAndPromptCCPAConsent(activity);
            }
            else if (locationReader.getCheckStatus() == CHECK_PRIVACY_STATUS.Checking) {
                checkStatusResultDelay(activity, 50, checkTimeOutMS);
            }
            else {
                LogTool.e("ZEN:", "location is in US but can not check region info with server.");
                if (listener != null) {
                    listener.onUserConsentPromptedResult(false);
                }
            }
        }
        else {
            LogTool.i("ZEN:", "location is not in EU or US, no user consent prompt happens.");
            if (listener != null) {
                listener.onUserConsentPromptedResult(false);
            }
        }
    }

    /**
     * Compares the whole "country-region" string, so "US-NY" reports false through the stored
     * listener and only "US-CA" shows the dialog.
     */
    void checkAndPromptCCPAConsent(final Activity activity) {
        String curRegion = locationReader.getCountryRegion();
        if (curRegion.equals(CALIFORNIA_REGION_CODE)) {
            promptCCPAConsent(activity);
        } else {
            LogTool.i("ZEN:", "CCPA user consent is not prompted because user is not in USCA.");
            if (this.listener != null) {
                this.listener.onUserConsentPromptedResult(false);
            }
        }
    }

    // delayMS: ms to wait before the check
    // timeOutMS: the total time before timeout.
    void checkStatusResultDelay(final Activity activity, final long delayMS, final long timeOutMS) {
        // Init means no server check has started, so there is nothing to wait for.
        if (locationReader.getCheckStatus() == CHECK_PRIVACY_STATUS.Init) {
            LogTool.e("ZEN:", "checkStatusResultDelay, check user consent is properly initialized.");
            if (this.listener != null) {
                this.listener.onUserConsentPromptedResult(false);
            }
        } else if (timeOutMS < 0) { // timeout
            LogTool.e("ZEN:", "checkStatusResultDelay timeout");
            if (this.listener != null) {
                this.listener.onUserConsentPromptedResult(false);
            }
        }
        else {
            // The Handler runs on the main looper, so each poll re-reads the status on the UI
            // thread, the same thread that shows the dialogs.
            new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (locationReader.getCheckStatus() == CHECK_PRIVACY_STATUS.Failed) {
                        LogTool.e("ZEN:", "checkStatusResultDelay, locationReader.getCheckStatus failed.");
                        if (listener != null) {
                            listener.onUserConsentPromptedResult(false);
                        }
                    } else if (locationReader.getCheckStatus() == CHECK_PRIVACY_STATUS.Checking) { // still checking
                        // Polls again with the time remaining reduced by one delay.
                        checkStatusResultDelay(activity, delayMS, timeOutMS - delayMS);
                    }
                    else if (locationReader.getCheckStatus() == CHECK_PRIVACY_STATUS.Done) {
                        checkAndPromptCCPAConsent(activity);
                    }
                    else {
                        LogTool.e("ZEN:", "checkStatusResultDelay, locationReader.getCheckStatus unknown.");
                        if (listener != null) {
                            listener.onUserConsentPromptedResult(false);
                        }
                    }
                }
            }, delayMS);
        }
    }

    /**
     * Called from the dialog's accept button. It saves consent and URL, stores the type, notifies
     * the listener once and drops it, then posts UserConsentAccepted. Listener exceptions are
     * caught on their own so the event is still posted.
     */
    void setGotUserConsent(String consentedUrl, String type) {
        try {
            setGotUserConsentWithUrl(consentedUrl);
            consentType = type;
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(ZEN_GOT_USER_CONSENT_TYPE_KEY, type);
                editor.commit();
            }
            try {
                if (listener != null) {
                    listener.onUserConsentAccepted();
                    listener = null;
                }
            } catch (Exception e) {
                LogTool.e("ZEN:", e.getLocalizedMessage());
            }
            EventBus.getDefault().post(new ZenEvents.UserConsentAccepted(consentedUrl, type));
        } catch (Exception e) {
            LogTool.e("ZEN:", e.getLocalizedMessage());
        }
    }

    /**
     * Posts the change event before saving. When preferences exist, the consented URL also becomes
     * the current policy URL, so the two match and shouldPromptUserConsent returns false. With no
     * preferences only the in-memory flag and consented URL change.
     */
    public void setGotUserConsentWithUrl(String consentedUrl) {
        this.hasGotUserConsent = true;
        this.consentedPrivacyPolicyUrl = consentedUrl;
        EventBus.getDefault().post(new ZenEvents.UserConsentDataChanged(ZenUserConsent.this));
        if (preferences == null) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) {
            return;
        }

        editor.putBoolean(ZEN_GOT_USER_CONSENT_KEY, this.hasGotUserConsent);
        editor.putString(ZEN_GOT_USER_CONSENT_PRIVACY_POLICY_URL, consentedUrl);

        this.privacyPolicyUrl = consentedUrl;
        editor.putString(ZEN_CURRENT_PRIVACY_POLICY_URL, consentedUrl);

        editor.commit();
    }

    /**
     * The reader and preferences must be set before checkPrivacyStatus, which uses them. The
     * server reply later replaces the stored URL asynchronously. The consented URL is loaded only
     * when the flag is true, and its "" default differs from any non-empty current URL, which
     * causes a new prompt.
     */
    public void initUserConsent(Context context, boolean isProduction) {
        locationReader = LocationReader.getInstance(context);
        this.context = context;
        this.isProduction = isProduction;
        preferences = this.context.getSharedPreferences("zencore_pref", Context.MODE_PRIVATE);
        hasGotUserConsent = preferences.getBoolean(ZEN_GOT_USER_CONSENT_KEY, false);
        consentType = preferences.getString(ZEN_GOT_USER_CONSENT_TYPE_KEY,"");
        if (hasGotUserConsent) {
            consentedPrivacyPolicyUrl = preferences.getString(ZEN_GOT_USER_CONSENT_PRIVACY_POLICY_URL, "");
        }
        privacyPolicyUrl = preferences.getString(ZEN_CURRENT_PRIVACY_POLICY_URL, ZEN_PRIVACY_POLICY_URL_DEFAULT);
        checkPrivacyStatus();
    }

    /**
     * Runs on the UI thread because callers may be on any thread. Users who consented before get
     * the policy-update title and text, and others get first-time text. String.format puts
     * privacyPolicyUrl into the resource text, which promptAlertDialog parses as HTML. The
     * listener argument is told true after the dialog shows.
     */
    private void promptGDPRConsent(final Activity activity, final ZenUserConsentListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = hasGotUserConsent ? context.getString(R.string.TID_UI_PRIVACYUPDATE_TITLE)
                        : context.getString(R.string.TID_UI_IMPORTANT_NEWS);
                String desc = hasGotUserConsent ? String.format(context.getText(R.string.TID_UI_PRIVACYUPDATE_DESC).toString(), privacyPolicyUrl)
                        : String.format(context.getText(R.string.TID_UI_PRIVACY_UPDATA).toString(), privacyPolicyUrl);
                String accept = context.getString(R.string.TID_UI_ACCEPT);
                promptAlertDialog(title, desc, accept, activity, CONSENT_TYPE_GDPR);
                LogTool.i("ZEN:", "user consent for GDPR prompted.");
                if (listener != null) {
                    listener.onUserConsentPromptedResult(true);
                }
            }
        });
    }

    /**
     * Same flow as promptGDPRConsent but with CCPA text and type, reporting through the stored
     * listener field.
     */
    private void promptCCPAConsent(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = hasGotUserConsent ? context.getString(R.string.TID_UI_PRIVACYUPDATE_TITLE)
                        : context.getString(R.string.TID_UI_IMPORTANT_NEWS);
                String desc = hasGotUserConsent ? String.format(context.getText(R.string.TID_UI_PRIVACYUPDATE_DESC).toString(), privacyPolicyUrl)
                        : String.format(context.getText(R.string.TID_UI_PRIVACY_CCPA).toString(), privacyPolicyUrl);
                String accept = context.getString(R.string.TID_UI_ACCEPT);
                promptAlertDialog(title, desc, accept, activity, CONSENT_TYPE_CCPA);
                LogTool.i("ZEN:", "user consent for CCPA prompted.");
                if (listener != null) {
                    listener.onUserConsentPromptedResult(true);
                }
            }
        });
    }

    /**
     * Opens the current policy URL in ZenWebViewActivity, and only logs when there is none.
     */
    public void showPrivacyPolicy() {
        if (privacyPolicyUrl == null || privacyPolicyUrl.isEmpty()) {
            LogTool.e("ZEN:", "showPrivacyPolicy failed, no valid privacyPolicyUrl exists.");
        } else {
            showPrivacyPolicy(privacyPolicyUrl);
        }
    }

    private void showPrivacyPolicy(String url) {
        // Starts the viewer from the context stored by initUserConsent, not from an activity
        // passed in.
        Intent intent = new Intent(context, ZenWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Start, end and flags are read before removeSpan because a removed span no longer has a
     * position in the builder. The replacement keeps the link text in place but opens the URL in
     * ZenWebViewActivity and posts an event with the consent type and whether consent was already
     * given.
     */
    private void setLinkClickable(final Context context, final SpannableStringBuilder clickableHtmlBuilder,
                                  final URLSpan urlSpan, final String consentType)
    {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        clickableHtmlBuilder.removeSpan(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                LogTool.i("ZEN:", "onClick url: %s", urlSpan.getURL());
                Intent intent = new Intent(context, ZenWebViewActivity.class);
                intent.putExtra("url", urlSpan.getURL());
                context.startActivity(intent);

                EventBus.getDefault().post(new ZenEvents.UserConsentLinkViewed(urlSpan.getURL(), consentType, hasGotUserConsent));
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    /**
     * Copies the Spanned into a mutable builder so its spans can be swapped, and returns that
     * builder as the dialog message.
     */
    private CharSequence getClickableHtml(Context context, Spanned html, String consentType) {
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(html);

        // Each URLSpan is replaced by a ClickableSpan over the same range with the same flags. A tap
        // opens the URL in ZenWebViewActivity and creates a UserConsentLinkViewed event.
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, html.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            setLinkClickable(context, clickableHtmlBuilder, span, consentType);
        }
        return clickableHtmlBuilder;
    }

    /**
     * The message is parsed as HTML and its links are made clickable. The accept button records
     * consent for privacyPolicyUrl as it stands when the button is pressed.
     */
    private void promptAlertDialog(String title, String message, String acceptButton, final Activity activity, final String consentType) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.AppTheme2);
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(wrapper, R.style.MaterialAlertDialog_Policy).setTitle(title)
                .setMessage(getClickableHtml(activity, Html.fromHtml(message), consentType))
                .setPositiveButton(acceptButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setGotUserConsent(privacyPolicyUrl, consentType);
                    }
                });

        // Not cancelable, so back presses and outside touches do not dismiss it and accept is the
        // only way out. UserConsentPrompted is posted once the dialog is shown.
        AlertDialog alertDialog = alertDialogBuilder.setCancelable(false).show();
        EventBus.getDefault().post(new ZenEvents.UserConsentPrompted(privacyPolicyUrl, consentType, hasGotUserConsent));

        // set link clickable
        ((TextView) alertDialog.findViewById(android.R.id.message)).setAutoLinkMask(1);
        ((TextView) alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        // remove gap from no other buttons except positive button
        ViewGroup parent = (ViewGroup) alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).getParent();
        // Hides every sibling of the positive button in its parent, so only the accept button
        // takes space in the button bar.
        for(int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (view != alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Status of the server check: Init until a check starts, Checking while the request is in
     * flight, then Failed or Done. In the base reader setCountryRegion is the only way to reach
     * Done.
     */
    enum CHECK_PRIVACY_STATUS
    {
        Init,
        Checking,
        Failed,
        Done,
    }

    /**
     * Location checks go to DeviceTool with the stored context. Status, country and region are
     * guarded by the reader's monitor because the executor thread writes them and the UI thread
     * reads them.
     */
    static class LocationReader {
        Context context;
        static LocationReader instance;
        String country;
        String region;
        CHECK_PRIVACY_STATUS status = CHECK_PRIVACY_STATUS.Init;

        private LocationReader(Context context) {
            this.context = context;
        }

        boolean isInEU() {
            return DeviceTool.isInEU(this.context);
        }
        boolean isInUS() {
            return DeviceTool.isInUS(this.context);
        }

        /**
         * The first context passed is kept and later ones are ignored. Choice 0 in getProperties
         * returns to this same instance.
         */
        static LocationReader getInstance(Context context) {
            if (instance == null) {
                instance = new LocationReader(context);
            }
            return instance;
        }

        synchronized CHECK_PRIVACY_STATUS getCheckStatus() { return status; }

        synchronized void setStatus(CHECK_PRIVACY_STATUS status) { this.status = status; }

        synchronized void setCountryRegion(String country, String region) {
            this.country = country;
            this.region = region;
            this.status = CHECK_PRIVACY_STATUS.Done;
        }

        /**
         * Example: "US" and "CA" give "US-CA", and null for both gives "-". The result is never
         * null.
         */
        synchronized String getCountryRegion() {
            String result = this.country != null ? this.country : "";
            result += "-";
            return this.region != null ? result + this.region : result;
        }
    }

    /**
     * Always EU, so promptUserConsent goes straight to the GDPR dialog, and checkPrivacyStatus
     * still queries the server.
     */
    static class LocationReaderEU extends LocationReader {
        LocationReaderEU(Context context) {
            super(context);
        }

        @Override
        boolean isInEU() {
            return true;
        }

        @Override
        boolean isInUS() {
            return false;
        }
    }

    /**
     * Always reports Done and "US-CA" whatever setStatus stored, so promptUserConsent goes
     * straight to the CCPA dialog.
     */
    static class LocationReaderUSCA extends LocationReader {
        LocationReaderUSCA(Context context) {
            super(context);
        }

        @Override
        boolean isInEU() {
            return false;
        }

        @Override
        boolean isInUS() {
            return true;
        }

        @Override
        synchronized CHECK_PRIVACY_STATUS getCheckStatus() { return CHECK_PRIVACY_STATUS.Done; }

        @Override
        synchronized String getCountryRegion() {
            return "US-CA";
        }
    }

    /**
     * Always reports Checking and "US-NY", so promptUserConsent polls until the timeout and
     * reports false, which exercises the wait path.
     */
    static class LocationReaderChecking extends LocationReader {
        LocationReaderChecking(Context context) {
            super(context);
        }

        @Override
        boolean isInEU() {
            return false;
        }

        @Override
        boolean isInUS() {
            return true;
        }

        @Override
        synchronized CHECK_PRIVACY_STATUS getCheckStatus() { return CHECK_PRIVACY_STATUS.Checking; }

        @Override
        synchronized String getCountryRegion() {
            return "US-NY";
        }
    }
}
