/*
 * Shows toasts and small dialogs from any thread by sending all UI work through onMain, and hands
 * each dialog's answer back as a CompletableFuture. Each dialog method creates its future first
 * and returns it at once. The dialog's listeners complete it later on the main thread, with the
 * chosen value or with a CancellationException. getExceptionalHandler is meant to end such a chain
 * by toasting the failure's cause.
 */
package com.velsavan.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * Small dialogs for the debug screens. Everything is shown on the main thread, whichever thread
 * calls; the answers come back as futures.
 */
public class AlertDialogUtil {

    /**
     * Runs r at once when the caller is already on the main thread, so the dialog exists before
     * the method returns. From any other thread it queues r on the main looper and returns before
     * r has run.
     */
    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            // A fresh Handler per call works because only its looper matters; posting needs no
            // other shared state.
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public static void toastMessage(final String message, final Context context) {
        onMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Completes with the picked option; cancelling completes it with a CancellationException.
     */
    public static CompletableFuture<String> getFutureStringFromOptionsAlert(final List<String> options, final String title, final Context context) {
        // Created outside the runnable so it can be returned even while the dialog is still only
        // queued.
        final CompletableFuture<String> future = new CompletableFuture<>();
        onMain(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setItems(options.toArray(new CharSequence[0]), (dialog, which) -> future.complete(options.get(which)))
                        .setOnCancelListener(dialog -> future.completeExceptionally(new CancellationException(title + " cancelled")))
                        .show();
            }
        });
        // The future completes only from a listener running on the main thread. A main-thread
        // caller that blocks on get() or join() would stop the click from ever being handled.
        return future;
    }

    /**
     * Completes with the typed text on OK; Cancel completes it with a CancellationException.
     */
    public static CompletableFuture<String> getFutureStringFromInputAlert(final String title, final Context context) {
        final CompletableFuture<String> future = new CompletableFuture<>();
        onMain(new Runnable() {
            @Override
            public void run() {
                // The field is read only when OK is pressed, so the text returned is whatever it
                // holds at that moment.
                final EditText input = new EditText(context);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                // The Cancel button calls dialog.cancel(), which fires the cancel listener. So
                // Cancel, back and a tap outside all end in the same CancellationException, and
                // the future is never left pending by a dismissal through these paths.
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setView(input)
                        .setPositiveButton("OK", (dialog, which) -> future.complete(input.getText().toString()))
                        .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                        .setOnCancelListener(dialog -> future.completeExceptionally(new CancellationException(title + " cancelled")))
                        .show();
            }
        });
        return future;
    }

    /**
     * For CompletableFuture.exceptionally: shows what went wrong and ends the chain with null.
     */
    public static Function<Throwable, Object> getExceptionalHandler(final Context context) {
        return new Function<Throwable, Object>() {
            @Override
            public Object apply(Throwable throwable) {
                // A failure from an earlier stage reaches exceptionally wrapped, so its cause is
                // the real error. A CancellationException set directly by a dialog has no cause,
                // so the exception itself is shown, e.g. "Failed:
                // java.util.concurrent.CancellationException: Pick cancelled".
                Throwable cause = throwable.getCause() != null ? throwable.getCause() : throwable;
                toastMessage("Failed: " + cause, context);
                // Returning null makes the chain complete normally with null, so later stages run
                // with a null value instead of failing again.
                return null;
            }
        };
    }
}
