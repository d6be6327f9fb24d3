package com.quatatro.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.quatatro.common.R;

import java.util.Locale;

/**
 * Asks at which resolution (the short side: 480, 720 or 1080) to save a video, showing about how large
 * each file will be for its length.
 */
public class ResolutionDialog extends Dialog {

    public interface OnResolutionListener {
        void onResolution(int resolution);
    }

    private final float seconds;
    private final OnResolutionListener listener;
    private final int bitrateMbps;

    private ResolutionDialog(Activity activity, float seconds, OnResolutionListener listener, int bitrateMbps) {
        super(activity);
        this.seconds = seconds;
        this.listener = listener;
        this.bitrateMbps = bitrateMbps;
    }

    /**
     * @param seconds     length of the video
     * @param bitrateMbps bitrate of the 1080p video in Mbit/s; the smaller ones take it by their share of pixels
     */
    public static ResolutionDialog create(Activity activity, float seconds, OnResolutionListener listener, int bitrateMbps) {
        return new ResolutionDialog(activity, seconds, listener, bitrateMbps);
    }

    /**
     * Size in MB of a video of the given resolution.
     */
    float estimateMegabytes(int resolution) {
        float share = (resolution * resolution) / (1080f * 1080f);
        return seconds * bitrateMbps * share / 8f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_resolution);
        bind(R.id.resolution_480_layout, R.id.resolution_480_size_tv, 480);
        bind(R.id.resolution_720_layout, R.id.resolution_720_size_tv, 720);
        bind(R.id.resolution_1080_layout, R.id.resolution_1080_size_tv, 1080);
    }

    private void bind(int layoutId, int sizeId, int resolution) {
        TextView size = findViewById(sizeId);
        size.setText(getContext().getString(R.string.resolution_size,
                String.format(Locale.US, "%.1f", estimateMegabytes(resolution))));
        findViewById(layoutId).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onResolution(resolution);
            }
        });
    }
}
