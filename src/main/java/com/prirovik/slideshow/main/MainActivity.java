/*
 * Runs the slide-show editor: photos and a size option from the launching intent become a preview
 * player, and the user changes the transition, music, frame, stickers, text and seconds per photo
 * before handing off to the preview screen. rebuildPlayer makes a new VideoExportPresenter from
 * the shared fields. Its callbacks move to the UI thread and scroll the photo, music and sticker
 * strips to the play position. Strip drags go the other way as 0–1 fractions, sent directly or by
 * a background loop woken through syncLock. Each sticker gets a StickerTrimView row whose
 * fractions become millisecond ranges on save.
 */
package com.prirovik.slideshow.main;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatatro.common.DensityUtil;
import com.quatatro.common.dialog.ResolutionDialog;
import com.quatatro.common.dialog.TutorialLauncher;
import com.quatatro.common.edit.EditMainPhotoActivity;
import com.quatatro.common.listener.ClickProxy;
import com.quatatro.common.size.SizeOptionsView;
import com.quatatro.common.sticker.BitmapSticker;
import com.quatatro.common.sticker.PhotoSticker;
import com.quatatro.common.sticker.Sticker;
import com.quatatro.common.sticker.StickerAdapter;
import com.quatatro.common.sticker.StickerLayout;
import com.quatatro.common.sticker.StickerSelection;
import com.quatatro.common.sticker.TextStyle;
import com.quatatro.common.sticker.TextSticker;
import com.quatatro.common.transition.TransitionRepository;
import com.quatatro.common.transition.effect.TransitionFactory;
import com.quatatro.common.transition.effect.TransitionItem;
import com.quatatro.common.ui.MainRelativeLayout;
import com.quatatro.common.ui.PhotoItemDecoration;
import com.quatatro.common.ui.StickerTrimView;
import com.quatatro.common.ui.toast.ToastHelper;
import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;
import com.prirovik.music.MusicActivity;
import com.prirovik.music.beans.Music;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.SlideshowSession;
import com.prirovik.slideshow.analytics.Analytics;
import com.prirovik.slideshow.base.BaseAppCompatActivity;
import com.prirovik.slideshow.main.adapter.PhotoStripAdapter;
import com.prirovik.slideshow.main.edit.EditSizeActivity;
import com.prirovik.slideshow.main.export.MainController;
import com.prirovik.slideshow.main.export.PreviewController;
import com.prirovik.slideshow.main.export.VideoExportPresenter;
import com.prirovik.slideshow.main.frame.FrameAdapter;
import com.prirovik.slideshow.main.frame.FrameItem;
import com.prirovik.slideshow.main.music.MusicEditor;
import com.prirovik.slideshow.main.sticker.PhotoStickerActivity;
import com.prirovik.slideshow.main.transition.CustomTransitionActivity;
import com.prirovik.slideshow.main.widget.MusicView;
import com.prirovik.slideshow.photo.pickphoto.PhotoActivity;
import com.prirovik.slideshow.photo.video.adapter.TransitionAdapter;
import com.prirovik.slideshow.photo.video.listener.PlayerListener;
import com.prirovik.slideshow.photo.video.playback.PlayerControls;
import com.prirovik.slideshow.preview.PreviewManager;
import com.prirovik.slideshow.preview.PreviewProActivity;
import com.prirovik.slideshow.preview.listener.PreviewListener;
import com.prirovik.slideshow.utils.TimeFormatter;
import com.prirovik.slideshow.utils.toast.ToastUtils;
import com.prirovik.slideshow.widgets.MusicModifyContainer;
import com.prirovik.slideshow.widgets.TextStickerDialog;
import com.prirovik.ads.PromoDialogs;
import com.prirovik.videorecorder.bitmaprecorder.mock.MockRecorderView;
import com.prirovik.zenutilis.Photo;
import com.prirovik.zenutilis.ScreenUtils;
import com.prirovik.zenutilis.log.ErrorReporter;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Main editing activity for the slide-show. Provides a preview player, transition strip,
 * frame/sticker/text overlays, music controls, speed adjustment and export actions.
 */
public class MainActivity extends BaseAppCompatActivity
        implements StickerLayout.OnStickerListener,
        StickerLayout.OnStickerClickListener,
        StickerLayout.OnStickerDoubleClickListener,
        PlaybackCallback,
        PlayerListener {
    /**
     * Per-category sticker counts, read by the grid's StickerSource through getCountAt. The index
     * is the category number taken from the menu button's tag, minus one. The array has five
     * entries, so valid indexes run from 0 to 4. It is static, so all instances of the screen read
     * the same values.
     */
    public static final int[] stickerCounts = new int[]{60, 30, 30, 30, 30};
    /**
     * Most-recent-first list of sticker asset paths, kept static so it outlives one screen.
     * onStickerGridItemClicked trims it back to 20 entries when a new path is added.
     * loadRecentStickers and saveRecentStickers mirror it into default preferences under
     * "sticker_size" and the "recentSticker" keys. The 20 passed to the constructor is only an
     * initial capacity, not a limit.
     */
    public static ArrayList<String> recentStickers = new ArrayList<>(20);

    private TextView speedTv;

    /**
     * Playback length in milliseconds. rebuildPlayer takes it from the player, and
     * updatePlaybackProgress replaces it whenever the player reports a different total. It is the
     * divisor that turns playbackPosition into a 0–1 ratio and the multiplier that turns trim-view
     * fractions back into milliseconds. As an int field it is 0 until a player has been built.
     */
    private int totalDuration;
    private TextView durationText;
    private TextView totalText;
    private View canvasTips;
    private View bgTips;

    // Controls tabs
    private View titleBar, menuBar, bottomLayout;
    /**
     * SizeOptionsHelper reads this value for both the frame/sticker aspect ratio and the name in
     * the done event. It comes from the "FIT_TYPE" extra, with 1 as the default, and is passed on
     * to the photo, size and custom-transition editors.
     */
    private int fitType; // Photo adjust mode.

    private ProgressBar progressBar;

    private ImageView frameIcon;
    // Text
    private ImageView textIcon;

    // speed
    private ImageView speedIcon;

    // Music
    private ImageView musicEditIv;
    private ImageView musicRemoveIv;
    private ImageView musicMoveIv;
    private TextView musicDurationText;
    private TextView musicTotalText;
    private TextView musicEditTv;
    private TextView musicRemoveTv;
    private TextView musicMoveTv;
    /**
     * Horizontal scroller of the music panel. It stays null until the panel's ViewStub is inflated
     * on the first visit to tab 1, which is why isMusicIdle and the progress update test it before
     * use.
     */
    private BehaviorScrollView musicScrollView;
    private RecyclerView musicPhotoList;
    private FrameLayout musicContent;
    /**
     * Draggable music bar inside musicContent. Its width stands for the music length (see
     * updateMusicViewWidth), and its leftMargin stands for where the music starts on the photo
     * strip, which computeMusicFrame turns into milliseconds.
     */
    private MusicView musicView;

    // Stickers
    private LinearLayout menuControlLayout;
    private RelativeLayout stickerControlLayout;

    private LinearLayout transitionContainer; // entry of transition list.
    private ImageView stickerIcon;    // entry of sticker tab.
    private RelativeLayout stickerContainer; // container of sticker.
    private GridView stickerGridView;
    private StickerLayout stickerLayout;
    /**
     * Category button picked last in onMainMenuItemClicked. Its tag is compared with the clicked
     * view's tag, so a second click on the same category rebuilds nothing.
     */
    private ImageButton selectedMenuButton;

    /**
     * Holds one StickerTrimView row per sticker, with the newest inserted at index 0.
     * collectStickerTimings reads its children, and updateStickerRangeWidth sizes it to the photo
     * strip plus two indicator widths.
     */
    private LinearLayout stickerRangeLayout;
    private BehaviorScrollView stickerScrollView;
    // Shadow
    private LinearLayout stickerShadowLayout;
    private View stickerVideoStartView;
    private View stickerClipStartView;
    private View stickerVideoEndView;
    private View stickerClipEndView;
    /**
     * Help icon shown on the music, sticker and text tabs. Its click handler picks which dialog to
     * show from currentTab.
     */
    private ImageView stickerTutorialIv;
    private MainRelativeLayout frameMainView;
    private ImageView frameImage;
    /**
     * Asset path of the chosen frame. It is an empty string after initFrameViews or after choosing
     * item 0, and it is handed to the player's setSource just before the preview screen starts.
     */
    private String frameName;
    /**
     * Seconds each photo is shown, taken from the speed seek bar. The player and the
     * custom-transition screen receive it multiplied by 1000, and updateSpeedText derives the
     * displayed totals from it.
     */
    private int speedSeconds = 2;

    /**
     * Pixel width of one photo cell, read from R.dimen.photo_item_size before any view is bound.
     * Dividing a strip's scroll offset by it gives a photo index; for example, scrollX 460 with a
     * 150-pixel cell gives index 3.
     */
    private int photoItemWidth;
    /**
     * Created in initInterstitialAd, registered with the AdManager singleton, and removed again in
     * onDestroy.
     */
    private AdListener interstitialListener;
    // Music modify view.
    private View musicModifyView;
    private TextView musicAddTv;
    private MusicModifyContainer musicModifyContainer;
    private TextView currentSpeedTv;
    private ViewStub musicContainerStub;
    private ViewStub musicModifyStub;
    private View musicContainerView;
    /**
     * Set by the stub inflate listeners. A ViewStub can be inflated only once, so after that
     * showTab and openMusicModify only change the inflated view's visibility.
     */
    private boolean musicInflated;
    private boolean musicModifyInflated;
    private TextView moveTipsTv;
    private View musicMenuLayout;
    /**
     * Created on the first music drag in onMoveStart and kept afterwards. moveMusic returns early
     * while it is null.
     */
    private MainActivityHandler musicHandler;
    private ImageView stickerEditIv;
    private ImageView stickerRemoveIv;
    private TextView stickerTotalText;
    private TextView stickerDurationText;
    private PhotoStripAdapter stickerPhotoAdapter;
    private ImageView toggleIv;
    public View stickerMenuView;
    public ViewGroup stickerMenu;
    /**
     * MainController made in initPhotoAdapter and prepared once. The lifecycle methods call resume
     * and pause on it, and pickPhoto resets it before opening the photo picker.
     */
    private PreviewController editorController;
    private View mainRecordView;
    /**
     * Returned to the player through getRecorderView. Tapping it calls onPreviewClicked, and
     * releasePlayer releases it and sets the field to null.
     */
    private MockRecorderView mockRecorderView;
    /**
     * Current preview player, replaced on each rebuildPlayer call. It is null before the first
     * build, after releasePlayer, and after the photo picker returns an empty list. Several
     * callers cast it to VideoExportPresenter or PreviewListener to reach export methods.
     */
    private PlayerControls videoPlayer;
    /**
     * Fraction of the timeline, from 0 to 1, to return to after a rebuild; 0 means nothing is
     * pending. onPlaybackEnded checks it, and resumeAfterSeek consumes and clears it.
     */
    private float pendingSeekRatio;
    // Handle our photos preview.
    private RecyclerView photoList;
    // Play control
    private ImageView playButton;
    private ImageView playStartButton;
    private ImageView transitionIcon;
    private ImageView musicIcon;
    private RelativeLayout frameContainer;
    private FrameAdapter frameAdapter;
    // control of speed
    private RelativeLayout speedContainer;

    private TransitionAdapter transitionAdapter;
    private PhotoStripAdapter photoAdapter;
    /**
     * Index into transitionAdapter. Position 0 opens the custom transition editor, and it is
     * selected when that editor reports a change; higher positions are preset transitions. The
     * field starts at 0, and initPhotoAdapter then selects the last item as the default.
     */
    private int selectedTransition;
    // Tab labels
    private TextView transitionTv;
    private TextView musicTv;
    private TextView frameTv;
    private TextView stickerTv;
    private TextView textTv;

    // Tab index (0=transition, 1=music, 2=frame, 3=sticker, 4=text, 5=speed)
    private int currentTab = 0;
    // photo data. If we have a player, it should consistent with it.
    private ArrayList<Photo> photos = new ArrayList<>();

    // Sync between thread.
    private int scrollOffset;
    /**
     * Set by the sticker/music strip listener when a strip seek should be done by the background
     * loop, and cleared in onScrollStopped, which does the final seek itself.
     */
    private AtomicBoolean stripSeekPending = new AtomicBoolean(false);
    /**
     * Last strip cell index the loop sent to the player. The loop seeks again only when
     * stripPosition differs from it.
     */
    private AtomicInteger lastStripSeek = new AtomicInteger(0);
    /**
     * Cell index under the sticker or music strip. It is written by onScrolled while the strip is
     * touched, and read by the loop.
     */
    private AtomicInteger stripPosition = new AtomicInteger(0);
    /**
     * Monitor for the sync loop. Every writer shown here changes the atomics first and then calls
     * notifyAll while holding it, so the waiting loop re-reads fresh values.
     */
    private final Object syncLock = new Object();
    /**
     * A single thread that runs runSyncLoop once, started by startSyncThread and stopped by
     * shutdownNow in releasePlayer.
     */
    private ExecutorService syncExecutor = Executors.newSingleThreadExecutor();
    /**
     * True from the moment the photo list starts being dragged until it goes idle. It keeps
     * programmatic scrolls of that list from seeking the player.
     */
    private AtomicBoolean scrolling = new AtomicBoolean(false);
    /**
     * Cell the background loop last sent for the photo list. It is set at drag start so the first
     * cell does not trigger a seek.
     */
    private AtomicInteger lastPhotoIndex = new AtomicInteger(0);
    /**
     * Cell currently under a photo-list drag, updated in onScrolled and compared with
     * lastPhotoIndex by the loop.
     */
    private AtomicInteger currentPhotoIndex = new AtomicInteger(0);

    /**
     * True until the sticker tab or the add-sticker button is first used. That first use reveals
     * the menu, loads the recent stickers and clicks the emoji category once.
     */
    private boolean firstStickerVisit = true;
    /**
     * Maps each sticker reported by StickerLayout to its trim row. onStickerAdded puts entries and
     * onStickerRemoved removes them. As a HashMap it iterates in no set order, which matters for
     * refreshStickerButtons when choosing the focused sticker.
     */
    private Map<Sticker, StickerTrimView> stickerTrimViews = new HashMap<>();

    // Playing status management.
    private int playbackPosition;

    /**
     * Starts this screen with the photo list under "PHOTO" and the size option under "FIT_TYPE".
     * initTimeline and onNewIntent read these same keys, and getPhotosFromIntent reads the list
     * back with getSerializableExtra.
     */
    public static void launch(Activity activity, ArrayList<Photo> photos, int fitType) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("PHOTO", photos);
        intent.putExtra("FIT_TYPE", fitType);
        activity.startActivity(intent);
    }

    /**
     * Required by an implemented interface; tab changes here go through the
     * onTransition/onMusic/... click handlers instead.
     */
    @Override
    public void onTabSelected(int position) {
    }

    /**
     * Shared by the sticker and music scroll views. While they are dragged, it feeds strip
     * positions to the background loop, and when they settle it sends the final position to the
     * player.
     */
    private BehaviorScrollView.ScrollListener photoScrollListener =
            new BehaviorScrollView.ScrollListener() {
                @Override
                public void onTouchDown(BehaviorScrollView view) {
                    // Waits 300 ms after touch down and then checks whether the finger is still
                    // down.
                    view.postDelayed(() -> checkTouchAndSync(view), 300);
                }

                // If the finger is still down after the delay, the player is paused and nothing
                // else happens. Otherwise the strip seek is armed with both lastStripSeek and
                // stripPosition set to the current cell, so the loop does not seek for this cell.
                // It seeks only when a later touched onScrolled moves stripPosition to another
                // cell while the flag is still set.
                private void checkTouchAndSync(BehaviorScrollView view) {
                    if (isFinishing()) {
                        return;
                    }
                    if (view.isTouched()) {
                        pausePlayerIfHidden();
                        return;
                    }

                    // Update the time
                    synchronized (syncLock) {
                        stripSeekPending.set(true);
                        int originPosition = view.getScrollX();
                        // Integer division gives the cell under the scroll offset; for example,
                        // scrollX 460 with 150-pixel cells gives 3.
                        int targetIndex = originPosition / photoItemWidth;
                        lastStripSeek.set(targetIndex);
                        stripPosition.set(targetIndex);
                        syncLock.notifyAll();
                    }
                }

                @Override
                public void onScrollStopped(BehaviorScrollView view) {
                    // Ends the background strip seeks and converts the resting scroll offset into
                    // a fraction of the whole photo strip. For example, 5 photos of 150 px make
                    // 750 px, and scrollX 300 gives 0.4.
                    if (view == null || stickerPhotoAdapter == null) {
                        return;
                    }

                    stripSeekPending.set(false);
                    // Get the scroll position.
                    float pos =
                            view.getScrollX()
                                    / (photoItemWidth * (float) stickerPhotoAdapter.getItemCount());
                    // The clamp keeps an overscroll past either end at 0 or 1 before it reaches
                    // the player.
                    pos = Math.max(0, Math.min(1.0f, pos));
                    // Seek to that position.
                    if (videoPlayer != null) {
                        videoPlayer.setSpeed(pos);
                    }
                }

                @Override
                public void onScrolled(BehaviorScrollView view, int x, int y, int oldX, int oldY) {
                    // Only positions produced while the strip is touched are recorded. Scrolls
                    // made by updatePlaybackProgress therefore do not feed back into the loop.
                    if (view.isTouched()) {
                        synchronized (syncLock) {
                            stripPosition.set(x / photoItemWidth);
                            syncLock.notifyAll();
                        }
                    }
                }
            };
    /**
     * Receives drags of a trim row's handles: a handle pushed past the visible edge scrolls the
     * sticker strip, and releasing a handle sends that handle's fraction to the player.
     */
    private StickerTrimView.OnOverScrollListener stickerTrimListener =
            new StickerTrimView.OnOverScrollListener() {
                @Override
                public void onOverScroll(StickerTrimView view, int dx) {
                    if (stickerScrollView == null) {
                        return;
                    }

                    // The strip is marked untouched before the programmatic scroll, since
                    // photoScrollListener.onScrolled records positions only while isTouched is
                    // true.
                    stickerScrollView.setTouched(false);
                    stickerScrollView.scrollBy(dx, 0);
                }

                @Override
                public void onIndicatorReleased(StickerTrimView view, View touch) {
                    stickerScrollView.setTouched(false);
                    if (view == null || touch == null) {
                        return;
                    }

                    // Get and notify the position.
                    float frame = view.getIndicatorPosition(touch);
                    // getIndicatorPosition returns -1 when it has no position for the released
                    // view; the player is then left alone.
                    if (frame == -1) {
                        return;
                    }

                    if (videoPlayer != null) {
                        videoPlayer.setSpeed(frame);
                    }
                }
            };

    /**
     * The order matters. initLayout binds views and creates photoAdapter, which initStickerViews
     * reads. initFrameViews and initStickerViews set frameMainView, stickerLayout and
     * stickerTotalText before initTimeline builds the player and updateScaleIcon uses them.
     * initSpeedSeekBar sets currentSpeedTv before rebuildPlayer writes to it through
     * updateSpeedText.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logEvent("homepage_slideshow_visit");
        initLayout();
        // Init the controls.
        initFrameViews();
        initStickerViews();
        initSpeedSeekBar();
        initTimeline();

        // ad dialog
        initInterstitialAd();

        setStatusBarColor(R.color.bg);
    }

    /**
     * The listener reacts only to unit "default" with method "next", the pair openPreview passes
     * to showInterstitial. When that ad closes, it does the same hand-off to PreviewProActivity as
     * the branch of openPreview that has no ad.
     */
    private void initInterstitialAd() {
        interstitialListener =
                new AdListener() {
                    @Override
                    public void onAdClosed(String unit, String method, boolean completed) {
                        if (unit.equals("default") && method.equals("next")) {
                            // A player is needed for the hand-off; without one, the ad just closes
                            // and the user stays on this screen.
                            if (videoPlayer != null) {
                                ((VideoExportPresenter) videoPlayer).setStickers(collectStickerTimings());
                                PlayerControls player = videoPlayer;
                                // Passes the frame asset path, an empty string when no frame was
                                // chosen, to the player before PreviewManager takes it as its
                                // source.
                                player.setSource(frameName);
                                PreviewManager.getInstance().setSource((PreviewListener) videoPlayer);
                                PreviewProActivity.start(MainActivity.this, "FROM_PHOTO_VIDEO");
                            }
                        }
                    }

                    @Override
                    public void onAdOpenFailed(String unit, String method) {
                        // An ad that cannot be shown must not stop the save: go on as if closed.
                        onAdClosed(unit, method, false);
                    }

                    @Override
                    public void onAdOpened(String unit, String method) {
                    }
                };
        // Registered on the singleton AdManager, so onDestroy must remove it again.
        AdManager.getInstance().addInterstitialListener(interstitialListener);
    }

    private void initLayout() {
        // Read before anything else because the scroll listeners and offset math divide by it.
        photoItemWidth = getResources().getDimensionPixelSize(R.dimen.photo_item_size);

        // Bind views
        bindViews();

        initPhotoAdapter();
    }

    private void bindViews() {
        // Must come first; every findViewById below depends on this layout being set.
        setContentView(R.layout.activity_main);

        // Bind views.
        findViewById(R.id.back)
                .setOnClickListener(
                        new ClickProxy(v -> onBackClicked(v)));
        findViewById(R.id.operate)
                .setOnClickListener(
                        new ClickProxy(v -> onDoneClicked(v)));
        photoList = (RecyclerView) findViewById(R.id.photo_list);
        playButton = (ImageView) findViewById(R.id.play_button);
        playStartButton = (ImageView) findViewById(R.id.play_start);
        playStartButton.setOnClickListener(new ClickProxy(v -> onRestartClicked(v)));

        transitionContainer = (LinearLayout) findViewById(R.id.transition_container);
        transitionIcon = (ImageView) findViewById(R.id.transition_icon);

        musicIcon = (ImageView) findViewById(R.id.music_icon);

        // text
        textIcon = (ImageView) findViewById(R.id.text_icon);

        // speed
        speedIcon = (ImageView) findViewById(R.id.speed_icon);
        speedContainer = (RelativeLayout) findViewById(R.id.speed_container);

        bottomLayout = findViewById(R.id.bottom_layout);

        mainRecordView = findViewById(R.id.main_record_view);
        mockRecorderView = (MockRecorderView) findViewById(R.id.mock_recorder_view);
        // Tapping the preview area runs onPreviewClicked.
        mockRecorderView.setOnClickListener(v -> onPreviewClicked(v));


        // set photo List preview
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoList.setLayoutManager(layoutManager);

        // The same PhotoItemDecoration is used on the music and sticker strips, so cells line up
        // across the three strips.
        photoList.addItemDecoration(new PhotoItemDecoration());

        // Transition
        RecyclerView transitionList =
                (RecyclerView) findViewById(R.id.transition_list);
        transitionList.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Item clicks go to onTransitionItemClicked, where position 0 opens the custom editor and
        // higher positions pick a preset.
        transitionAdapter = new TransitionAdapter(this);
        transitionAdapter.setOnItemClickListener((holder, position) -> {
            onTransitionItemClicked(holder, position);
        });
        transitionList.setAdapter(transitionAdapter);
        transitionTv = (TextView) findViewById(R.id.transition_tv);
        musicTv = (TextView) findViewById(R.id.music_tv);
        frameTv = (TextView) findViewById(R.id.frame_tv);
        stickerTv = (TextView) findViewById(R.id.sticker_tv);
        speedTv = (TextView) findViewById(R.id.speed_tv);
        textTv = (TextView) findViewById(R.id.text_tv);
        durationText = (TextView) findViewById(R.id.duration_text);
        totalText = (TextView) findViewById(R.id.total_text);

        // For show tips
        canvasTips = findViewById(R.id.canvas_tips);
        bgTips = findViewById(R.id.bg_tips);
        // "canvas_clicked" is written true by the first onCanvas call, after which the hint stays
        // hidden on later launches.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("canvas_clicked", false)) {
            canvasTips.setVisibility(View.GONE);
        } else {
            canvasTips.setVisibility(View.VISIBLE);
        }
        // Edit background tips
        boolean bgClicked =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getBoolean("bg_clicked", false);
        // Same pattern for the background hint, using the "bg_clicked" flag that onBackground
        // sets.
        bgTips.setVisibility(bgClicked ? View.GONE : View.VISIBLE);

        // Title bar and menu bar should be set visibility for animation.
        titleBar = findViewById(R.id.title_bar);
        menuBar = findViewById(R.id.menu_bar);
        // Waits about one frame, which gives the label a chance to be laid out; shrinkTitleText
        // changes nothing while getLayout is still null.
        transitionTv.postDelayed(() -> shrinkTitleText(), 16);

        // The preview stays hidden until rebuildPlayer has photos and calls showPhotoPreview.
        hidePhotoPreview();

        musicContainerStub = (ViewStub) findViewById(R.id.music_container);
        // The music panel is inflated lazily by showTab; this listener only records that the
        // inflation happened.
        musicContainerStub.setOnInflateListener((stub, inflated) -> onMusicStubInflated(stub, inflated));
        musicModifyStub = (ViewStub) findViewById(R.id.music_modify_stub);
        // Inflating the music modify overlay also wires its container through initMusicModify.
        musicModifyStub.setOnInflateListener((stub, inflated) -> onMusicModifyInflated(stub, inflated));

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
    }

    private void onBackClicked(View v) {
        logEvent("homepage_slideshow_back");
        onBackPressed();
    }

    private void onDoneClicked(View v) {
        logDoneEvent();

        saveVideo();
    }

    private void onRestartClicked(View v) {
        logEvent("slideshow_edit_restart");
        restartPlayback();
    }

    /**
     * Logs a play event only when the play button is showing, then calls stop on the player and
     * clears the sticker focus so the edit/remove buttons go back to their disabled icons.
     */
    private void onPreviewClicked(View v) {
        if (videoPlayer != null) {
            if (playButton.getVisibility() == View.VISIBLE) {
                logEvent("slideshow_edit_play");
            }
            videoPlayer.stop();
        }
        stickerLayout.setFocusSticker(null);
        refreshStickerButtons();
    }

    /**
     * Position 0 opens the custom transition editor for result code 7. A higher position applies a
     * preset, but when the custom slot is currently selected a TutorialLauncher confirmation is
     * shown first, and the preset is applied from its callback.
     */
    private void onTransitionItemClicked(View holder, int position) {
        if (position > 0) {
            if (selectedTransition == 0) {
                TutorialLauncher.create(this, confirmHolder -> {
                    onTransitionChosen(position, confirmHolder);
                }).show();
            } else {
                selectTransition(position);
                logEvent(transitionAdapter.getSelectedTransition().getEventName());
            }
        } else {
            logEvent("slideshow_transition_customize");
            Intent intent = new Intent(this, CustomTransitionActivity.class);
            intent.putExtra("photoList", photos);
            // Returns before starting the editor when there are no photos, which also avoids
            // dividing by an empty size below.
            if (photos == null || photos.isEmpty()) {
                return;
            }
            // The product is taken before the division, so the integer result is the current photo
            // index. For example, 5000 ms of 10000 ms with 4 photos gives 2.
            intent.putExtra("index", playbackPosition * photos.size()
                    / totalDuration);
            intent.putExtra("speed", speedSeconds * 1000);
            intent.putExtra("sizeOptions", fitType);
            startActivityForResult(intent, 7);
        }
    }

    private void onTransitionChosen(int position, View holder) {
        selectTransition(position);
        logEvent(transitionAdapter.getSelectedTransition().getEventName());
    }

    /**
     * getEllipsisCount(0) is above zero when the first line of the label was cut off; the text
     * then drops to 8 sp so it fits.
     */
    private void shrinkTitleText() {
        if (isFinishing()) {
            return;
        }

        if (transitionTv.getLayout() != null
                && transitionTv.getLayout().getEllipsisCount(0) > 0) {
            transitionTv.setTextSize(8);
        }
    }

    private void onMusicStubInflated(ViewStub stub, View inflated) {
        musicInflated = true;
    }

    private void onMusicModifyInflated(ViewStub stub, View inflated) {
        musicModifyInflated = true;

        initMusicModify();
    }

    /**
     * The event name ends with the size option's name from SizeOptionsHelper.
     */
    private void logDoneEvent() {
        logEvent("homepage_slideshow_done_"
                + SizeOptionsView.SizeOptionsHelper.getName(fitType));
    }

    /**
     * Starts from a fresh photos list, since setPhotos later fills this same object in place.
     */
    private void initPhotoAdapter() {
        // Init photo list.
        photos = new ArrayList<>();

        photoAdapter = new PhotoStripAdapter(this);
        photoAdapter.setOnItemClickListener((view, position) -> onPhotoEditClicked(view, position));

        // Set the editor controller.
        editorController = new MainController(this);
        // The controller is made and prepared here, before any lifecycle callback calls resume or
        // pause on it.
        editorController.prepare();

        photoList.setAdapter(photoAdapter);
        List<TransitionItem> items = TransitionFactory.createAll();
        transitionAdapter.setTransitions(items);
        // selectedTransition starts at 0, so selecting the last index changes the selection unless
        // the factory returns a single item; no player exists yet, so no range is set.
        selectTransition(transitionAdapter.getItemCount() - 1);
    }

    private void onPhotoEditClicked(View view, int position) {
        logEvent("homepage_slideshow_edit_single");
        // Opens the single-photo editor at the tapped position with the whole list and the current
        // size option.
        EditMainPhotoActivity.start(this, photos, position, fitType);
    }

    /**
     * Loads the photos of the launching intent and wires up the photo strip scroll listener.
     */
    private void initTimeline() {
        // Starts the sync loop, then fills photos from the intent, builds the player and applies
        // the ratio. setPhotos may call finish when no file exists; rebuildPlayer then builds
        // nothing because photos is empty.
        startSyncThread();

        // This is to set our photo sequence and load photo.
        Intent intent = getIntent();
        if (intent != null) {
            List<Photo> list = getPhotosFromIntent(intent);
            setPhotos(list);
            fitType = intent.getIntExtra("FIT_TYPE", 1);
            rebuildPlayer();
            updateScaleIcon();
        }

        // Dragging the photo list seeks through the background loop cell by cell, and when the
        // list settles after a drag its exact offset is sent to the player.
        photoList.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    // Cell under the list when the current drag started.
                    private int scrollUnit;

                    @Override
                    public void onScrollStateChanged(RecyclerView view, int newState) {
                        super.onScrollStateChanged(view, newState);

                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            scrolling.set(true);
                            logEvent("homepage_slideshow_slide");
                            pausePlayerIfHidden();
                            // Marks the starting cell as already sent, so the loop seeks only
                            // after the drag leaves it.
                            scrollUnit = scrollOffset / photoItemWidth;
                            lastPhotoIndex.set(scrollUnit);
                            // Wakes the loop once the scrolling flag and the starting cell are set.
                            synchronized (syncLock) {
                                // Wakes the loop once the scrolling flag and the starting cell are
                                // set.
                                syncLock.notifyAll();
                            }
                        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // Only an idle state that follows a user drag seeks. Idle states after
                            // the programmatic scrollBy in updatePlaybackProgress find scrolling
                            // false and are ignored.
                            if (scrolling.get()) {
                                // Calculate the scroll offset to get a position, then move to it.
                                if (null != photoAdapter && photoAdapter.getItemCount() > 0) {
                                    int totalWidth = photoAdapter.getItemCount() * photoItemWidth;
                                    // For example, 4 photos of 150 px make 600 px, and an offset
                                    // of 240 gives 0.4.
                                    float position = scrollOffset / (float) totalWidth;
                                    // Keep in [0, 1].
                                    if (position < 0) {
                                        position = 0;
                                    } else if (position > 1) {
                                        position = 1;
                                    }
                                    if (videoPlayer != null) {
                                        videoPlayer.setSpeed(position);
                                    }
                                }
                                scrolling.set(false);
                            }
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView list, int dx, int dy) {
                        super.onScrolled(list, dx, dy);
                        // Accumulates every dx, including scrolls made by updatePlaybackProgress,
                        // so scrollOffset tracks the list's real offset that the progress update
                        // measures its delta against.
                        scrollOffset += dx;
                        if (list.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                            // The cell under the finger; it is published to the loop only while a
                            // user drag is in progress.
                            int photoIndex = scrollOffset / photoItemWidth;
                            synchronized (syncLock) {
                                currentPhotoIndex.set(photoIndex);
                                syncLock.notifyAll();
                            }
                        }
                    }
                });
        updateSpeedText();
    }

    private void startSyncThread() {
        // Submitted once; the single-thread executor keeps the loop on its own thread until
        // shutdownNow.
        syncExecutor.execute(() -> runSyncLoop());
    }

    // Seeks the player from a background thread while the photo strips are dragged.
    private void runSyncLoop() {
        // The loop holds syncLock for its whole life. wait() releases the lock, so the UI thread's
        // synchronized blocks can enter and their notifyAll() wakes the loop. The loop ends when
        // it wakes and sees isFinishing(). shutdownNow() interrupts the wait, the exception
        // is printed, and the loop ends.
        synchronized (syncLock) {
            while (!isFinishing()) {
                // Photo-list branch: it runs only during a drag, and only when the cell under the
                // drag differs from the last one sent, so dragging within one photo seeks once.
                // The fraction is the cell index over the photo count; for example, cell 2 of 5
                // gives 0.4, sent from this executor thread.
                if (scrolling.get()
                        && lastPhotoIndex.get() != currentPhotoIndex.get()) {
                    lastPhotoIndex.set(currentPhotoIndex.get());

                    float position = (float) currentPhotoIndex.get()
                            / photoAdapter.getItemCount();
                    videoPlayer.setSpeed(position);
                } else if (stripSeekPending.get()
                        && lastStripSeek.get() != stripPosition.get()) {
                    // Strip branch, reached when a strip seek is armed and stripPosition has moved
                    // off the last sent cell. Recording the cell first keeps the same cell from
                    // being sent twice.
                    lastStripSeek.set(stripPosition.get());
                    // Get the position and adjust the controlled item.
                    float frame = stripPosition.get();
                    float position =
                            frame / stickerPhotoAdapter.getItemCount();
                    // Clamped because a touched strip can report a cell beyond the photo count.
                    position = Math.max(0, Math.min(1f, position));

                    videoPlayer.setSpeed(position);
                } else {
                    try {
                        // Nothing new to send: waiting releases syncLock until a listener calls
                        // notifyAll.
                        syncLock.wait();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                        return;
                    }
                }
            }
        }
    }

    // True unless the music view is in move mode.
    private boolean isMusicIdle() {
        // True when the music views are not inflated yet or the bar is not in move mode. The
        // auto-scroll handler stops repeating once this returns true.
        return !(null != musicScrollView
                && null != musicView
                && musicView.isShouldMove());
    }

    // Called repeatedly while the music is dragged at the right edge.
    public void scrollMusicForward() {
        // Each call moves the bar one touch-slop step right, capped at the photo strip's width. It
        // scrolls the container by the same step, so the bar keeps its place under the finger, and
        // then sends the new scroll fraction to the player.
        if (isMusicIdle() || stickerPhotoAdapter == null) {
            return;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) musicView.getLayoutParams();
        int max = photoItemWidth * stickerPhotoAdapter.getItemCount();
        int left = params.leftMargin;
        if (left < max) {
            // Scroll forward.
            int scaledTouchSlop =
                    ViewConfiguration.get(getApplicationContext()).getScaledTouchSlop();
            // For example, with a slop of 24 px, a margin of 700 and a maximum of 720, the margin
            // becomes 720.
            params.leftMargin = Math.min(left + scaledTouchSlop, max);
            musicView.setLayoutParams(params);
            musicScrollView.scrollBy(scaledTouchSlop, 0);

            // Notify the player.
            float frame = musicScrollView.getScrollX();
            float position =
                    frame / (photoItemWidth * (float) stickerPhotoAdapter.getItemCount());
            position = Math.max(0, Math.min(1.0f, position));
            PlayerControls player = videoPlayer;
            if (null != player) {
                player.setSpeed(position);
            }
        }
    }

    // Called repeatedly while the music is dragged at the left edge.
    public void scrollMusicBackward() {
        // Mirror of scrollMusicForward: the margin moves left by one touch-slop step but not below
        // 0, and the container scrolls back by the same step.
        if (isMusicIdle()) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) musicView.getLayoutParams();
        int left = params.leftMargin;
        int scaledTouchSlop = ViewConfiguration.get(getApplicationContext()).getScaledTouchSlop();
        if (left > 0) {
            // Scroll backward.
            params.leftMargin = Math.max(params.leftMargin - scaledTouchSlop, 0);
            musicView.setLayoutParams(params);
            musicScrollView.scrollBy(-scaledTouchSlop, 0);

            float frame = musicScrollView.getScrollX();
            float position =
                    frame / (photoItemWidth * (float) stickerPhotoAdapter.getItemCount());
            position = Math.max(0, Math.min(1.0f, position));
            PlayerControls player = videoPlayer;
            if (null != player) {
                player.setSpeed(position);
            }
        }
    }

    // Binds the views of the inflated music panel.
    private void bindMusicViews() {
        // Runs right after the music stub inflates; musicContainerView must already hold the
        // inflated view, otherwise nothing is bound.
        if (null == musicContainerView) {
            return;
        }

        // Global settings of music.
        musicEditIv = (ImageView) musicContainerView.findViewById(R.id.music_edit_iv);
        musicMoveIv = (ImageView) musicContainerView.findViewById(R.id.music_move_iv);
        musicRemoveIv = (ImageView) musicContainerView.findViewById(R.id.music_remove_iv);
        // Looked up on the activity rather than the container. Tapping this area unchecks the
        // music bar.
        LinearLayout musicLayout = (LinearLayout) findViewById(R.id.music_layout);
        musicLayout.setOnClickListener(v -> onMusicLayoutClicked(v));

        musicRemoveTv = (TextView) musicContainerView.findViewById(R.id.music_remove_tv);
        musicEditTv = (TextView) musicContainerView.findViewById(R.id.music_edit_tv);
        musicMoveTv = (TextView) musicContainerView.findViewById(R.id.music_move_tv);
        moveTipsTv = (TextView) musicContainerView.findViewById(R.id.move_tips_tv);
        musicMenuLayout = musicContainerView.findViewById(R.id.music_menu_layout);

        musicScrollView =
                (BehaviorScrollView) musicContainerView.findViewById(R.id.music_content_scroll_view);
        musicContent = (FrameLayout) musicContainerView.findViewById(R.id.music_content);
        // Time duration
        musicTotalText = (TextView) musicContainerView.findViewById(R.id.music_total_text);
        musicDurationText = (TextView) musicContainerView.findViewById(R.id.music_duration_text);

        // Music view.
        musicView = (MusicView) musicContainerView.findViewById(R.id.music_view);
        musicAddTv = (TextView) musicContainerView.findViewById(R.id.music_add_tv);
        // Starts with a default editor from MusicEditor.createDefault until the user picks music.
        musicView.setMusicEditor(MusicEditor.createDefault(this));
        musicView.setChecked(true);
        // A drag of the bar pauses playback and turns on the tips; the bar follows the finger
        // through moveMusic. On release, the player seeks to the millisecond that the bar's left
        // edge now stands for.
        musicView.setOnMoveListener(
                new MusicView.OnMoveListener() {
                    @Override
                    public void onMoveStart() {
                        setMusicDragging(true);
                        pausePlayerIfHidden();
                        if (musicHandler == null) {
                            musicHandler = new MainActivityHandler(MainActivity.this);
                        }
                    }

                    @Override
                    public void onMove(float dx, float dy, float rawX, float rawY) {
                        // Move the music.
                        moveMusic(dx, rawX);
                    }

                    @Override
                    public void onMoveEnd() {
                        logEvent("slideshow_music_drag_move");
                        setMusicDragging(false);

                        int frame = computeMusicFrame();
                        if (null != videoPlayer) {
                            videoPlayer.seekTo(frame);
                        }
                    }
                });
        updateMusicViewWidth();
        musicView.setVisibility(View.VISIBLE);
        musicView.setOnCheckChangeListener(checked -> onMusicSelectChanged(checked));
        musicView.setOnDoubleClickListener(view -> onMusicDoubleClicked(view));

        musicPhotoList =
                (RecyclerView) musicContainerView.findViewById(R.id.music_photo_list);
        musicPhotoList.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        musicPhotoList.addItemDecoration(new PhotoItemDecoration());
        // Shares stickerPhotoAdapter with the sticker strip, so updatePhotos refreshes both strips
        // with one call.
        musicPhotoList.setAdapter(stickerPhotoAdapter);

        // The same listener as the sticker strip, so dragging either strip seeks the player the
        // same way.
        musicScrollView.setScrollListener(photoScrollListener);
        // Copies the current times into the new panel, since the progress update may not have run
        // since it was inflated.
        musicDurationText.setText(durationText.getText().toString());
        musicTotalText.setText(totalText.getText().toString());

        musicContainerView.findViewById(R.id.music_add_layout)
                .setOnClickListener(new ClickProxy(v -> onMusicAddClicked(v)));
        musicContainerView.findViewById(R.id.music_edit_layout)
                .setOnClickListener(v -> onMusicEditClicked(v));
        musicContainerView.findViewById(R.id.music_remove_layout)
                .setOnClickListener(v -> onMusicRemoveClicked(v));
        musicContainerView
                .findViewById(R.id.music_menu_move)
                .setOnClickListener(v -> onMusicMoveClicked(v));

        // Sizes the strip and content once the list and adapter are both set.
        updateMusicScrollWidth();

        // Sync it.
        boolean showMusic = playButton.getVisibility() != View.GONE;
        // The strip is aligned only when the play button is showing and a duration is known. The
        // one-frame delay gives the new panel a chance to be laid out before scrollTo.
        if (showMusic && totalDuration > 0) {
            playButton.postDelayed(() -> syncMusicScroll(), 16);
        }
    }

    private void onMusicLayoutClicked(View v) {
        if (null != musicView
                && musicView.isChecked()) {
            musicView.setChecked(false);
        }
    }

    private void onMusicSelectChanged(boolean checked) {
        logEvent(
                checked
                        ? "homepage_slideshow_music_select"
                        : "homepage_slideshow_music_unselect");
        updateMusicIcons(checked);
    }

    private void onMusicDoubleClicked(View view) {
        logEvent("homepage_slideshow_music_doubleclick");
        logEvent("homepage_slideshow_music_select");
        openMusicModify();
    }

    private void onMusicAddClicked(View v) {
        logEvent("homepage_slideshow_music_add");
        pickUpMusic(v);
    }

    private void onMusicEditClicked(View v) {
        if (checkMusicEditable()) {
            logEvent("homepage_slideshow_music_edit");
            openMusicModify();
        }
    }

    /**
     * Only with a checked bar that has music: the editor is cleared on the bar and the modify
     * container, and the player is rebuilt so it takes the now-null editor from musicView. The add
     * label is refreshed either way.
     */
    private void onMusicRemoveClicked(View v) {
        if (checkMusicEditable()) {
            logEvent("homepage_slideshow_music_remove");
            musicView.setMusicEditor(null);
            musicView.setChecked(false);
            musicView.setVisibility(View.GONE);
            if (musicModifyContainer != null) {
                musicModifyContainer.setMusicEditor(null);
            }
            // Reset the player
            rebuildPlayer();
        }

        // Update it.
        updateMusicAddLabel();
    }

    private void onMusicMoveClicked(View v) {
        logEvent("slideshow_music_move");
        if (checkMusicEditable()) {
            // Turns on move mode, which isMusicIdle reads to let the auto-scroll handler run.
            musicView.setShouldMove(true);
        }
    }

    /**
     * Scrolls the music strip to the play position. For example, 3000 ms of 12000 ms with 4 photos
     * of 150 px gives an offset of 150.
     */
    private void syncMusicScroll() {
        if (!isFinishing()) {
            int currentOffset =
                    (int)
                            (playbackPosition
                                    / (float) totalDuration
                                    * photoAdapter.getItemCount()
                                    * photoItemWidth);
            musicScrollView.scrollTo(currentOffset, 0);
        }
    }

    /**
     * Converts the bar's left margin into milliseconds as margin × totalDuration / strip width.
     * For example, a margin of 150 on a 600 px strip of 12000 ms gives 3000. It returns 0 when the
     * views or adapter are missing.
     */
    private int computeMusicFrame() {
        int duration = 0;
        if (null != musicView && stickerPhotoAdapter != null) {
            float len = photoItemWidth * stickerPhotoAdapter.getItemCount();
            float left = ((FrameLayout.LayoutParams) musicView.getLayoutParams()).leftMargin;
            float rate = totalDuration / len;
            duration = (int) (rate * left);
        }
        return duration;
    }

    /**
     * Moves the music bar by dx, clamped to the photo strip. When the finger is within 20 dp of a
     * screen edge while moving toward it, the handler's repeating scroll takes over instead;
     * otherwise a stop message ends any repeat first.
     */
    private void moveMusic(float dx, float touchX) {
        if (null == musicView
                || null == stickerPhotoAdapter
                || null == musicHandler) {
            return;
        }

        float max = photoItemWidth * stickerPhotoAdapter.getItemCount();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) musicView.getLayoutParams();
        float left = params.leftMargin;
        // Already at the left end and not moving right: nothing to do.
        if (left == 0 && dx <= 0) {
            return;
        }
        // Already at the right end and not moving left: nothing to do.
        if (left == max && dx >= 0) {
            return;
        }

        final int dragThreshold = DensityUtil.dp2px(20.0F);
        float max2 = DensityUtil.getScreenWidth();
        musicScrollView.getScrollX();
        boolean shouldScroll = false;

        // Near a screen edge the handler keeps scrolling the music.
        if (dx >= 0 && touchX >= max2 - dragThreshold) {
            // go right
            shouldScroll = true;
            // The handler repeats the forward scroll every 50 ms until a stop message arrives or
            // the bar leaves move mode.
            musicHandler.sendEmptyMessage(MainActivityHandler.MSG_SHOULD_GO_RIGHT);
        } else if (dx <= 0 && touchX <= dragThreshold) {
            shouldScroll = true;
            musicHandler.sendEmptyMessage(MainActivityHandler.MSG_SHOULD_GO_LEFT);
        }

        if (!shouldScroll) {
            musicHandler.sendEmptyMessage(MainActivityHandler.MSG_SHOULD_STOP);

            // For example, a dx of -30 at a margin of 10 gives 0, and the margin is never pushed
            // beyond the strip width.
            params.leftMargin = (int) Math.max(0, Math.min(max, left + dx));
            musicView.setLayoutParams(params);
        }
    }

    /**
     * During a drag, the tips are shown and the menu turns INVISIBLE, so it keeps its space.
     * Ending a drag also ends move mode and clears the touched flag the progress update checks.
     */
    private void setMusicDragging(boolean dragging) {
        moveTipsTv.setVisibility(dragging ? View.VISIBLE : View.GONE);
        musicMenuLayout.setVisibility(dragging ? View.INVISIBLE : View.VISIBLE);
        if (!dragging) {
            musicView.setShouldMove(false);
            musicScrollView.setTouched(false);
        }
    }

    /**
     * Editing needs music on the bar and the bar checked. Without music a hint toast is shown;
     * with an unchecked bar, the toast appears only once the one-time music tutorial has been
     * shown, since the first attempt shows that dialog instead.
     */
    private boolean checkMusicEditable() {
        if (null == musicView) {
            return false;
        }

        boolean editable = true;
        if (null == musicView.getMusicEditor()) {
            ToastHelper.showHint(R.string.slideshow_music_addfirst);
            editable = false;
        } else if (!musicView.isChecked()) {
            boolean shouldShow = showMusicEditHint();
            if (shouldShow) {
                ToastHelper.showHint(R.string.slideshow_music_choose1toedit);
            }

            editable = false;
        }

        return editable;
    }

    private void updateMusicAddLabel() {
        if (null == musicAddTv) {
            return;
        }

        if (null != musicView
                && null != musicView.getMusicEditor()) {
            // With music present, the add button shows a different string resource instead of the
            // add text.
            musicAddTv.setText(R.string.slideshow_transition_custom_);
        } else {
            musicAddTv.setText(R.string.slideshow_music_add);
        }
    }

    // Shows the music tutorial once; returns true if it was already shown.
    private boolean showMusicEditHint() {
        // The "music_edit_key" flag is separate from the "music_showed" flag used by onMusic, so
        // each path shows the dialog once on its own.
        boolean showed = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("music_edit_key", false);
        if (!showed) {
            pausePlayerIfHidden();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("music_edit_key", true).apply();
            PromoDialogs.showMusicEditDialog(this);
            return false;
        }

        return true;
    }

    /**
     * Prepares the full-screen music modification overlay. */
    private void initMusicModify() {
        // Called from the modify stub's inflate listener, so musicModifyContainer exists only
        // after the first openMusicModify.
        musicModifyContainer = (MusicModifyContainer) findViewById(R.id.music_modify_container);
        musicModifyContainer.setOnModifyListener(() -> onMusicModifyDone());
    }

    /**
     * Applies the edited music to the player's config, resizes the bar to the new length, releases
     * the container, and restores the panel and the bars that openMusicModify hid.
     */
    private void onMusicModifyDone() {
        // Reset the controls
        MusicEditor editor = musicView.getMusicEditor();
        VideoExportPresenter presenter =
                (VideoExportPresenter) videoPlayer;
        presenter.setConfig(editor);
        updateMusicViewWidth();

        musicModifyContainer.release();
        musicModifyView.setVisibility(View.GONE);
        if (musicContainerView != null) {
            musicContainerView.setVisibility(View.VISIBLE);
        }

        // show the menu bar
        menuBar.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Calls stop when the play button is GONE, then shows the modify overlay. On the first call
     * the stub inflate runs initMusicModify synchronously, which sets musicModifyContainer before
     * it is used below.
     */
    private void openMusicModify() {
        MusicEditor editor = musicView.getMusicEditor();
        // Pause the player.
        if (playButton.getVisibility() == View.GONE) {
            PlayerControls player = videoPlayer;
            player.stop();
        }
        if (musicModifyStub != null && !musicModifyInflated) {
            musicModifyView = musicModifyStub.inflate();
        } else if (musicModifyView != null) {
            musicModifyView.setVisibility(View.VISIBLE);
        }
        musicModifyContainer.setMusicEditor(editor);
        if (musicContainerView != null) {
            musicContainerView.setVisibility(View.INVISIBLE);
        }

        // Hide the title bar and menubar.
        titleBar.setVisibility(View.INVISIBLE);
        menuBar.setVisibility(View.INVISIBLE);
    }

    /**
     * An unchecked bar gets the disabled-looking icons and color, and a checked bar the normal
     * ones, so the look of the three actions follows whether the bar is checked.
     */
    private void updateMusicIcons(boolean checked) {
        if (!checked) {
            musicRemoveIv.setImageResource(R.drawable.ic_music_remove_selected);
            musicMoveIv.setImageResource(R.drawable.ic_move_pre);
            musicEditIv.setImageResource(R.drawable.ic_music_edit_selected);
            int selectedTvColor = ResourcesCompat.getColor(getResources(), R.color.music_disable_tv, getTheme());
            musicMoveTv.setTextColor(selectedTvColor);
            musicRemoveTv.setTextColor(selectedTvColor);
            musicEditTv.setTextColor(selectedTvColor);
        } else {
            musicRemoveIv.setImageResource(R.drawable.ic_music_remove);
            musicMoveIv.setImageResource(R.drawable.ic_music_move);
            musicEditIv.setImageResource(R.drawable.ic_music_edit);
            int musicTvColor = ResourcesCompat.getColor(getResources(), R.color.music_tv_color, getTheme());
            musicMoveTv.setTextColor(musicTvColor);
            musicRemoveTv.setTextColor(musicTvColor);
            musicEditTv.setTextColor(musicTvColor);
        }
    }

    /**
     * The list becomes the photo strip plus one screen width wide, and the content starts half a
     * screen in. For example, 4 photos of 150 px on a 1080 px screen give a list of 1680 px, with
     * content at a left margin of 540 and a width of 1140.
     */
    private void updateMusicScrollWidth() {
        if (null == musicPhotoList
                || null == stickerPhotoAdapter) {
            return;
        }

        int width = photoItemWidth * stickerPhotoAdapter.getItemCount();
        width += DensityUtil.getScreenWidth();

        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) musicPhotoList.getLayoutParams();
        layoutParams.width = width;
        musicPhotoList.setLayoutParams(layoutParams);

        if (null != musicContent) {
            layoutParams = (LinearLayout.LayoutParams) musicContent.getLayoutParams();
            // Set the left and width.
            layoutParams.leftMargin = ScreenUtils.getScreenWidth() / 2;
            layoutParams.width =
                    width - (DensityUtil.getScreenWidth() / 2);
            musicContent.setLayoutParams(layoutParams);
        }
    }

    /**
     * Places the rows half a screen minus one indicator from the left, and makes them the photo
     * strip plus two indicators wide. For example, 1080 px screen, 20 px indicator, 5 photos of
     * 150 px: left 520, width 790.
     */
    private void updateStickerRangeWidth() {
        if (null != stickerPhotoAdapter && null != photos) {
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) stickerRangeLayout.getLayoutParams();
            int indicatorWidth = getResources().getDimensionPixelSize(R.dimen.indicator_width);
            int margin = DensityUtil.getScreenWidth() / 2 - indicatorWidth;
            params.leftMargin = margin;
            params.width = photos.size() * photoItemWidth + (indicatorWidth * 2);
            stickerRangeLayout.setLayoutParams(params);
        }
    }

    // Pauses the player while it is playing.
    private void pausePlayerIfHidden() {
        // A GONE play button is the state taken here as playing; only then is stop called.
        if (playButton.getVisibility() == View.GONE) {
            PlayerControls player = videoPlayer;
            if (player != null) {
                player.stop();
            }
        }
    }

    // Keeps only the photos whose files exist.
    private void setPhotos(List<Photo> list) {
        // Refills the same list object in place, keeping only non-null photos with a non-empty
        // path to an existing file. An empty input or an all-missing result finishes the screen
        // with a toast; callers go on after that, so they check photos before using it.
        if (null != photos) {
            photos.clear();
        } else {
            photos = new ArrayList<>();
        }

        if (null == list || list.isEmpty()) {
            finish();
            ToastHelper.show("no file");
            return;
        }

        for (Photo photo : list) {
            if (photo != null
                    && !TextUtils.isEmpty(photo.getPath())) {
                File file = new File(photo.getPath());
                if (file.exists()) {
                    photos.add(photo);
                }
            }
        }

        if (photos.isEmpty()) {
            finish();
            ToastHelper.show("no file");
        }
    }

    /**
     * Replaces the player with a new VideoExportPresenter built from photos, the music editor,
     * selectedTransition, fitType and speedSeconds in milliseconds. The old player's getDuration
     * value is passed to seekTo on the new one. Nothing is built when photos is empty.
     */
    private void rebuildPlayer() {
        int desPosition = 0;
        if (editorController != null && videoPlayer != null) {
            desPosition = videoPlayer.getDuration();
            videoPlayer.pausePlayback();
            videoPlayer.resume();
        }

        if (null != photos && photos.size() > 0) {
            MusicView music = musicView;
            // Uses the bar's editor once the music panel exists, which is null after removal;
            // before the panel is inflated, a default editor is used.
            MusicEditor editor = music != null ? music.getMusicEditor() : MusicEditor.createDefault(this);

            // A density of 2 or less, for example 2.0, gives 480; a higher one, for example 3.0,
            // gives 720.
            int scale = DensityUtil.getDensity(this) <= 2 ? 480 : 720;
            videoPlayer = new VideoExportPresenter(this, scale, photos,
                    editor, selectedTransition, fitType, speedSeconds * 1000);
            videoPlayer.seekTo(desPosition);
            updatePhotos(photos);
            showPhotoPreview();
            // totalDuration is taken from the new player's getCurrentPosition here and refreshed
            // by onPlaybackProgress later.
            totalDuration = videoPlayer.getCurrentPosition();
            // update speed text
            updateSpeedText();
        }
    }

    /**
     * One photo shows speedSeconds and 1.5 times that. With n photos it shows speedSeconds and
     * speedSeconds × n minus half a step, for example 2 s and 5 photos give 2 and 9.0.
     * currentSpeedTv must be bound first.
     */
    private void updateSpeedText() {
        if (photos == null || photos.isEmpty()) {
            return;
        }

        if (1 == photos.size()) {
            String text =
                    getResources().getString(
                            R.string.speed_text, speedSeconds, speedSeconds * 1.5f);
            currentSpeedTv.setText(text);
        } else {
            String text =
                    getResources()
                            .getString(
                                    R.string.speed_text,
                                    speedSeconds,
                                    speedSeconds * photos.size() - speedSeconds * 0.5f);
            currentSpeedTv.setText(text);
        }
    }

    private void updateTotalText(int duration) {
        String time = TimeFormatter.formatTime(duration);
        totalText.setText(getResources().getString(R.string.total, time));
        // stickerTotalText is bound in initStickerViews; the music label is null-checked because
        // its panel may not be inflated yet.
        stickerTotalText.setText(getResources().getString(R.string.total, time));
        if (null != musicTotalText) {
            musicTotalText.setText(time);
        }
    }

    private void updateDurationText(int playbackPosition) {
        String playbackTime = TimeFormatter.formatTime(playbackPosition);
        durationText.setText(playbackTime);
        stickerDurationText.setText(playbackTime);
        // musicDurationText stays null until the music panel is inflated.
        stickerDurationText.setText(playbackTime);
        if (null != musicDurationText) {
            musicDurationText.setText(playbackTime);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the resume when the player is already playing.
        if (videoPlayer != null
                && videoPlayer.isPlaying()) {
            return;
        }

        // While the music modify overlay is open, its own preview resumes instead of the main
        // player.
        if (musicModifyView != null
                && musicModifyView.getVisibility() == View.VISIBLE) {
            musicModifyContainer.play();
            return;
        }

        // When show sticker shadow
        if (stickerShadowLayout.getVisibility() == View.VISIBLE) {
            // While the start/end menu of a trim row is open, playback stays paused.
            return;
        }

        editorController.resume(this);

        // Start
        Handler handler = new Handler();
        // The player's play call is posted 32 ms later rather than made inside onResume.
        handler.postDelayed(() -> resumePlayer(), 32);
    }

    private void resumePlayer() {
        if (videoPlayer != null) {
            videoPlayer.play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The controller is paused first, then the player and the music modify preview.
        editorController.pause();

        if (videoPlayer != null) {
            videoPlayer.pausePlayback();
        }

        if (null != musicModifyContainer) {
            musicModifyContainer.pause();
        }

        // When the screen is finishing, resources go here. onDestroy calls releasePlayer again,
        // and the null and shutdown checks make the player, executor and recorder parts skip that
        // second time.
        if (isFinishing()) {
            releasePlayer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Runs releasePlayer, then drops the ad listener so the AdManager singleton no longer
        // holds or calls it.
        releasePlayer();
        AdManager.getInstance().removeInterstitialListener(interstitialListener);

        super.onDestroy();
    }

    /**
     * Calls resume on the player and drops it, interrupts the sync loop, releases the recorder
     * view, and releases the sticker layout and the transition repository.
     */
    private void releasePlayer() {
        // Call player release.
        if (videoPlayer != null) {
            videoPlayer.resume();
            videoPlayer = null;
        }

        if (null != syncExecutor
                && !syncExecutor.isShutdown()) {
            // shutdownNow interrupts the sync loop's wait so the loop exits.
            syncExecutor.shutdownNow();
        }


        if (mockRecorderView != null) {
            mockRecorderView.release();
            mockRecorderView = null;
        }

        stickerLayout.release();
        TransitionRepository.getInstance().release();
    }

    /**
     * Opens the music picker for result code 1. The extra true argument is passed when the bar
     * already has music.
     */
    public void pickUpMusic(View v) {
        logEvent("homepage_slideshow_music_add");
        Analytics.onPickMusic();
        if (null != musicView
                && null != musicView.getMusicEditor()) {
            MusicActivity.start(this, 1, true);
        } else {
            MusicActivity.start(this, 1);
        }
    }

    /**
     * Logs an event chosen by the tapped view's id, resets the controller, and opens the photo
     * picker with the current list for result code 2.
     */
    public void pickPhoto(View v) {
        if (v.getId() == R.id.edit_add_iv) {
            logEvent("homepage_slideshow_add");
        } else if (v.getId() == R.id.music_pick_photo_iv) {
            logEvent("slideshow_music_edit_add");
        }
        Analytics.onPickPhoto();
        editorController.reset();
        PhotoActivity.start(this, 2, photos, fitType);
    }

    // Save the video file.
    public void saveVideo() {
        // Check the screen for resolution.
        int w = DensityUtil.getScreenWidth();
        // The shorter screen side picks the resolution: a low-end device or below 720 gives 480,
        // below 1080 gives 720, and otherwise a dialog lets the user choose. For example, 720×1280
        // gives 720, and 1080×2340 opens the dialog.
        int h = DensityUtil.getScreenHeight();
        int length = Math.min(w, h);
        if (TimeFormatter.isLowEndDevice(this) | length < 720) {
            logEvent("slideshow_save_auto_480p");
            openPreview(480);
        } else if (length < 1080) {
            logEvent("slideshow_save_auto_720p");
            openPreview(720);
        } else {
            // Show dialog, and wait.
            ResolutionDialog dialog = ResolutionDialog.create(this, totalDuration / 1000.0f,
                    resolution -> saveWithResolution(resolution), 12);
            // The dialog receives the duration in seconds, and its choice goes through
            // saveWithResolution.
            dialog.show();
        }
    }

    private void saveWithResolution(int length) {
        logEvent("homepage_slideshow_save_" + length + "p");
        // The dialog answer may arrive after the screen has started finishing; in that case no
        // preview is opened.
        if (!isFinishing()) {
            openPreview(length);
        }
    }

    /**
     * With an interstitial ready, only the resolution is set here, and the listener does the rest
     * of the hand-off when the ad closes or fails to open. Without one, the stickers, frame
     * source, preview source and resolution are set before PreviewProActivity starts.
     */
    private void openPreview(int length) {
        if (AdManager.getInstance().hasInterstitial("default")) {
            AdManager.getInstance()
                    .showInterstitial("default",
                            "next");
            PreviewManager.getInstance().setResolution(length);
        } else {
            if (videoPlayer != null) {
                VideoExportPresenter controller = (VideoExportPresenter) videoPlayer;
                controller.setStickers(collectStickerTimings());

                PlayerControls player = videoPlayer;
                player.setSource(frameName);
                PreviewManager.getInstance().setSource((PreviewListener) videoPlayer);
                PreviewManager.getInstance().setResolution(length);
                PreviewProActivity.start(this, "FROM_PHOTO_VIDEO");
            }
        }
    }

    // Collects the time range of every sticker, in playback time.
    private List<StickerSelection> collectStickerTimings() {
        // Returns null when there are no rows. The rows are read from last to first, and new rows
        // go in at index 0, so the oldest sticker comes first.
        if (null == stickerRangeLayout
                || stickerRangeLayout.getChildCount() == 0) {
            return null;
        }

        int total = stickerRangeLayout.getChildCount();
        List<StickerSelection> list = new ArrayList<>();
        // From the last child to the first.
        for (int i = total - 1; i >= 0; i--) {
            View child = stickerRangeLayout.getChildAt(i);
            if (child instanceof StickerTrimView) {
                StickerTrimView view = (StickerTrimView) child;
                Sticker sticker = view.getSticker();
                StickerSelection selection = new StickerSelection();
                // The range of sticker.
                float start = view.getStart();
                float end = view.getEnd();
                // The fractions become milliseconds: start 0.25 and end 0.5 on 12000 ms give a
                // layer of 3000 and a slot of 6000.
                selection.setLayer((int) (start * totalDuration));
                selection.setSlot((int) (end * totalDuration));
                selection.setSticker(sticker);
                list.add(selection);
            }
        }

        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Got with a music.
                if (resultCode == RESULT_OK) {
                    // With RESULT_OK, data is read without a null check.
                    Music music = data.getParcelableExtra("MUSIC");
                    setMusic(music);
                    // Update video config.
                    if (null != musicView) {
                        // Applies the new editor to the player's config and seeks to 0, since
                        // setMusic put the music back at the start of the strip.
                        MusicEditor editor = musicView.getMusicEditor();
                        ((VideoExportPresenter) videoPlayer).setConfig(editor);
                        videoPlayer.seekTo(0);
                    }
                }

                // Runs for any result code 1, so the label also matches after a cancel.
                updateMusicAddLabel();
                break;
            case 2:
                // Add photo from this activity.
                if (resultCode == RESULT_OK) {
                    // An OK result with an empty list drops the player the same way releasePlayer
                    // does and hides the preview. Otherwise the picked photos go on to
                    // EditPhotoActivity with the current size option.
                    ArrayList<Photo> picked = getPhotosFromIntent(data);
                    if (null == picked || picked.isEmpty()) {
                        // Has no photos.
                        if (videoPlayer != null) {
                            videoPlayer.resume();
                            videoPlayer = null;
                        }
                        hidePhotoPreview();
                    } else {
                        EditPhotoActivity.start(this, picked, fitType);
                    }
                }
                break;
            // A non-OK result returns without touching anything. An OK one reloads the photos,
            // resizes the sticker rows and, if any photos remain, takes the returned size option
            // and rebuilds the player.
            case 3:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // Set the photo data.
                List<Photo> edited = getPhotosFromIntent(data);
                setPhotos(edited);

                // Update the range of sticker.
                updateStickerRangeWidth();

                // Update video config.
                if (null != photos && photos.size() > 0) {
                    updateSpeedText();
                    fitType = data.getIntExtra("FIT_TYPE", 1);
                    rebuildPlayer();
                }
                break;
            // Reloads the edited photos, rebuilds the player and resizes both strips. A returned
            // position inside the list is parked as a seek ratio, for example position 3 of 6
            // gives 0.5, and the preview stays hidden until resumeAfterSeek applies it.
            case EditMainPhotoActivity.REQUEST_CODE:
                if (resultCode != RESULT_OK) {
                    return;
                }
                List<Photo> editedPhotos = getPhotosFromIntent(data);
                int currentPlayIndex = data.getIntExtra("position", 0);
                setPhotos(editedPhotos);
                rebuildPlayer();
                // Update the range of sticker.
                updateStickerRangeWidth();
                updateMusicScrollWidth();

                // Update video config.
                if (null != photos && photos.size() > 0) {
                    updateSpeedText();
                    // Seek this one.
                    if (null != editedPhotos
                            && currentPlayIndex > 0
                            && currentPlayIndex < editedPhotos.size()) {
                        pendingSeekRatio = currentPlayIndex / (float) editedPhotos.size();
                        mockRecorderView.setVisibility(View.GONE);
                        photoList.setVisibility(View.INVISIBLE);
                    } else {
                        // Position 0 or an out-of-range position needs no seek, so the preview is
                        // shown right away.
                        pendingSeekRatio = 0;
                        mockRecorderView.setVisibility(View.VISIBLE);
                        photoList.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 6:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // An untyped list from "photoList" is passed straight to setPhotos. The size
                // option comes back under "checkedPosition", and the ratio view is updated only
                // when it changed.
                List elems = data.getParcelableArrayListExtra("photoList");
                setPhotos(elems);
                int options = data.getIntExtra("checkedPosition", 1);
                if (fitType != options) {
                    fitType = options;
                    updateScaleIcon();
                }

                int index = data.getIntExtra("index", 0);
                // Update video config.
                if (null != photos && photos.size() > 0) {
                    updateSpeedText();
                    rebuildPlayer();

                    // Seek this one.
                    if (null != elems
                            && index > 0
                            && index < elems.size()) {
                        // For example, index 2 of 8 gives 0.25, applied after the next
                        // playback-end callback.
                        pendingSeekRatio = index / (float) elems.size();
                        mockRecorderView.setVisibility(View.GONE);
                        photoList.setVisibility(View.INVISIBLE);
                    } else {
                        pendingSeekRatio = 0;
                        mockRecorderView.setVisibility(View.VISIBLE);
                        photoList.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 7:
                if (resultCode != RESULT_OK) {
                    return;
                }

                // Only a reported change switches to the custom slot.
                boolean hasChanged = data.getBooleanExtra(
                        "transition_changed", false);
                if (!hasChanged) {
                    return;
                }

                selectTransition(0);
                if (videoPlayer != null) {
                    // selectTransition calls setRange only for positions above 0, so the custom
                    // slot's range is set here explicitly.
                    videoPlayer.setRange(0, speedSeconds * 1000);
                }
                break;
            case 8:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // Add sticker, and seek player.
                String path =
                        data.getStringExtra("photo_path");
                // Adds the chosen image as a sticker, then rebuilds the player and parks the old
                // position as a ratio. For example, 4000 ms of 16000 ms gives 0.25, using the
                // totalDuration the rebuild just set.
                PhotoSticker photoSticker = new PhotoSticker(this, path);
                stickerLayout.addSticker(photoSticker);

                float originPosition = playbackPosition;
                rebuildPlayer();
                // seek
                if (originPosition != 0) {
                    pendingSeekRatio = originPosition / totalDuration;
                    mockRecorderView.setVisibility(View.GONE);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private ArrayList<Photo> getPhotosFromIntent(Intent data) {
        // A null intent gives null; otherwise the "PHOTO" extra is cast without a check.
        return ((data == null)
                ? null
                : ((ArrayList<Photo>) data.getSerializableExtra("PHOTO")));
    }

    /**
     * Applies picked music to the bar: a new editor, checked, sized to the music length, and moved
     * back to the strip start. It does nothing before the music panel has been inflated.
     */
    private void setMusic(Music music) {
        if (null == musicView) {
            return;
        }
        musicView.setVisibility(View.VISIBLE);
        MusicEditor editor = new MusicEditor(music);
        musicView.setMusicEditor(editor);
        musicView.setChecked(true);

        updateMusicViewWidth();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) musicView.getLayoutParams();
        params.leftMargin = 0;
        musicView.setLayoutParams(params);
    }

    /**
     * The bar's pixel width is the music length in milliseconds × strip width / totalDuration,
     * capped at the strip plus half a screen plus 100 px. For example, 30000 ms of music on a 600
     * px strip of 12000 ms gives 1500, capped to 1240 on a 1080 px screen.
     */
    private void updateMusicViewWidth() {
        if (null == musicView) {
            return;
        }

        float width = photoItemWidth * photoAdapter.getItemCount();
        MusicEditor editor = musicView.getMusicEditor();
        if (null == editor) {
            return;
        }
        float duration = editor.getEnd() - editor.getStart();
        float length = duration * width / totalDuration;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) musicView.getLayoutParams();
        params.width = (int) Math.min(length, width + (DensityUtil.getScreenWidth() >> 1) + 100);
        musicView.setLayoutParams(params);
    }

    public void hidePhotoPreview() {
        photoList.setVisibility(View.GONE);
        mainRecordView.setVisibility(View.GONE);
        if (videoPlayer != null) {
            videoPlayer.pausePlayback();
        }
    }

    public void showPhotoPreview() {
        photoList.setVisibility(View.VISIBLE);
        mainRecordView.setVisibility(View.VISIBLE);
    }

    /**
     * Both strip adapters get the same list, and the player is stopped after the change.
     */
    public void updatePhotos(List<Photo> list) {
        photoAdapter.setPhotos(list);
        if (null != stickerPhotoAdapter) {
            stickerPhotoAdapter.setPhotos(list);
        }
        videoPlayer.stop();
    }

    @Override
    public MockRecorderView getRecorderView() {
        return mockRecorderView;
    }

    /**
     * Selecting the current index again does nothing. Only preset positions above 0 push a range
     * to an existing player, using speedSeconds in milliseconds.
     */
    public void selectTransition(int position) {
        if (selectedTransition == position) {
            return;
        }

        selectedTransition = position;
        transitionAdapter.setSelectedIndex(position);
        if (videoPlayer != null && position > 0) {
            videoPlayer.setRange(position, speedSeconds * 1000);
        }
    }

    @Override
    public int getPlayButtonVisibility() {
        return playButton.getVisibility();
    }

    @Override
    public void onPlayVisibilityChanged(int visibility) {
        // The player may call from another thread, so the button change is posted to the UI
        // thread.
        runOnUiThread(() -> setPlayButtonVisibility(visibility));
    }

    private void setPlayButtonVisibility(int visibility) {
        playButton.setVisibility(visibility);
        playStartButton.setVisibility(visibility);
    }

    public void showMockError(Exception ex) {
        ToastUtils.show(R.string.mock_error);
    }

    @Override
    public void onPlaybackProgress(int position, int totalDuration) {
        // Moves to the UI thread; note that the helper takes its arguments as (totalDuration,
        // position).
        runOnUiThread(() -> updatePlaybackProgress(totalDuration, position));
    }

    /**
     * A changed total resizes the music bar, re-clamps its margin, and seeks to the music start.
     * The photo list, music and sticker strips then scroll to the position, unless the user holds
     * them, and the texts and sticker locks follow.
     */
    private void updatePlaybackProgress(int totalDuration, int position) {
        if (this.totalDuration != totalDuration) {
            this.totalDuration = totalDuration;
            updateMusicViewWidth();
            // Move music.
            moveMusic(0, DensityUtil.getScreenWidth() / 2);
            if (null != videoPlayer) {
                int frame = computeMusicFrame();
                videoPlayer.seekTo(frame);
            }
        }

        if (this.playbackPosition != position) {
            this.playbackPosition = position;
        }

        // Set thumb offset
        int photoCount = photoAdapter.getItemCount();
        // For example, 4 photos of 150 px at 3000 ms of 12000 ms give an offset of 150.
        int progressToOffset =
                (int) (photoCount * photoItemWidth * position / (float) totalDuration);
        // RecyclerView does not support absolute scrollTo, so the list moves by the difference
        // from scrollOffset, which onScrolled keeps in step.
        int deta = progressToOffset - scrollOffset;
        // A user drag is left alone; the drag listener seeks the player instead.
        if (photoList.getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
            photoList.scrollBy(deta, 0);
        }
        if (null != musicScrollView
                && !musicScrollView.isTouched()) {
            musicScrollView.scrollTo(progressToOffset, 0);
        }
        if (stickerScrollView != null
                && !stickerScrollView.isTouched()) {
            // The sticker strip is scrolled only when its offset actually differs.
            if (stickerScrollView.getScrollX() != progressToOffset) {
                stickerScrollView.scrollTo(progressToOffset, 0);
            }
        }
        // Duration mills
        updateTotalText(totalDuration);
        updateDurationText(position);
        // The same fraction decides which stickers are unlocked at this moment.
        float currentTs = position / (float) totalDuration;
        highlightStickers(currentTs);
    }

    @Override
    public void onPlaybackReset() {
        runOnUiThread(() -> resetPlayback());
    }

    /**
     * Jumps the photo list to item 0, sends 0 to the player and zeroes the counters. scrollOffset
     * is reset by hand to match the jump.
     */
    private void resetPlayback() {
        RecyclerView.LayoutManager layoutManager = photoList.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, 0);
        }
        if (videoPlayer != null) {
            videoPlayer.setSpeed(0f);
        }
        updateDurationText(0);
        playbackPosition = 0;
        scrollOffset = 0;
    }

    @Override
    public void onPlaybackEnd() {
        runOnUiThread(() -> onPlaybackEnded());
    }

    /**
     * Hides the progress bar and both play buttons and locks stickers as at time 0. A parked seek
     * ratio is applied one frame later.
     */
    private void onPlaybackEnded() {
        progressBar.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        playStartButton.setVisibility(View.GONE);

        highlightStickers(0);

        if (pendingSeekRatio != 0) {
            musicTv.postDelayed(() -> resumeAfterSeek(), 16);
        }
    }

    /**
     * The ratio is copied and cleared before the player calls, so a later end callback does not
     * apply it again. It then reveals the preview views hidden while the seek was pending.
     */
    private void resumeAfterSeek() {
        if (!isFinishing()) {
            float ratio = pendingSeekRatio;
            pendingSeekRatio = 0;
            videoPlayer.setSpeed(ratio);
            videoPlayer.stop();

            photoList.setVisibility(View.VISIBLE);
            mockRecorderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlocks each sticker whose row range contains ts, with both ends included, and locks the
     * rest. For example, a range of 0.2 to 0.5 is unlocked at ts 0.5. The layout is then redrawn.
     */
    private void highlightStickers(float ts) {
        if (null != stickerTrimViews
                && !stickerTrimViews.isEmpty()) {
            for (Map.Entry<Sticker, StickerTrimView> stickerViewEntry :
                    stickerTrimViews.entrySet()) {
                Sticker sticker = stickerViewEntry.getKey();
                StickerTrimView view = stickerViewEntry.getValue();
                if (null == sticker || null == view) {
                    continue;
                }

                float start = view.getStart();
                float end = view.getEnd();

                // To check if the ts is in this range.
                if (ts >= start && ts <= end) {
                    sticker.setLocked(false);
                } else {
                    sticker.setLocked(true);
                }
            }

            stickerLayout.postInvalidate();
        }
    }

    public void onTransition(View view) {
        logEvent("homepage_slideshow_transition");
        // switchTab first collapses the sticker/text menu if it is expanded.
        switchTab(0);
        stickerTutorialIv.setVisibility(View.GONE);
    }

    public void onFrame(View view) {
        logEvent("homepage_slideshow_frame");
        switchTab(2);
        stickerTutorialIv.setVisibility(View.GONE);
    }

    public void onMusic(View view) {
        logEvent("homepage_slideshow_music");
        logEvent("slideshow_music_edit_visit");
        switchTab(1);
        // The music tutorial dialog appears once per install, tracked by "music_showed".
        boolean showed = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("music_showed", false);
        if (!showed) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("music_showed", true).apply();
            PromoDialogs.showMusicEditDialog(this);
        }

        stickerTutorialIv.setVisibility(View.VISIBLE);
    }

    public void onSticker(View view) {
        logEvent("homepage_slideshow_sticker");
        // Sticker and text go straight to showTab and keep the toggle visible, since the
        // expandable menu belongs to them.
        toggleIv.setVisibility(View.VISIBLE);
        showTab(3);
        // The first sticker visit reveals the category menu, loads recent stickers and selects the
        // emoji category by a simulated click.
        if (firstStickerVisit) {
            firstStickerVisit = false;
            stickerMenuView.setVisibility(View.VISIBLE);
            loadRecentStickers();
            findViewById(R.id.button_item_emoji).performClick();
        }
        stickerTutorialIv.setVisibility(View.VISIBLE);
    }

    public void onText(View view) {
        logEvent("homepage_slideshow_text");
        toggleIv.setVisibility(View.VISIBLE);
        showTab(4);
        stickerTutorialIv.setVisibility(View.VISIBLE);
    }

    public void onSpeed(View view) {
        logEvent("homepage_slideshow_speed");
        switchTab(5);
        stickerTutorialIv.setVisibility(View.GONE);
    }

    /**
     * The first tap stores "canvas_clicked" and hides the hint. With photos, the current photo
     * index is playbackPosition / totalDuration × count, clamped to the list; for example, 11999
     * of 12000 ms with 4 photos gives 3. EditSizeActivity then opens with true as the last
     * argument.
     */
    public void onCanvas(View view) {
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("canvas_clicked", false)) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .edit()
                    .putBoolean("canvas_clicked", true)
                    .apply();
            canvasTips.setVisibility(View.GONE);
        }
        if (photos != null && photos.size() > 0) {
            logEvent("homepage_slideshow_canvas");
            float currentPhotoIndex = playbackPosition / (float) totalDuration
                    * photoAdapter.getItemCount();
            int frame =
                    Math.max(
                            0,
                            Math.min(
                                    photoAdapter.getItemCount() - 1,
                                    (int) currentPhotoIndex));
            EditSizeActivity.start(
                    this,
                    fitType,
                    (ArrayList<Photo>) photoAdapter.getPhotos(),
                    frame,
                    true);
        } else {
            ToastHelper.show(R.string.add_speed_tip);
        }
    }

    /**
     * Same flow as onCanvas with the "bg_clicked" flag, except that EditSizeActivity receives
     * false as the last argument.
     */
    public void onBackground(View view) {
        logEvent("homepage_slideshow_edit_background");

        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("bg_clicked", false)) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .edit()
                    .putBoolean("bg_clicked", true)
                    .apply();
            bgTips.setVisibility(View.GONE);
        }

        if (photos != null && photos.size() > 0) {
            float currentPhotoIndex = playbackPosition / (float) totalDuration
                    * photoAdapter.getItemCount();
            int frame =
                    Math.max(
                            0,
                            Math.min(
                                    photoAdapter.getItemCount() - 1,
                                    (int) currentPhotoIndex));
            EditSizeActivity.start(
                    this,
                    fitType,
                    (ArrayList<Photo>) photoAdapter.getPhotos(),
                    frame,
                    false);
        } else {
            ToastHelper.show(R.string.add_speed_tip);
        }
    }

    /**
     * Leaving the sticker or text tab collapses the menu to the down height first. When it needs
     * animating, the toggle fades over 300 ms and the new tab is shown after the fade ends;
     * otherwise the toggle is reset and the tab is shown at once.
     */
    private void switchTab(int displayIndex) {
        if (currentTab == 4 || currentTab == 3) {
            // Get the height for down
            int downHeight = getResources().getDimensionPixelSize(R.dimen.toggle_down_height);
            if (HeightAnimator.shouldAnimate(menuControlLayout, downHeight)) {
                // animate to down
                HeightAnimator.animate(menuControlLayout, downHeight);
                toggleIv
                        .animate()
                        .alpha(0)
                        .setDuration(300)
                        .setListener(
                                new SimpleAnimatorListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        toggleIv.setVisibility(View.GONE);
                                        toggleIv.setImageResource(R.drawable.ic_toggle_up);
                                        toggleIv.setAlpha(1f);
                                        showTab(displayIndex);
                                    }
                                })
                        .start();
            } else {
                toggleIv.setVisibility(View.GONE);
                toggleIv.setImageResource(R.drawable.ic_toggle_up);
                showTab(displayIndex);
            }
        } else {
            showTab(displayIndex);
        }
    }

    // change the icon and show the related containers
    private void showTab(int displayIndex) {
        // Without photos no tab can open. Asking for the current tab does nothing. Otherwise each
        // tab's label, icon and container follow displayIndex, the music panel is inflated on its
        // first visit, and the text tab opens the text dialog when no text sticker exists yet.
        if (photos == null || photos.isEmpty()) {
            ToastHelper.show(R.string.add_speed_tip);
            return;
        }

        if (currentTab == displayIndex) {
            return;
        }
        currentTab = displayIndex;
        // Transitions
        transitionTv.setVisibility(displayIndex == 0 ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the transition area's space in the layout.
        transitionContainer.setVisibility(displayIndex == 0 ? View.VISIBLE : View.INVISIBLE);
        transitionIcon.setImageResource(
                displayIndex == 0
                        ? R.mipmap.photo_video_transition_selected
                        : R.mipmap.photo_video_transition_normal);

        // Music
        if (displayIndex == 1) {
            // Prepare for the music view.
            if (null != musicContainerStub && !musicInflated) {
                // Show the view and bind the music views.
                musicContainerView = musicContainerStub.inflate();
                // bindMusicViews needs musicContainerView, so it runs right after the inflate
                // returns.
                bindMusicViews();
            } else if (null != musicContainerView) {
                musicContainerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != musicContainerView) {
                musicContainerView.setVisibility(View.GONE);
            }
        }
        musicTv.setVisibility(displayIndex == 1 ? View.VISIBLE : View.GONE);
        musicIcon.setImageResource(
                displayIndex == 1
                        ? R.mipmap.photo_video_music_selected
                        : R.mipmap.photo_video_music_normal);

        // Frames
        frameTv.setVisibility(displayIndex == 2 ? View.VISIBLE : View.GONE);
        frameIcon.setImageResource(
                displayIndex == 2
                        ? R.mipmap.photo_video_frame_selected
                        : R.mipmap.photo_video_frame_normal);
        frameContainer.setVisibility(displayIndex == 2 ? View.VISIBLE : View.GONE);

        // Stickers
        stickerTv.setVisibility(displayIndex == 3 ? View.VISIBLE : View.GONE);
        stickerIcon.setImageResource(
                displayIndex == 3
                        ? R.mipmap.photo_video_emoji_selected
                        : R.mipmap.photo_video_emoji_normal);
        // Text
        textTv.setVisibility(displayIndex == 4 ? View.VISIBLE : View.GONE);
        textIcon.setImageResource(
                displayIndex == 4
                        ? R.mipmap.photo_video_text_selected
                        : R.mipmap.photo_video_text_normal);

        // Speed
        speedTv.setVisibility(displayIndex == 5 ? View.VISIBLE : View.GONE);
        speedIcon.setImageResource(
                displayIndex == 5
                        ? R.mipmap.photo_video_speed_selected
                        : R.mipmap.photo_video_speed_normal);
        speedContainer.setVisibility(displayIndex == 5 ? View.VISIBLE : View.GONE);

        // Update it.
        updateStickerPanel();

        if (currentTab == 4) {
            // Open the text dialog if there is no text sticker yet.
            boolean hasText = false;
            List<Sticker> list = stickerLayout.getStickersList();
            if (list != null && !list.isEmpty()) {
                for (Sticker sticker : list) {
                    if (sticker instanceof TextSticker) {
                        hasText = true;
                        break;
                    }
                }
            }
            if (!hasText) {
                onTextAdd(null);
            }
        }
    }

    /**
     * On the sticker tab, the picker grid shows until a BitmapSticker exists, and then the edit
     * controls replace it. The text tab shows the controls and refreshes their icons. Other tabs
     * hide both.
     */
    private void updateStickerPanel() {
        // Show / hide the panel.
        if (currentTab == 3) {
            List<Sticker> list = stickerLayout.getStickersList();
            boolean hasBitmapSticker = false;
            if (null != list && !list.isEmpty()) {
                for (Sticker sticker : list) {
                    if (sticker instanceof BitmapSticker) {
                        hasBitmapSticker = true;
                        break;
                    }
                }
            }
            if (hasBitmapSticker) {
                logEvent("homepage_slideshow_stickerntext_visit");
                stickerContainer.setVisibility(View.GONE);
                stickerControlLayout.setVisibility(View.VISIBLE);
            } else {
                logEvent("homepage_slideshow_stickerselect_visit");
                stickerContainer.setVisibility(View.VISIBLE);
                stickerControlLayout.setVisibility(View.GONE);
            }
        } else if (currentTab == 4) {
            stickerContainer.setVisibility(View.GONE);
            stickerControlLayout.setVisibility(View.VISIBLE);
            refreshStickerButtons();
        } else {
            stickerControlLayout.setVisibility(View.GONE);
            stickerContainer.setVisibility(View.GONE);
        }
    }

    private void initFrameViews() {
        frameMainView = (MainRelativeLayout) findViewById(R.id.frame_main_view);
        frameImage = (ImageView) findViewById(R.id.frame);
        frameContainer = (RelativeLayout) findViewById(R.id.frame_container);
        RecyclerView frameList = (RecyclerView) findViewById(R.id.frame_list);
        frameIcon = (ImageView) findViewById(R.id.frame_icon);

        // init the adapter
        frameAdapter = new FrameAdapter(this);
        frameAdapter.setOnItemClickListener(this::onFrameSelected);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        frameList.setLayoutManager(layoutManager);
        frameList.setAdapter(frameAdapter);
        frameImage.setImageBitmap(null);
        // An empty frame name means that no frame is sent to the player.
        frameName = "";
    }

    private void onFrameSelected(int index) {
        frameAdapter.setSelected(index);

        // Index 0 is the "no frame" item; it clears the image and the name.
        if (index == 0) {
            logEvent("homepage_slideshow_frame_none");
            frameImage.setImageBitmap(null);
            frameName = "";
        } else {
            logEvent("homepage_slideshow_frame_all");
            loadFrameImage(index);
        }
    }

    /**
     * Decodes the frame from assets into the overlay. On an exception the error is reported and
     * both the previous image and frameName stay as they were, because the name is set only after
     * a successful decode.
     */
    private void loadFrameImage(int index) {
        FrameItem item = frameAdapter.getItem(index);
        try (InputStream in = getAssets().open(item.getPath())) {
            Bitmap bitmap =
                    BitmapFactory.decodeStream(in);
            frameImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return;
        }

        frameName = item.getPath();
    }


    /**
     * Frame view and sticker layout get the same ratio so the overlays keep the preview's shape.
     */
    private void updateScaleIcon() {
        float scale = SizeOptionsView.SizeOptionsHelper.getRatio(fitType);
        frameMainView.setRatio(scale);
        stickerLayout.setRatio(scale);
    }

    /**
     * Configures sticker toolbar, grid, time strip and click handlers.
     */
    private void initStickerViews() {
        stickerIcon = (ImageView) findViewById(R.id.sticker_icon);
        stickerContainer = (RelativeLayout) findViewById(R.id.sticker_container);
        stickerLayout = (StickerLayout) findViewById(R.id.sticker_layout);
        // This activity receives the layout's add/remove/change callbacks and its click and
        // double-click events.
        stickerLayout.setOnStickerListener(this);
        stickerLayout.setOnStickerClickListener(this);
        stickerLayout.setOnStickerDoubleClickListener(this);
        stickerTutorialIv = (ImageView) findViewById(R.id.sticker_tutorial_iv);
        stickerTutorialIv.setOnClickListener(v -> onStickerTutorialClick(v));

        // The layout.
        stickerMenuView = findViewById(R.id.editor_main_menu_view);
        stickerMenu = (ViewGroup) findViewById(R.id.editor_main_menu);
        stickerGridView = (GridView) findViewById(R.id.editor_sticker_grid_view);

        toggleIv = (ImageView) findViewById(R.id.toggle_iv);
        menuControlLayout = (LinearLayout) findViewById(R.id.menu_control_layout);
        toggleIv.setOnClickListener(v -> onToggleClick(v));
        // The toggle stays hidden until the sticker or text tab is shown.
        toggleIv.setVisibility(View.GONE);

        stickerControlLayout = (RelativeLayout) findViewById(R.id.sticker_control_layout);
        stickerControlLayout.setVisibility(View.GONE);
        stickerEditIv = (ImageView) findViewById(R.id.sticker_edit_iv);
        stickerRemoveIv = (ImageView) findViewById(R.id.sticker_remove_iv);
        // Time duration
        stickerDurationText = (TextView) findViewById(R.id.sticker_duration_text);
        stickerTotalText = (TextView) findViewById(R.id.sticker_total_text);
        findViewById(R.id.image_sticker_iv).setOnClickListener(v -> onAddStickerClick(v));
        findViewById(R.id.text_sticker_iv).setOnClickListener(v -> onAddTextClick(v));
        stickerEditIv.setOnClickListener(v -> onStickerEditClick(v));
        stickerRemoveIv.setOnClickListener(v -> onStickerRemoveClick(v));

        // The photo strip which is used for adjust position of sticker.
        stickerRangeLayout =
                (LinearLayout) findViewById(R.id.sticker_range_layout);
        // The photo list.
        RecyclerView photoListView = (RecyclerView) findViewById(R.id.sticker_photo_list);
        stickerScrollView =
                (BehaviorScrollView) findViewById(R.id.sticker_scroll_view);
        photoListView.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photoListView.addItemDecoration(new PhotoItemDecoration());
        // Use a strip adapter for sticker photo list.
        stickerPhotoAdapter = new PhotoStripAdapter(this);
        // Photos are still empty here because initTimeline runs later in onCreate; updatePhotos
        // fills this adapter then.
        stickerPhotoAdapter.setPhotos(photoAdapter.getPhotos());
        photoListView.setAdapter(stickerPhotoAdapter);

        stickerScrollView.setScrollListener(photoScrollListener);

        // Update them.
        stickerRangeLayout.postDelayed(() -> updateStickerRangeWidth(), 16);

        // A tap on the sticker frame background clears the focus.
        findViewById(R.id.sticker_frame_layout).setOnClickListener(v -> onStickerDeselectClick(v));

        stickerShadowLayout = (LinearLayout) findViewById(R.id.sticker_shadow_layout);
        stickerShadowLayout.setVisibility(View.GONE);
        // A tap on the dim overlay closes the start/end menu without changing anything.
        stickerShadowLayout.setOnClickListener(v -> hideStickerShadow(v));
        stickerVideoStartView = findViewById(R.id.sticker_video_start);
        stickerClipStartView = findViewById(R.id.sticker_clip_start);
        stickerVideoEndView = findViewById(R.id.sticker_video_end);
        stickerClipEndView = findViewById(R.id.sticker_clip_end);
        stickerVideoStartView.setOnClickListener(v -> onVideoStartClick(v));
        stickerClipStartView.setOnClickListener(v -> onClipStartClick(v));
        stickerVideoEndView.setOnClickListener(v -> onVideoEndClick(v));
        stickerClipEndView.setOnClickListener(v -> onClipEndClick(v));
    }

    private void onStickerTutorialClick(View v) {
        // The music tab shows the music dialog; the sticker and text tabs show the sticker
        // tutorial.
        if (currentTab == 1) {
            // Show the music menu tips.
            PromoDialogs.showMusicEditDialog(this);
        } else if (currentTab == 3 || currentTab == 4) {
            PromoDialogs.showTutorialDialog(this);
        }
    }

    private void onToggleClick(View v) {
        toggleStickerMenu();
    }

    /**
     * Switches the sticker/text labels and icons by hand rather than through showTab, hides the
     * edit controls and shows the picker grid, with the same first-visit setup as onSticker.
     */
    private void onAddStickerClick(View v) {
        logEvent("homepage_slideshow_addsticker");
        if (currentTab != 3) {
            currentTab = 3;
            stickerTv.setVisibility(View.VISIBLE);
            stickerIcon.setImageResource(R.mipmap.photo_video_emoji_selected);
            textTv.setVisibility(View.GONE);
            textIcon.setImageResource(R.mipmap.photo_video_text_normal);
        }
        stickerControlLayout.setVisibility(View.GONE);

        if (firstStickerVisit) {
            firstStickerVisit = false;
            stickerMenuView.setVisibility(View.VISIBLE);
            loadRecentStickers();
            // Call click.
            findViewById(R.id.button_item_emoji).performClick();
        }
        stickerContainer.setVisibility(View.VISIBLE);
    }

    private void onAddTextClick(View v) {
        logEvent("homepage_slideshow_addtext");
        onTextAdd(v);
    }

    /**
     * With a focused sticker, this acts like a double-click. Without one, the tutorial dialog
     * appears once if a text sticker exists, tracked by "sticker_showed", which starts true and is
     * written false; otherwise a hint matching whether text exists is shown.
     */
    private void onStickerEditClick(View v) {
        logEvent("homepage_slideshow_stickerntext_edit");
        Sticker sticker = stickerLayout.getFocusSticker();
        if (null == sticker) {
            boolean isText = stickerLayout.hasTextSticker();
            boolean showed = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getBoolean("sticker_showed", true);
            if (isText && showed) {
                // show sticker tutorial.
                PromoDialogs.showTutorialDialog(this);
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("sticker_showed", false).apply();
            } else {
                ToastHelper.showHint(
                        isText ? R.string.slideshow_material_selecttext : R.string.slideshow_material_addtext);
            }
        } else {
            onStickerDoubleClick(sticker);
        }
    }

    /**
     * Removes the focused sticker. Without a focus, the tutorial shows once when stickers exist,
     * using the same "sticker_showed" flag; otherwise a hint matching whether the layout is empty
     * is shown.
     */
    private void onStickerRemoveClick(View v) {
        logEvent("homepage_slideshow_stickerntext_remove");
        Sticker sticker = stickerLayout.getFocusSticker();
        if (null == sticker) {
            boolean isEmpty = stickerLayout.isEmpty();
            boolean showed = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getBoolean("sticker_showed", true);
            if (!isEmpty && showed) {
                PromoDialogs.showTutorialDialog(this);
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .edit()
                        .putBoolean("sticker_showed", false)
                        .apply();
            } else {
                ToastHelper.showHint(
                        isEmpty ? R.string.slideshow_material_add : R.string.slideshow_material_select);
            }
        } else {
            // Remove the selected one.
            stickerLayout.removeSticker(sticker);
        }
    }

    private void onStickerDeselectClick(View v) {
        stickerLayout.setFocusSticker(null);
        refreshStickerButtons();
    }

    private void hideStickerShadow(View v) {
        stickerShadowLayout.setVisibility(View.GONE);
    }

    private void onVideoStartClick(View v) {
        logEvent("homepage_slideshow_bar_videostart");
        stickerShadowLayout.setVisibility(View.GONE);
        resetStickerStart();
    }

    private void onClipStartClick(View v) {
        logEvent("homepage_slideshow_bar_clipstart");
        stickerShadowLayout.setVisibility(View.GONE);
        snapStickerStart();
    }

    private void onVideoEndClick(View v) {
        logEvent("homepage_slideshow_bar_videoend");
        stickerShadowLayout.setVisibility(View.GONE);
        resetStickerEnd();
    }

    private void onClipEndClick(View v) {
        logEvent("homepage_slideshow_bar_clipend");
        stickerShadowLayout.setVisibility(View.GONE);
        snapStickerEnd();
    }

    /**
     * Exactly the down height expands the menu to the up height; any other height, including one
     * mid-animation, collapses it to the down height.
     */
    private void toggleStickerMenu() {
        int currentHeight = menuControlLayout.getLayoutParams().height;
        int downHeight = getResources().getDimensionPixelSize(R.dimen.toggle_down_height);
        int upHeight = getResources().getDimensionPixelSize(R.dimen.toggle_up_height);
        if (currentHeight == downHeight) {
            // animate to up
            logEvent("homepage_slideshow_stickerntext_up");
            HeightAnimator.animate(menuControlLayout, upHeight);
            toggleIv.setImageResource(R.drawable.ic_toggle_down);
        } else {
            logEvent("homepage_slideshow_stickerntext_down");
            HeightAnimator.animate(menuControlLayout, downHeight);
            toggleIv.setImageResource(R.drawable.ic_toggle_up);
        }
    }

    /**
     * Reads the count and then each indexed path; a missing key adds a null entry.
     */
    public void loadRecentStickers() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        recentStickers.clear();
        int len = pref.getInt("sticker_size", 0);
        for (int i = 0; i < len; i++) {
            recentStickers.add(
                    pref.getString(
                            "recentSticker"
                                    + i, null));
        }
    }

    /**
     * Writes the count and each path in one editor. Keys past the new count are left in place, and
     * loadRecentStickers reads only up to "sticker_size".
     */
    public void saveRecentStickers() {
        SharedPreferences.Editor pref =
                PreferenceManager.getDefaultSharedPreferences(this).edit();
        pref.putInt("sticker_size", recentStickers.size());
        for (int i = 0; i < recentStickers.size(); i++) {
            pref.remove("recentSticker" + i);
            pref.putString(
                    "recentSticker"
                            + i, recentStickers.get(i));
        }

        pref.apply();
    }

    /**
     * The button's tag is a number string. A positive tag selects that category and fills the
     * grid; 0 opens the photo sticker picker for result code 8 and does not update
     * selectedMenuButton. A repeat click on the selected category is ignored.
     */
    public void onMainMenuItemClicked(View view) {
        if (selectedMenuButton != null
                && selectedMenuButton.getTag().equals(view.getTag())) {
            return;
        }

        int index = Integer.valueOf((String) view.getTag());
        if (index > 0) {
            // It is a sticker category, show its adapter.
            for (int i = 0; i < stickerMenu.getChildCount(); i++) {
                stickerMenu.getChildAt(i).setSelected(false);
            }

            // Set the selected one it was.
            selectedMenuButton = (ImageButton) view;
            selectedMenuButton.setSelected(true);

            // Tag "1" maps to category 0, which the grid source serves from recentStickers.
            final int currentIndex = index - 1;

            StickerAdapter adapter =
                    new StickerAdapter(
                            this,
                            currentIndex,
                            new StickerAdapter.StickerSource() {
                                @Override
                                public int getTotalCount() {
                                    // The total handed to the adapter is the recent list's size.
                                    return recentStickers.size();
                                }

                                @Override
                                public int getCountAt(int index) {
                                    return stickerCounts[index];
                                }

                                @Override
                                public String getAssetName(int index) {
                                    // Names for the recent category come straight from the
                                    // most-recent list.
                                    return recentStickers.get(index);
                                }
                            });

            // Init the grid view here.
            stickerGridView.setAdapter(adapter);
            stickerGridView.setOnItemClickListener(
                    (parent, itemView, position, id) -> onStickerGridItemClicked(currentIndex,
                            parent, itemView, position, id));
        } else {
            // Pick a photo as sticker.
            logEvent("slideshow_sticker_addphoto");
            Intent intent = new Intent(this, PhotoStickerActivity.class);
            startActivityForResult(intent, 8);
        }
    }

    /**
     * Category 0 takes the path from the recent list. Other categories build it, for example index
     * 2 at position 4 gives "images/sticker/s2/s2_5.png". The path then moves to the front of the
     * recent list, with the oldest entry dropped once there are 20, and the list is saved.
     */
    private void onStickerGridItemClicked(final int index, AdapterView<?> parent,
                                         View view, int position, long id) {
        logEvent("homepage_slideshow_sticker_all");
        String path;
        if (index == 0) {
            path = recentStickers.get(position);
        } else {
            path = "images/sticker/s" + index + "/s" + index + "_" + (position + 1) + ".png";
        }
        // Create and select this sticker.
        BitmapSticker sticker = new BitmapSticker(this, path);
        stickerLayout.addSticker(sticker);

        if (recentStickers.contains(path)) {
            recentStickers.remove(path);
            recentStickers.add(0, path);
        } else {
            if (recentStickers.size() >= 20) {
                recentStickers.remove(recentStickers.size() - 1);
            }
            recentStickers.add(0, path);
        }
        saveRecentStickers();
    }

    private void restartPlayback() {
        if (videoPlayer != null) {
            // The player's pausePlayback and then play are called for a restart from the restart
            // button.
            videoPlayer.pausePlayback();
            videoPlayer.play();
        }
    }

    /**
     * Stops a playing preview, hides the title bar while the dialog is open, and restores it on
     * dismiss. Touching outside does not close the dialog.
     */
    public void onTextAdd(View view) {
        logEvent("homepage_slideshow_text_add");
        logEvent("homepage_slideshow_text_edit_visit");

        // Pause the player.
        pausePlayerIfHidden();
        TextStickerDialog dialog = new TextStickerDialog(MainActivity.this);
        dialog.setOkListener(style -> onTextStickerCreated(dialog, style));
        titleBar.setVisibility(View.GONE);
        dialog.setOwnerActivity(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener((di) -> showTitleBarOnDismiss(di));
        dialog.show();
    }

    private void onTextStickerCreated(TextStickerDialog dialog, TextStyle style) {
        // The style is copied, and empty text adds no sticker; the dialog closes either way.
        TextStyle textStyle = new TextStyle(style);
        if (!TextUtils.isEmpty(textStyle.getText())) {
            TextSticker textSticker = new TextSticker(this, textStyle);
            stickerLayout.addSticker(textSticker);
        }

        dialog.dismiss();
    }

    private void showTitleBarOnDismiss(DialogInterface dialog) {
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Dragging updates speedSeconds and the label live. On release, the player is rebuilt only if
     * the value changed, with the old position parked as a ratio; for example, 6000 ms of 12000 ms
     * gives 0.5.
     */
    private void initSpeedSeekBar() {
        currentSpeedTv = (TextView) findViewById(R.id.current_speed);
        updateSpeedText();
        DiscreteSeekBar discreteSeekBar =
                (DiscreteSeekBar) findViewById(R.id.speed_seek_bar);
        discreteSeekBar.setOnProgressChangeListener(
                new DiscreteSeekBar.OnProgressChangeListener() {
                    // Value at touch start, used to skip the rebuild when the drag ends on the
                    // same value.
                    int oldProgress;

                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        speedSeconds = value;
                        updateSpeedText();
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                        oldProgress = speedSeconds;
                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                        if (speedSeconds != oldProgress) {
                            logEvent("homepage_slideshow_speed_adjust");
                            // update the video config
                            if (playButton.getVisibility() != View.GONE && videoPlayer != null) {
                                videoPlayer.stop();
                            }
                            pendingSeekRatio = playbackPosition / (float) totalDuration;
                            rebuildPlayer();
                        }
                    }
                });
    }

    /**
     * Same loading as initTimeline for a new launch intent, followed by resizing the music and
     * sticker strips to the new photo count.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            setPhotos(getPhotosFromIntent(intent));
            fitType = intent.getIntExtra("FIT_TYPE", 1);
            updateScaleIcon();
            rebuildPlayer();
            updateMusicScrollWidth();
            updateStickerRangeWidth();
        }
    }

    /**
     * Back closes the innermost state first: the music modify overlay, then the start/end menu,
     * then music move mode. Only then is the open panel logged and the fit type and photos saved
     * to the session before leaving.
     */
    @Override
    public void onBackPressed() {
        if (musicModifyView != null
                && musicModifyView.getVisibility() == View.VISIBLE) {
            musicModifyContainer.cancel();
            return;
        }

        if (stickerShadowLayout.getVisibility() != View.GONE) {
            stickerShadowLayout.setVisibility(View.GONE);
            return;
        }

        // first check if we should reset the move mode.
        if (null != moveTipsTv
                && moveTipsTv.getVisibility() == View.VISIBLE) {
            setMusicDragging(false);
            return;
        }

        if (stickerControlLayout.getVisibility() == View.VISIBLE) {
            logEvent("slideshow_stickerntext_return");
        } else if (stickerContainer.getVisibility() == View.VISIBLE) {
            logEvent("slideshow_stickerselect_return");
        } else {
            logEvent("slideshow_edit_return");
        }

        SlideshowSession.getInstance().setFitType(fitType);
        // The adapter's list is saved, so the photos the strip shows are what the session keeps.
        List<Photo> photos = photoAdapter.getPhotos();
        SlideshowSession.getInstance().setPhotos(photos);
        super.onBackPressed();
    }

    @Override
    public void onStickerClick(Sticker sticker) {
        if (sticker == null) {
            return;
        }

        // Tapping the focused sticker again clears the focus.
        if (sticker.isSelected()) {
            // Tapping the focused sticker again clears the focus.
            stickerLayout.setFocusSticker(null);
        } else {
            stickerLayout.setFocusSticker(sticker);
        }
        refreshStickerButtons();
    }

    @Override
    public void onStickerDoubleClick(Sticker sticker) {
        if (sticker == null) {
            return;
        }
        // A double-click always focuses the sticker first. Image stickers only get a hint, while
        // text stickers open the dialog with their current style.
        stickerLayout.setFocusSticker(sticker);
        refreshStickerButtons();

        if (sticker instanceof BitmapSticker) {
            ToastHelper.showHint(R.string.slideshow_material_noeditforsticker);
        } else if (sticker instanceof TextSticker) {
            final TextSticker textSticker = (TextSticker) sticker;
            // Pause the player
            pausePlayerIfHidden();
            final TextStickerDialog dialog =
                    new TextStickerDialog(MainActivity.this, textSticker.getStyle());

            dialog.setOkListener(
                    style -> onTextStickerEdited(dialog, textSticker, style));
            dialog.setOnDismissListener((di) -> showTitleBarAfterEdit(di));
            titleBar.setVisibility(View.GONE);
            dialog.show();
        }
    }

    private void onTextStickerEdited(TextStickerDialog dialog, TextSticker textSticker, TextStyle style) {
        dialog.dismiss();

        // Empty text removes the sticker. Otherwise the copied style replaces the old one, and
        // both the layout and the sticker's trim row are redrawn.
        if (TextUtils.isEmpty(style.getText())) {
            // An empty text removes the sticker.
            stickerLayout.removeSticker(textSticker);
        } else {
            TextStyle textStyle = new TextStyle(style);
            textSticker.setStyle(textStyle);
            stickerLayout.postInvalidate();
            StickerTrimView trimView = stickerTrimViews.get(textSticker);
            if (null != trimView) {
                trimView.postInvalidate();
            }
        }
    }

    private void showTitleBarAfterEdit(DialogInterface dialog) {
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors each sticker's selection onto its trim row and sets the edit/remove icons by the
     * focused sticker's type: none disables both, an image enables only remove, and text enables
     * both. A sticker of another type leaves the icons as they were.
     */
    private void refreshStickerButtons() {
        if (stickerTrimViews == null || stickerTrimViews.isEmpty()) {
            stickerEditIv.setImageResource(R.drawable.ic_sticker_edit_disable);
            stickerRemoveIv.setImageResource(R.drawable.ic_sticker_remove_disable);
            return;
        }

        Set<Map.Entry<Sticker, StickerTrimView>> set = stickerTrimViews.entrySet();
        Sticker focused = null;
        for (Map.Entry<Sticker, StickerTrimView> stickerStickerTrimViewEntry : set) {
            StickerTrimView trimView = stickerStickerTrimViewEntry.getValue();
            Sticker sticker = stickerStickerTrimViewEntry.getKey();
            if (trimView == null || sticker == null) {
                continue;
            }
            if (sticker.isSelected()) {
                focused = sticker;
            }

            boolean selected = sticker.isSelected();
            trimView.setSelected(selected);
        }

        // Update the images.
        if (null == focused) {
            stickerEditIv.setImageResource(R.drawable.ic_sticker_edit_disable);
            stickerRemoveIv.setImageResource(R.drawable.ic_sticker_remove_disable);
        } else if (focused instanceof BitmapSticker) {
            stickerEditIv.setImageResource(R.drawable.ic_sticker_edit_disable);
            stickerRemoveIv.setImageResource(R.drawable.ic_sticker_remove);
        } else if (focused instanceof TextSticker) {
            stickerEditIv.setImageResource(R.drawable.ic_sticker_et);
            stickerRemoveIv.setImageResource(R.drawable.ic_sticker_remove);
        }
    }

    @Override
    public void onStickerReleased(Sticker sticker) {
    }

    @Override
    public void onStickerAdded(Sticker sticker) {
        // Refreshes the panel, then scrolls the sticker strip so the playback position sits at the
        // indicator if it is not there already.
        updateStickerPanel();
        stickerScrollView.setTouched(false);

        // Scroll to the right pos
        int x = stickerScrollView.getScrollX();
        // frame is compared with the playback ratio. When they differ, the strip is scrolled so
        // the current time sits at the indicator; a strip shown just now is scrolled once it is laid out.
        float frame = x / (float) photoAdapter.getItemCount() * photoItemWidth;
        float pos = playbackPosition / (float) totalDuration;
        if (frame != playbackPosition / (float) totalDuration) {
            stickerScrollView.postDelayed(() -> stickerScrollView.scrollTo((int) (pos * photoAdapter.getItemCount() * photoItemWidth), 0), 16);
        }

        if (null != sticker) {
            // The new row starts at the current playback fraction; its taps, double-taps and
            // indicator clicks come back to this screen.
            StickerTrimView view = new StickerTrimView(this, sticker,
                    playbackPosition / (float) totalDuration);
            view.setOnOverScrollListener(stickerTrimListener);
            view.setOnStickerClickListener(v -> selectSticker(v));
            view.setOnStickerDoubleClickListener(v -> onStickerDoubleClicked(v));
            view.setOnIndicatorClickListener((v, isStart) -> showStickerShadow(v, isStart));
            int viewHeight = getResources().getDimensionPixelSize(R.dimen.trim_view_height);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
            layoutParams.bottomMargin = DensityUtil.dp2px(6.0F);
            view.setLayoutParams(layoutParams);
            // reverse add
            stickerRangeLayout.addView(view, 0);
            // Save the trimView.
            stickerTrimViews.put(sticker, view);
        }

        // From the second sticker on, the menu expands to the up height so the rows have room.
        if (stickerTrimViews != null && stickerTrimViews.size() >= 2) {
            int upHeight = getResources().getDimensionPixelSize(R.dimen.toggle_up_height);
            HeightAnimator.animate(menuControlLayout, upHeight);
            toggleIv.setImageResource(R.drawable.ic_toggle_down);
        }

        refreshStickerButtons();
    }

    private void selectSticker(Sticker sticker) {
        // Clearing the touched flag before changing focus lets the progress update keep moving the
        // strip.
        stickerScrollView.setTouched(false);
        if (!sticker.isSelected()) {
            stickerLayout.setFocusSticker(sticker);
            refreshStickerButtons();
        } else {
            stickerLayout.setFocusSticker(null);
            refreshStickerButtons();
        }
    }

    private void onStickerDoubleClicked(Sticker sticker) {
        stickerScrollView.setTouched(false);
        onStickerDoubleClick(sticker);
    }

    @Override
    public void onStickerRemoved(Sticker sticker) {
        updateStickerPanel();
        // Drops the row from the layout and the map, so later timing and highlight passes no
        // longer see the sticker.
        if (sticker != null && stickerTrimViews.containsKey(sticker)) {
            StickerTrimView trimView = stickerTrimViews.get(sticker);
            stickerRangeLayout.removeView(trimView);
            stickerTrimViews.remove(sticker);
        }

        refreshStickerButtons();
    }

    @Override
    public void onStickersChanged() {
        updateStickerPanel();
        refreshStickerButtons();
    }

    /**
     * Calls stop when the play button is not visible. The menu is positioned one frame after it
     * becomes visible, so the option views have been measured and their widths and heights are no
     * longer 0.
     */
    private void showStickerShadow(View view, boolean isStart) {
        if (playButton.getVisibility() != View.VISIBLE) {
            // Pause play
            videoPlayer.stop();
        }
        stickerScrollView.setTouched(false);
        if (null == view) {
            return;
        }

        stickerShadowLayout.setVisibility(View.VISIBLE);
        stickerShadowLayout.postDelayed(() -> layoutStickerShadow(view, isStart), 16);
    }

    // Places the start or end menu above the touched indicator.
    private void layoutStickerShadow(View trimView, boolean isStart) {
        // Screen Y includes the status bar, so topLine is subtracted. Each menu pair stacks above
        // the indicator with a margin between them. The pair is left-aligned with the indicator
        // when it fits on screen, otherwise right-aligned; for example, left 900 with a 300 px
        // option on a 1080 px screen gives 900 + trim width − 300.
        int topLine = DensityUtil.getStatusBarHeight(getApplicationContext());

        int left = DensityUtil.getScreenX(trimView);
        int top = DensityUtil.getScreenY(trimView);
        int margin = getResources().getDimensionPixelSize(R.dimen.sticker_shadow_margin);

        if (isStart) {
            stickerVideoStartView.setVisibility(View.VISIBLE);
            stickerClipStartView.setVisibility(View.VISIBLE);
            stickerVideoEndView.setVisibility(View.GONE);
            stickerClipEndView.setVisibility(View.GONE);

            int requireWidth = Math.max(stickerVideoStartView.getWidth(), stickerClipStartView.getWidth());
            boolean canAlignLeft = (requireWidth + left) <= DensityUtil.getScreenWidth();
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) stickerVideoStartView.getLayoutParams();
            params.topMargin =
                    top
                            - margin
                            - stickerClipStartView.getHeight()
                            - margin
                            - stickerVideoStartView.getHeight()
                            - topLine;
            params.leftMargin = canAlignLeft ? left : (trimView.getWidth() + left - stickerVideoStartView.getWidth());
            stickerVideoStartView.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) stickerClipStartView.getLayoutParams();
            params.leftMargin = canAlignLeft ? left : (left + trimView.getWidth() - stickerClipStartView.getWidth());
            stickerClipStartView.setLayoutParams(params);
        } else {
            stickerVideoStartView.setVisibility(View.GONE);
            stickerClipStartView.setVisibility(View.GONE);
            stickerVideoEndView.setVisibility(View.VISIBLE);
            stickerClipEndView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params;

            int requireWidth = Math.max(stickerVideoEndView.getWidth(), stickerClipEndView.getWidth());
            boolean canAlignLeft = (requireWidth + left) <= DensityUtil.getScreenWidth();
            params = (LinearLayout.LayoutParams) stickerVideoEndView.getLayoutParams();
            params.topMargin =
                    top
                            - margin
                            - stickerClipEndView.getHeight()
                            - margin
                            - stickerVideoEndView.getHeight()
                            - topLine;
            params.leftMargin = canAlignLeft ? left : (trimView.getWidth() + left - stickerVideoEndView.getWidth());
            stickerVideoEndView.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) stickerClipEndView.getLayoutParams();
            params.leftMargin = canAlignLeft ? left : (left + trimView.getWidth() - stickerClipEndView.getWidth());
            stickerClipEndView.setLayoutParams(params);
        }
    }

    // Moves the sticker start to the video start.
    private void resetStickerStart() {
        // The player is sent 0 only when the start actually moved.
        StickerTrimView trimView = getFocusedTrimView();
        if (trimView == null) {
            return;
        }

        float start = trimView.getStart();
        if (start != 0) {
            trimView.setStart(0);
            // Notify player
            PlayerControls player = videoPlayer;
            if (player != null) {
                player.setSpeed(0f);
            }
        }
    }

    // Snaps the sticker start to the start of its photo.
    private void snapStickerStart() {
        // frame is the start expressed in photos, count × start. With 5 photos, 0.46 gives 2.3,
        // which snaps down to photo 2, i.e. 0.4. A start within 0.05 of the next boundary, for
        // example 0.392 giving 1.96, is taken as already snapped and left alone.
        StickerTrimView trimView = getFocusedTrimView();
        if (trimView == null) {
            return;
        }

        float start = trimView.getStart();
        float frame = photoItemWidth * photoAdapter.getItemCount() * start / photoItemWidth;
        int i = (int) frame;

        final double offset = 0.05;
        if (Math.abs(frame - (i + 1)) <= offset) {
            return;
        }

        // Set start to the position.
        float pos = Math.max(0, Math.min(1.0f, i / (float) photoAdapter.getItemCount()));
        if (pos != start) {
            trimView.setStart(pos);
            // Notify player
            PlayerControls player = videoPlayer;
            if (null != player) {
                player.setSpeed(pos);
            }
        }
    }

    // Snaps the sticker end to the end of its photo.
    private void snapStickerEnd() {
        // Snaps the end up to the next photo boundary. With 5 photos, 0.46 gives 2.3, which
        // becomes 3, i.e. 0.6. An end within 0.05 of the boundary below or above is left alone.
        StickerTrimView trimView = getFocusedTrimView();
        if (trimView == null) {
            return;
        }

        float end = trimView.getEnd();
        float frame = photoItemWidth * photoAdapter.getItemCount() * end / photoItemWidth;
        int i = (int) frame;
        final double offset = 0.05;
        if (Math.abs(frame - i) <= offset) {
            return;
        }

        i++;
        if (Math.abs(frame - i) <= offset) {
            return;
        }

        float pos = Math.max(0, Math.min(1f, i / (float) photoAdapter.getItemCount()));
        if (pos != end) {
            trimView.setEnd(pos);
            // Notify player
            PlayerControls player = videoPlayer;
            if (null != player) {
                player.setSpeed(pos);
            }
        }
    }

    // Moves the sticker end to the video end.
    private void resetStickerEnd() {
        // The player is sent 1.0 only when the end actually moved.
        StickerTrimView trimView = getFocusedTrimView();
        if (trimView == null) {
            return;
        }
        float end = trimView.getEnd();
        if (end != 1) {
            trimView.setEnd(1);
            PlayerControls player = videoPlayer;
            if (player != null) {
                player.setSpeed(1.0f);
            }
        }
    }

    // Get the focused trim view.
    private StickerTrimView getFocusedTrimView() {
        // Null when nothing is focused or the focused sticker has no row.
        Sticker sticker = stickerLayout.getFocusSticker();
        if (sticker != null
                && null != stickerTrimViews
                && stickerTrimViews.containsKey(sticker)) {
            return stickerTrimViews.get(sticker);
        }

        return null;
    }

    // Keeps scrolling the music while it is dragged at a screen edge.
    static class MainActivityHandler extends Handler {
        /**
         * Go messages repeat every 50 ms by re-sending themselves, and the stop message removes
         * all pending ones. The loop also ends once isMusicIdle reports true, because
         * handleMessage then returns without re-sending.
         */
        static final int MSG_SHOULD_GO_RIGHT = 16;
        static final int MSG_SHOULD_GO_LEFT = 17;
        static final int MSG_SHOULD_STOP = 1;
        static final int MSG_ANIM_SHOULD_GO_RIGHT = 256;
        static final int MSG_ANIM_SHOULD_GO_LEFT = 257;
        /**
         * A weak reference, so delayed messages do not keep a finished screen alive; messages that
         * find it gone are dropped.
         */
        private WeakReference<MainActivity> activityRef;

        MainActivityHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            // Check the state.
            boolean keepMove = !activity.isMusicIdle();
            // Move mode is over, so nothing is re-sent and the repeat stops here.
            if (!keepMove) {
                return;
            }

            switch (msg.what) {
                case MSG_SHOULD_STOP:
                    // Remove all messages, so the scroll stopped.
                    removeMessages(MSG_SHOULD_GO_RIGHT);
                    removeMessages(MSG_SHOULD_GO_LEFT);
                    removeMessages(MSG_ANIM_SHOULD_GO_RIGHT);
                    removeMessages(MSG_ANIM_SHOULD_GO_LEFT);
                    break;
                case MSG_SHOULD_GO_LEFT:
                    removeMessages(MSG_SHOULD_GO_RIGHT);
                    removeMessages(MSG_ANIM_SHOULD_GO_LEFT);
                    removeMessages(MSG_ANIM_SHOULD_GO_RIGHT);

                    activity.scrollMusicBackward();
                    // Removing before re-sending leaves a single pending message, however many
                    // arrived.
                    removeMessages(MSG_SHOULD_GO_LEFT);
                    // Send continuous message to the music view.
                    sendEmptyMessageDelayed(MSG_SHOULD_GO_LEFT, 50);
                    break;
                case MSG_SHOULD_GO_RIGHT:
                    removeMessages(MSG_SHOULD_GO_LEFT);
                    removeMessages(MSG_ANIM_SHOULD_GO_LEFT);
                    removeMessages(MSG_ANIM_SHOULD_GO_RIGHT);

                    // Scroll to next position.
                    activity.scrollMusicForward();
                    removeMessages(MSG_SHOULD_GO_RIGHT);
                    sendEmptyMessageDelayed(MSG_SHOULD_GO_RIGHT, 50);
                    break;
                // These two only cancel the other pending scroll messages and start no scroll
                // themselves.
                case MSG_ANIM_SHOULD_GO_LEFT:
                    removeMessages(MSG_SHOULD_GO_LEFT);
                    removeMessages(MSG_SHOULD_GO_RIGHT);
                    removeMessages(MSG_ANIM_SHOULD_GO_RIGHT);
                    break;
                case MSG_ANIM_SHOULD_GO_RIGHT:
                    removeMessages(MSG_SHOULD_GO_LEFT);
                    removeMessages(MSG_SHOULD_GO_RIGHT);
                    removeMessages(MSG_ANIM_SHOULD_GO_LEFT);
                    break;
                default:
                    break;
            }
        }
    }
}
