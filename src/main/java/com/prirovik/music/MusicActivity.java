/*
 * Hosts the three-tab music picker and turns a chosen track into an activity result. The tabs and
 * the ViewPager stay in step both ways: a tab tap sets the page, and a page change re-highlights
 * the tab. A pick from a tab (selectMusic) or from a category or search screen (onActivityResult)
 * goes to downloadAndReturn. That method either returns a device track at once, or shows a
 * progress dialog, downloads the track, records it in DownloadStore and then returns it. The
 * static needConfirm flag, set by the launching call, decides whether a tab pick first asks before
 * replacing the current music.
 */
package com.prirovik.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prirovik.music.beans.Music;
import com.prirovik.music.data.download.DownloadStore;
import com.prirovik.music.download.FileDownloader;
import com.prirovik.music.fragments.music.MusicFragmentFactory;
import com.prirovik.music.search.BaseSearchActivity;
import com.prirovik.music.util.MusicDownloadTask;

/**
 * The music picker: tabs Discover, Downloaded and My music. A chosen track is downloaded first
 * (device tracks need not be), then returned with RESULT_OK as a Parcelable Music under "MUSIC".
 */
public class MusicActivity extends AppCompatActivity {

    /** Whether a pick asks first, because the caller already has a music set. */
    public static boolean needConfirm;

    /** Opened from the effect flow (the trimmer) rather than the slideshow editor. */
    public boolean isEffect;

    /**
     * Assigned only after the tab and search listeners are set, which is fine because those
     * listeners read it only when tapped.
     */
    private ViewPager viewPager;
    /**
     * Array index equals pager position, so the Discover, Downloaded and Local tabs map to pages
     * 0, 1 and 2 of MusicFragmentFactory.
     */
    private TextView[] tabs;
    /**
     * The one download progress dialog; it is null whenever none is open.
     */
    private Dialog downloadDialog;

    public static void start(Activity activity, int requestCode) {
        start(activity, requestCode, false);
    }

    /**
     * The flag is static, so it stays as the last launch left it. startForResult clears it, so
     * effect-flow picks never ask.
     */
    public static void start(Activity activity, int requestCode, boolean needConfirm) {
        MusicActivity.needConfirm = needConfirm;
        activity.startActivityForResult(new Intent(activity, MusicActivity.class), requestCode);
    }

    /**
     * The "effect" extra is read back into isEffect and forwarded to the search screen.
     */
    public static void startForResult(Activity activity, int requestCode) {
        needConfirm = false;
        Intent intent = new Intent(activity, MusicActivity.class);
        intent.putExtra("effect", true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity_music);
        isEffect = getIntent().getBooleanExtra("effect", false);

        findViewById(R.id.music_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.music_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen receives the current tab index and the effect flag.
                BaseSearchActivity.startSearch(MusicActivity.this, viewPager.getCurrentItem(), isEffect);
            }
        });

        tabs = new TextView[]{findViewById(R.id.music_tab_discover), findViewById(R.id.music_tab_download),
                findViewById(R.id.music_tab_local)};
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // false switches pages without the scroll animation; onPageSelected still
                    // re-highlights the tab.
                    viewPager.setCurrentItem(position, false);
                }
            });
        }

        viewPager = findViewById(R.id.music_pager);
        // The one-argument adapter keeps the user-visible-hint calls that the tabs load on.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return MusicFragmentFactory.create(position);
            }

            @Override
            public int getCount() {
                // One page per tab, so the pager and the tab row always have the same count.
                return tabs.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The pager starts on page 0, so the first tab is highlighted by hand because no page
        // change fires at start.
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    public void showDiscover() {
        viewPager.setCurrentItem(0, false);
    }

    public void selectMusic(final Music music) {
        // With needConfirm set, the download starts only after "Replace" is tapped. If the
        // activity is already finishing, the dialog is null and the pick is dropped.
        if (needConfirm) {
            Dialog dialog = MusicDialogs.createConfirmDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadAndReturn(music);
                }
            });
            if (dialog != null) {
                dialog.show();
            }
        } else {
            downloadAndReturn(music);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A category or a search screen hands back its pick (already confirmed there).
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Music music = data.getParcelableExtra("MUSIC");
            if (music != null) {
                downloadAndReturn(music);
            }
        }
    }

    private void downloadAndReturn(final Music music) {
        if (TextUtils.isEmpty(music.getMedia())) {
            // A device track is a file already.
            returnResult(music);
            return;
        }
        // The dialog is not cancelable, so it stays until the download succeeds, fails, or the
        // activity is destroyed.
        downloadDialog = new Dialog(this);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.music_dialog_download);
        downloadDialog.setCancelable(false);
        final ProgressBar progressBar = downloadDialog.findViewById(R.id.music_download_progress);
        final TextView percentView = downloadDialog.findViewById(R.id.music_download_percent);
        percentView.setText(getString(R.string.music_download_percent, 0));
        downloadDialog.show();

        // The download callbacks touch views only through runOnUiThread, so they may arrive on
        // another thread.
        MusicDownloadTask task = new MusicDownloadTask(music, new FileDownloader.DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(final int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                        percentView.setText(getString(R.string.music_download_percent, progress));
                    }
                });
            }

            @Override
            public void onFail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDownloadDialog();
                        Toast.makeText(MusicActivity.this, R.string.music_download_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess() {
                // The track is stored in DownloadStore on the callback's own thread, before the
                // result is posted.
                new DownloadStore(MusicActivity.this).insert(music);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDownloadDialog();
                        returnResult(music);
                    }
                });
            }
        });
        // If start() throws a RuntimeException, the dialog is closed and a toast is shown instead
        // of returning a result.
        try {
            task.start();
        } catch (RuntimeException e) {
            // No storage to save to.
            dismissDownloadDialog();
            Toast.makeText(this, R.string.music_download_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Safe to call repeatedly: it clears the field, so calls from onFail, onSuccess and onDestroy
     * do not dismiss twice.
     */
    private void dismissDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        downloadDialog = null;
    }

    /**
     * The track is returned under "MUSIC" with RESULT_OK, and the picker then finishes.
     */
    private void returnResult(Music music) {
        Intent data = new Intent();
        data.putExtra("MUSIC", music);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before super.onDestroy() so that it does not outlive the activity's
        // window.
        dismissDownloadDialog();
        super.onDestroy();
    }
}
