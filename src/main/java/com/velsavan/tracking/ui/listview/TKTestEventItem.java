/*
 * One row of the test event list. It shows an event name, and its trigger button sends that event
 * through the tracking manager with "isTestEvent" set to true, then toasts the name and
 * parameters. For a few known names it first asks the user for a value through an alert whose
 * answer arrives as a future. The value is added to the parameters, and the event is sent in a
 * later async stage. A failure, such as input that does not parse, goes to the shared exception
 * handler and sends nothing. Any other name is sent at once.
 */
package com.velsavan.tracking.ui.listview;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.core.util.AlertDialogUtil;
import com.velsavan.tracking.R;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.utils.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class TKTestEventItem extends ListItem {

    String eventName;

    public TKTestEventItem(String eventName) {
        this.eventName = eventName;
    }

    @Override
    protected int getLayout() {
        return R.layout.listitem_tktestevent;
    }

    /**
     * The eventName argument is what gets tracked, while the toast shows the field. Every caller
     * here passes the field, so the two agree.
     */
    private void sendEventWithToast(Context context, String eventName, JsonObject param) {
        TKManager.getInstance().trackEvent(eventName, param);
        // Gson's toString gives the compact JSON text, for example {"isTestEvent":true,"level":5}.
        toastMessage(String.format("Sent event: %s with Param: %s", this.eventName, param.toString()), context);
    }

    private void toastMessage(String message, Context context) {
        AlertDialogUtil.toastMessage(message, context);
    }

    @Override
    protected void updateViewContent(View convertView) {
        ((TextView) convertView.findViewById(R.id.test_event_name)).setText(eventName);

        ((Button) convertView.findViewById(R.id.btn_test_event_trigger)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This local copy only chooses the branch. The send calls below read the field
                // again.
                String eventName = TKTestEventItem.this.eventName;
                // A fresh builder is made on each click, so values from one click never carry over
                // into the next.
                JsonObjectBuilder paramBuilder = new JsonObjectBuilder();
                paramBuilder.addKeyValue("isTestEvent", true);

                // Both ad events ask the user to pick one of the two ad types, and the chosen
                // string is sent under "adType".
                if (eventName.equals("ztk_ad_impression") || eventName.equals("ztk_ad_click")) {
                    List<String> options = new ArrayList<>();
                    options.add("interstitial");
                    options.add("rewardedVideo");
                    AlertDialogUtil.getFutureStringFromOptionsAlert(options, "Select one adType:", convertView.getContext())
                            .thenApplyAsync(new Function<String, Object>() {
                                @Override
                                public Object apply(String s) {
                                    sendEventWithToast(view.getContext(), TKTestEventItem.this.eventName,
                                            paramBuilder.addKeyValue("adType", s).build());
                                    return s;
                                }
                            }).exceptionally(AlertDialogUtil.getExceptionalHandler(view.getContext()));
                }
                else if (eventName.equals("level_achieved")) {
                    // The level is parsed as an int. For example, "12" sends level 12, while
                    // "12.5" or an empty entry makes parseInt throw. In that case no event is sent
                    // and the exception reaches the handler passed to exceptionally.
                    AlertDialogUtil.getFutureStringFromInputAlert("Achieved Level (Input Integer)", convertView.getContext())
                            .thenApplyAsync(new Function<String, Object>() {
                                @Override
                                public Object apply(String s) {
                                    sendEventWithToast(view.getContext(), TKTestEventItem.this.eventName,
                                            paramBuilder.addKeyValue("level", Integer.parseInt(s)).build());
                                    return null;
                                }
                            }).exceptionally(AlertDialogUtil.getExceptionalHandler(view.getContext()));
                }
                else if (eventName.equals("purchase")) {
                    // The revenue is parsed as a float and always paired with currency "USD". For
                    // example, "4.99" sends revenue 4.99 with currency USD, while text that does
                    // not parse throws and nothing is sent.
                    AlertDialogUtil.getFutureStringFromInputAlert("Input Purchased revenue in USD (float value)", convertView.getContext())
                            .thenApplyAsync(new Function<String, Object>() {
                                @Override
                                public Object apply(String s) {
                                    sendEventWithToast(view.getContext(), TKTestEventItem.this.eventName,
                                            paramBuilder.addKeyValue("revenue", Float.parseFloat(s))
                                                    .addKeyValue("currency", "USD")
                                                    .build());
                                    return null;
                                }
                            }).exceptionally(AlertDialogUtil.getExceptionalHandler(view.getContext()));
                }
                else if (eventName.equals("tutorial_begin") || eventName.equals("tutorial_complete")) {
                    // Both tutorial events send the entered text as contentId without parsing, so
                    // any string, even an empty one, is sent.
                    AlertDialogUtil.getFutureStringFromInputAlert("Input Content ID", convertView.getContext())
                            .thenApplyAsync(new Function<String, Object>() {
                                @Override
                                public Object apply(String s) {
                                    sendEventWithToast(view.getContext(), TKTestEventItem.this.eventName,
                                            paramBuilder.addKeyValue("contentId", s).build());
                                    return null;
                                }
                            }).exceptionally(AlertDialogUtil.getExceptionalHandler(view.getContext()));
                }
                else if (eventName.equals("unlock_achievement")) {
                    // The achievement id is sent exactly as entered, with no parsing or check.
                    AlertDialogUtil.getFutureStringFromInputAlert("Input Achievement ID", convertView.getContext())
                            .thenApplyAsync(new Function<String, Object>() {
                                @Override
                                public Object apply(String s) {
                                    sendEventWithToast(view.getContext(), TKTestEventItem.this.eventName,
                                            paramBuilder.addKeyValue("achievementId", s).build());
                                    return null;
                                }
                            }).exceptionally(AlertDialogUtil.getExceptionalHandler(view.getContext()));
                }
                else {
                    // Any other name is sent immediately, with "isTestEvent" as its only
                    // parameter.
                    sendEventWithToast(view.getContext(), TKTestEventItem.this.eventName,
                            paramBuilder.build());
                }
            }
        });
    }
}
