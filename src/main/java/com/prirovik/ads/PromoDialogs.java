/*
 * Builds and shows the app's promotional and prompt dialogs, and provides a helper that opens an
 * installed app or its store page. Each dialog method follows the same steps. It creates a Dialog
 * with the shared custom style and drops the title bar before setting the content view. It then
 * wires button listeners that dismiss the dialog and widens the window to a share of the screen
 * width taken from DensityUtil. Six methods show the dialog themselves; the two create methods
 * return it unshown, so the caller decides when to show it.
 */
package com.prirovik.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quatatro.common.DensityUtil;
import com.prirovik.slideshow.R;
import com.prirovik.zenutilis.AppContext;

public class PromoDialogs {
    public static void openAppOrStore(String packageName) {
        try {
            Intent appIntent = AppContext.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            // A null launch intent means the package is not installed or has nothing launchable,
            // which is the case that falls back to the store link.
            if (appIntent == null) {
                appIntent = new Intent(Intent.ACTION_VIEW);
                appIntent.setData(Uri.parse("market://details?id=" + packageName));
            }
            // The activity is started from the application object rather than an Activity, which
            // Android allows only with FLAG_ACTIVITY_NEW_TASK.
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getApplication().startActivity(appIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a promo for a separate collage app. The download button dismisses first and then opens
     * the store page through the caller's context, which must be one a Dialog can be shown from,
     * such as an Activity.
     */
    public static void showPhotoCollageDialog(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
        // requestWindowFeature must come before setContentView, because calling it afterwards
        // throws, so every dialog here keeps this order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_photo_collage);
        dialog.findViewById(R.id.download_button).setOnClickListener(v -> {
            dialog.dismiss();
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.photocollage");
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        });
        dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> dialog.dismiss());
        Window window = dialog.getWindow();
        // getWindow can return null, in which case the dialog keeps the width from its style.
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // This is 84% of the screen width, truncated: on a 1080 px wide screen it gives (int)
            // 907.2 = 907 px.
            layoutParams.width = (int)(DensityUtil.getScreenWidth() * 0.84);
            window.setAttributes(layoutParams);
        }
        dialog.show();
    }

    /**
     * Follows the same flow as the collage promo, with its own layout and a different store
     * listing.
     */
    public static void showPhotoEditorDialog(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_photo_editor);
        dialog.findViewById(R.id.download_button).setOnClickListener(v -> {
            dialog.dismiss();
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.photoeditor");
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        });
        dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> dialog.dismiss());
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int)(DensityUtil.getScreenWidth() * 0.84);
            window.setAttributes(layoutParams);
        }
        dialog.show();
    }

    /**
     * Shows a rating prompt whose choice is stored in the private "apprater" preferences file.
     * Both rate and cancel set dont_show_again to true, so only the close icon dismisses without
     * recording anything.
     */
    public static void showRateDialog(final Context context) {
        // One editor is obtained up front and shared by both button listeners, and each tap writes
        // the same key through it.
        final SharedPreferences.Editor editor = context
                .getSharedPreferences("apprater", Context.MODE_PRIVATE).edit();
        final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_rate);
        dialog.findViewById(R.id.rate_button).setOnClickListener(v -> {
            if (editor != null) {
                editor.putBoolean("dont_show_again", true);
                // apply writes to disk asynchronously and returns at once, unlike the commit used
                // by the cancel button below; both update the in-memory preferences immediately.
                editor.apply();
            }
            dialog.dismiss();
            // The store link is built from this app's own package name, so it points at the
            // listing of whichever build is running.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        });
        // This id comes from com.velsavan.ad.R, so the layout must declare it. If findViewById returns
        // null, the call on it throws.
        dialog.findViewById(com.velsavan.ad.R.id.cancel_button).setOnClickListener(v -> {
            if (editor != null) {
                editor.putBoolean("dont_show_again", true);
                // commit writes synchronously on the calling thread and returns whether it
                // succeeded; that result is ignored here.
                editor.commit();
            }
            dialog.dismiss();
        });
        dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> dialog.dismiss());
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int)(DensityUtil.getScreenWidth() * 0.84);
            window.setAttributes(layoutParams);
        }
        dialog.show();
    }

    /**
     * Shows an update prompt. Unlike the other show methods, it calls show before wiring the
     * buttons and sizing the window. The views exist from setContentView onward, so the lookups
     * below still find them.
     */
    public static void showUpdateDialog(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update);
        dialog.show();
        dialog.findViewById(R.id.submit_button).setOnClickListener(v -> {
            dialog.dismiss();
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.slideshow");
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        });
        dialog.findViewById(com.velsavan.ad.R.id.cancel_button).setOnClickListener(v -> dialog.dismiss());
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The width is the screen minus 36 dp converted to pixels: at density 3 on a 1080 px
            // screen, that is 1080 - 108 = 972 px.
            layoutParams.width = DensityUtil.getScreenWidth() - DensityUtil.dpToPx(36.0F);
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Builds a confirmation dialog that the back key and outside taps cannot close, and returns it
     * without showing it. The submit button only dismisses. The cancel button dismisses and then
     * runs the listener, which receives the cancel button view after the dialog is gone. A null
     * listener is allowed.
     */
    public static Dialog createCancelDialog(final Context context,
                                             final View.OnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cancel);
        // With both flags off, the only way to close the dialog is one of its two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.submit_button).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(com.velsavan.ad.R.id.cancel_button).setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = DensityUtil.getScreenWidth() - DensityUtil.dpToPx(36.0F);
            window.setAttributes(layoutParams);
        }
        return dialog;
    }

    /**
     * Reuses the cancel-dialog layout and replaces its title, body and button texts with
     * notification-access strings. The roles flip here: submit runs the listener and cancel only
     * dismisses. The casts require these ids to be TextViews, or subclasses such as Button, in
     * that layout. The dialog is returned unshown.
     */
    public static Dialog createNotificationAccessDialog(Context context,
                                                         final View.OnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cancel);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.custom_title)).setText(R.string.notification_access);
        ((TextView) dialog.findViewById(R.id.custom_subtitle))
                .setText(R.string.notification_access_dialog_content);
        ((TextView) dialog.findViewById(R.id.submit_button)).setText(R.string.turn_on);
        ((TextView) dialog.findViewById(com.velsavan.ad.R.id.cancel_button)).setText(R.string.maybe_later);
        dialog.findViewById(R.id.submit_button).setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        dialog.findViewById(com.velsavan.ad.R.id.cancel_button).setOnClickListener(v -> dialog.dismiss());
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = DensityUtil.getScreenWidth() - DensityUtil.dpToPx(36.0F);
            window.setAttributes(layoutParams);
        }
        return dialog;
    }

    /**
     * Shows an informational music-editing dialog where both the close icon and the done button
     * just dismiss it; nothing is reported back to the caller.
     */
    public static void showMusicEditDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_music_edit);
        dialog.findViewById(R.id.close_iv).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.done).setOnClickListener(v -> dialog.dismiss());
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // This one is 46 dp narrower than the screen, which is 10 dp narrower than the update
            // and cancel dialogs.
            layoutParams.width = DensityUtil.getScreenWidth() - DensityUtil.dpToPx(46.0F);
            window.setAttributes(layoutParams);
        }
        dialog.show();
    }

    /**
     * Uses the same pattern for the text and sticker tutorial, sized like the update dialog at
     * screen width minus 36 dp.
     */
    public static void showTutorialDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_text_and_sticker_tutorial);
        dialog.findViewById(R.id.close_iv).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.done).setOnClickListener(v -> dialog.dismiss());
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = DensityUtil.getScreenWidth() - DensityUtil.dpToPx(36.0F);
            window.setAttributes(layoutParams);
        }
        dialog.show();
    }
}
