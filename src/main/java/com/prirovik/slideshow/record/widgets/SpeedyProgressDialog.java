package com.prirovik.slideshow.record.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirovik.slideshow.R;

/**
 * A small modal dialog with a horizontal bar and the percentage, shown while a video is processed.
 */
public class SpeedyProgressDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView progressText;
    private int progress;

    public SpeedyProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_speedy_progress);
        progressBar = findViewById(R.id.speedy_progress_bar);
        progressText = findViewById(R.id.speedy_progress_tv);
        setProgress(progress);
    }

    /** Progress 0..100; kept until the dialog is shown when it is not yet. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        if (progressBar != null) {
            progressBar.setProgress(this.progress);
            progressText.setText(getContext().getString(R.string.speedy_progress, this.progress));
        }
    }
}
