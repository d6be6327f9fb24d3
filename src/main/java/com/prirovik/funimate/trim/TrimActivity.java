/*
 * Lets the user choose a time range, playback speed, rotation, mirroring and optional music for
 * one video, previews the result, then turns the chosen range into extracted frames for the effect
 * screen. The video comes from the launching intent; a shared trim manager loads it and supplies
 * the clip duration and thumbnail strip metrics that the trim range and timeline layout are built
 * from. The range is held as trimStart and trimEnd in milliseconds relative to scrollOffset, which
 * timeline scrolling sets for videos longer than a 30 s playback window, and the player's start
 * and end positions are set to offset plus range. On confirm, frames are taken straight from the
 * source at normal speed; otherwise the range is first re-encoded at the chosen speed on a
 * background thread. Without chosen music, the clip's own audio is converted before frames, sizes
 * and audio path are handed through a shared state holder to the effect screen.
 */
package com.prirovik.funimate.trim;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatatro.common.BaseAppCompatActivity;
import com.quatatro.common.DensityUtil;
import com.quatatro.common.listener.ClickProxy;
import com.quatatro.common.ui.HorizontalLayoutManager;
import com.quatatro.common.ui.toast.ToastHelper;
import com.prirovik.funimate.TrimManager;
import com.prirovik.funimate.codec.VideoTrimmer;
import com.prirovik.funimate.effect.EffectActivity;
import com.prirovik.funimate.effect.util.EffectState;
import com.prirovik.funimate.trim.adapter.TrimAdapter;
import com.prirovik.funimate.trim.decoration.SpacingItemDecoration;
import com.prirovik.music.MusicActivity;
import com.prirovik.music.beans.Music;
import com.prirovik.player.AudioPlayer;
import com.prirovik.player.VideoPlayer2;
import com.prirovik.player.listener.PlayerListener;
import com.prirovik.player.view.PlayView;
import com.prirovik.slideshow.FileUtils;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.api.beans.MyVideo;
import com.prirovik.slideshow.record.widgets.SpeedyProgressDialog;
import com.prirovik.slideshow.utils.AsyncRunner;
import com.prirovik.slideshow.utils.PlayerHandler;
import com.prirovik.slideshow.utils.toast.ToastUtils;
import com.prirovik.slideshow.widgets.MusicTrimView;
import com.prirovik.slideshow.widgets.PlayTrackView;
import com.prirovik.videorecorder.bitmaprecorder.effect.FrameProcessor;
import com.prirovik.videorecorder.bitmaprecorder.frame.model.ExtractedFrame;
import com.prirovik.zenutilis.BlurUtils;
import com.prirovik.zenutilis.log.ErrorReporter;
import com.zentertain.video.medialib.MediaApi;
import com.zentertain.video.medialib.MediaInfo;
import com.zentertain.video.medialib.Mp4Convertor;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrimActivity extends BaseAppCompatActivity implements View.OnClickListener {


    private PlayView playView;
    private RelativeLayout mainBg;
    /**
     * Created lazily in play() with the player as it is then; it receives start and stop messages
     * and feeds player progress to updatePlayProgress.
     */
    private PlayerHandler playerHandler;
    /**
     * Also acts as a gate: while it is showing, onResume does not restart playback and the
     * player's play checker reports false.
     */
    private SpeedyProgressDialog progressDialog;
    /**
     * The fields from here to frames hold the results of frame extraction until openEffectPage
     * hands them on.
     */
    private int frameWidth;
    private int frameHeight;
    private long frameDuration;
    private List<ExtractedFrame> frames;
    /**
     * Either the cache path of music picked on the music screen or the path of the clip's
     * converted audio; when it is non-empty, extraction skips audio conversion.
     */
    private String musicPath;
    private PlayTrackView playTrackView;
    private MusicTrimView musicTrimView;
    private TextView durationView;
    private float speed = 1.00f;                        //播放速度
    /**
     * Both range ends are in milliseconds on the visible timeline, not in the source; add
     * scrollOffset to get source time.
     */
    private int trimStart;
    private int trimEnd;                                //裁剪区间
    /**
     * Source-time milliseconds added to both range ends; stays zero unless the timeline is
     * scrolled for a clip longer than the 30 s window.
     */
    private int scrollOffset;
    private VideoPlayer2 player;
    private MediaInfo mediaInfo;
    private View leftMask;
    private View rightMask;
    private RecyclerView recyclerView;
    private TrimAdapter adapter;
    private ImageView playButton;
    private ImageView playStartButton;

    /* 裁剪时长*/
    private int minDuration;
    private MyVideo myVideo;
    private RadioGroup speedGroup;
    private AudioPlayer musicPlayer;
    private TextView musicTitle;
    private SpacingItemDecoration itemDecoration;

    /**
     * Puts the video under the "MY_VIDEO" key, which loadVideoFromIntent reads back; the result
     * comes to the caller's onActivityResult with the given request code.
     */
    public static void start2(Activity activity, MyVideo myVideo, int requestCode) {
        Intent intent = new Intent(activity, TrimActivity.class);
        intent.putExtra("MY_VIDEO", myVideo);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound first, because loading the video sets the background and
        // resetTrimRange writes into the timeline views.
        initContent();
        setStatusBarColor(R.color.black_color);
    }

    private void initContent() {
        bindViews();
        loadVideoFromIntent();
    }


    private void bindViews() {
        setContentView(R.layout.activity_trim);
        findViewById(R.id.back).setOnClickListener(new ClickProxy(this));
        findViewById(R.id.next).setOnClickListener(new ClickProxy(this));

        playView = (PlayView) findViewById(R.id.play_view);
        playView.setOnClickListener(this);

        playButton = (ImageView) findViewById(R.id.play);
        mainBg = (RelativeLayout) findViewById(R.id.main_bg);
        playStartButton = (ImageView) findViewById(R.id.play_start);
        // Moves the player back to the start of the current range before playing, so playback
        // restarts from the left handle.
        playStartButton.setOnClickListener(v -> {
            logEvent("effect_trim_restart");
            updatePlayerStart();
            play();
        });
        ((ImageView) findViewById(R.id.music)).setOnClickListener(this);
        musicTitle = (TextView) findViewById(R.id.music_title);

        bindToolButtons();
        setupTimeline();
    }

    private void bindToolButtons() {
        durationView = (TextView) findViewById(R.id.durationText);
        findViewById(R.id.rotate_iv).setOnClickListener(new ClickProxy(v -> {
            logEvent("effect_trim_flip");
            rotateVideo();
        }));
        findViewById(R.id.mirror_iv).setOnClickListener(new ClickProxy(v -> {
            logEvent("effect_trim_rotate");
            flipVideo();
        }));
    }

    /**
     * The sideways case is scaled so the turned view fits the container: with container 1080x1600
     * and view 900x1600, scale is min(1600/900, 1080/1600) = 0.675, so the 1600 px side becomes
     * 1080 px. Turning back upright restores scale 1.
     */
    private void rotateVideo() {
        float rotation = playView.getRotation();

        int videoWidth = playView.getWidth();
        int videoHeight = playView.getHeight();

        int width = mainBg.getWidth();
        int height = mainBg.getHeight();

        // Rotation is read before the new 90 degrees are added, so a multiple of 180 here means
        // the view is about to become sideways. Both branches set a positive X scale, so a mirror
        // from flipVideo does not survive a rotation.
        if (rotation % 180 == 0) {
            float scale = Math.min((float) height / (float) videoWidth, (float) width / (float) videoHeight);
            playView.setScaleX(scale);
            playView.setScaleY(scale);
        } else {
            playView.setScaleX(1f);
            playView.setScaleY(1f);
        }
        playView.setRotation(rotation + 90);
    }

    /**
     * Negating the X scale keeps whatever fit scale rotateVideo set; extractFrames later passes
     * rotation and X scale to the frame processor so the export matches the preview.
     */
    private void flipVideo() {
        float scale = playView.getScaleX();
        playView.setScaleX(-1 * scale);
    }

    private void setupTimeline() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new HorizontalLayoutManager(this));
        playTrackView = (PlayTrackView) findViewById(R.id.play_track);
        musicTrimView = (MusicTrimView) findViewById(R.id.trim_view);
        leftMask = findViewById(R.id.left_mask);
        rightMask = findViewById(R.id.right_mask_view);
        leftMask.setVisibility(View.GONE);
        //通过滑动选择时间区间
        musicTrimView.setOnChangedListener(new MusicTrimView.OnRangeChangedListener() {
            @Override
            public void onRangeChanging(float start, float end) {
                // These locals shadow the fields: while a handle is dragged only the duration
                // label and the track range change, and the fields are updated on release.
                // Example: 2000 to 8000 ms at speed 2 shows 6000 / 2000 = 3.0 s.
                int trimStart = musicTrimView.toMillis(start);
                int trimEnd = musicTrimView.toMillis(end);
                float v = (trimEnd - trimStart) / (speed * 1000);
                showTotalDuration(v);
                playTrackView.setRange(trimStart, trimEnd);
            }

            @Override
            public void onRangeChanged(final float start, final float end) {
                runOnUiThread(() -> updateRange(start, end));
            }

            private void updateRange(float start, float end) {
                int s = musicTrimView.toMillis(start);
                int e = musicTrimView.toMillis(end);
                // The old start is compared before it is overwritten; an unchanged start means the
                // right handle moved.
                logEvent(trimStart == s ? "effect_trim_righthandle" : "effect_trim_lefthandle");
                trimStart = s;
                trimEnd = e;
                // Enforces the minimum length from resetTrimRange: with minDuration 1000, a range
                // of 5000 to 5400 becomes 5000 to 6000.
                if (trimEnd - trimStart < minDuration) {
                    trimEnd = trimStart + minDuration;
                }
                updatePlayerEnd();
                updatePlayerStart();
                play();
            }

        });
        // Touching the trim view pauses playback so the range can be changed without the player
        // running past it.
        musicTrimView.setOnDownListener(this::pause);
        playTrackView.setEdgeEnable(musicTrimView.isEdgeEnable());
        playTrackView.setOnPlayTrackListener(new PlayTrackView.PlayTrackListener() {

            @Override
            public void onDragStart() {
                logEvent("effect_trim_pointer");
                pause();
            }

            @Override
            public void onSeek(int progress) {
                // Track progress is relative to the visible window, so scrollOffset is added to
                // seek in source time.
                player.seekTo(progress + scrollOffset);
            }

            @Override
            public void onDragEnd() {
                play();
            }
        });
        recyclerView.addOnScrollListener(scrollListener);

        speedGroup = (RadioGroup) findViewById(R.id.speed_layout);
        speedGroup.check(R.id.speed_origin);
        speedGroup.setOnCheckedChangeListener(this::onSpeedChanged);
        ImageView switcher = (ImageView) findViewById(R.id.switcher_iv);
        switcher.setOnClickListener(new ClickProxy(v -> toggleSpeedPanel(switcher, v)));
        // The speed switcher is shown only on API 23 and above; INVISIBLE keeps its layout space
        // on older versions.
        if (Build.VERSION.SDK_INT >= 23) {
            switcher.setVisibility(View.VISIBLE);
        } else {
            switcher.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps each speed button to a factor and an analytics event; an id not listed changes nothing.
     */
    private void onSpeedChanged(RadioGroup group, int checkId) {
        group.check(checkId);
        playButton.getVisibility();
        switch (checkId) {
            case R.id.speed_origin:
                setSpeed(1.0f, "effect_trim_speed_one");
                break;
            case R.id.speed_slow:
                setSpeed(0.8f, "effect_trim_speed_pointeight");
                break;
            case R.id.speed_fast:
                setSpeed(1.3f, "effect_trim_speed_onepointthree");
                break;
            case R.id.speed_half:
                setSpeed(0.5f, "effect_trim_speed_pointfive");
                break;
            case R.id.speed_faster:
                setSpeed(2f, "effect_trim_speed_two");
                break;
        }
    }

    /**
     * Shows or hides the speed buttons and swaps the switcher icon to match.
     */
    private void toggleSpeedPanel(ImageView switcher, View v) {
        if (speedGroup.getVisibility() != View.VISIBLE) {
            logEvent("effect_trim_speed_off");
            speedGroup.setVisibility(View.VISIBLE);
            switcher.setImageResource(R.drawable.ic_on);
        } else {
            logEvent("effect_trim_speed_on");
            speedGroup.setVisibility(View.GONE);
            switcher.setImageResource(R.drawable.ic_off);
        }
    }

    /**
     * Playback state is inferred from the play button, which play() hides and pause() shows.
     * Changing speed resets the range to the start of the clip, scrolls the timeline back to the
     * first thumbnail and recomputes the strip layout, then resumes only if it was playing before.
     */
    private void setSpeed(float speed, String event) {
        logEvent(event);
        this.speed = speed;
        int visibility = playButton.getVisibility();
        boolean wasPlaying = visibility == View.GONE;
        pause();
        if (player != null) {
            player.setSpeed(speed);
        }
        // The trim manager is rescaled before resetTrimRange and updateDecorationSize read its
        // clip duration and column counts, so both reflect the new speed.
        TrimManager.getInstance().setScale(speed);
        resetTrimRange();
        recyclerView.smoothScrollToPosition(0);
        updateDecorationSize();
        // Removing before adding keeps a single registration of the same listener object, whose
        // accumulated scroll total carries over.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        musicTrimView.setClickable(true);
        if (wasPlaying) {
            play();
        } else {
            pause();
            playTrackView.setProgress(0);
        }
    }

    /**
     * Starts the range at zero and ends it at the manager's clip duration. minDuration is the
     * smaller of the clip length and one second of playback at the speed: clip 30000 ms at speed 2
     * gives 2000, clip 1500 ms at speed 1 gives 1500. The shown duration is capped at 30 s, so
     * 30000 ms at speed 0.5 shows 30.0 rather than 60.
     */
    private void resetTrimRange() {
        trimStart = 0;
        scrollOffset = 0;
        trimEnd = TrimManager.getInstance().getClipDuration();
        minDuration = (int) Math.min(trimEnd - trimStart, speed * 1000);
        playTrackView.setDuration(trimEnd);
        musicTrimView.setDurationLimits(trimEnd, (int) (speed * 1000));
        float duration = Math.min(30.0f, (trimEnd - trimStart) / (speed * 1000));
        updatePlayerEnd();
        updatePlayerStart();
        showTotalDuration(duration);
    }

    // Maps the scrolled distance onto the part of the video that lies beyond the 30 s window.
    private int calcScrollOffset(int t) {
        // margin works out to the source duration in ms minus 30000 times speed, since
        // getMediaDuration is multiplied by 1000 here. Example: a 60 s video at speed 1 has margin
        // 30000; with a scroll distance of 2000 px and t = 1000, the offset is 15000 ms.
        int scrollDistance = TrimManager.getInstance().computeScrollOffset();
        int margin = (int) (((float) (mediaInfo.getMediaDuration() * 1000.0 / speed) - 30000.0f) * speed);
        if (scrollDistance > 0 || margin > 0) {
            float progress = ((float) t / (float) scrollDistance);
            return (int) (margin * progress);
        } else {
            return 0;
        }
    }

    private void updatePlayerStart() {
        if (player != null) {
            // Player positions are in source time, hence the offset is added to the
            // window-relative range.
            player.setStartPosition(scrollOffset + trimStart);
        }
    }

    private void updatePlayerEnd() {
        if (player != null) {
            player.setEndPosition(trimEnd + scrollOffset);
        }
    }

    private int getFirstVisiblePosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Falls back to position 0 for layout managers that are not LinearLayoutManager
        // subclasses.
        return (layoutManager instanceof LinearLayoutManager) ? ((LinearLayoutManager) (layoutManager)).findFirstVisibleItemPosition() : 0;
    }

     /**
      * Each failed step (no intent, no video extra, missing file) ends the screen, with a toast
      * for the last two.
      */
     private void loadVideoFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        Serializable serializableExtra = intent.getSerializableExtra("MY_VIDEO");
        if (serializableExtra == null) {
            ToastHelper.show(R.string.video_not_used);
            finish();
            return;
        }
        myVideo = (MyVideo) serializableExtra;
        File file = new File(myVideo.getVideoFilePath());
        if (!file.exists()) {
            ToastHelper.show(R.string.video_not_used);
            finish();
            return;
        }
        MediaApi helper = new MediaApi();
        // A thumbnail is generated beside the video when the entry has none, so the blurred
        // background below has an image to decode.
        if (TextUtils.isEmpty(myVideo.getThumbnail())) {
            myVideo.setThumbnail(FileUtils.getThumbnailPath(myVideo.getVideoFilePath()));
            helper.getVideoThumb(myVideo.getVideoFilePath(), myVideo.getThumbnail());
        }
        Bitmap bitmap = BitmapFactory.decodeFile(myVideo.getThumbnail());
        // The blurred background is set only when the thumbnail decodes and the API level is 17 or
        // higher; otherwise the layout's own background stays.
        if (bitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mainBg.setBackground(new BitmapDrawable(getResources(), BlurUtils.blur(this, bitmap, 20.0f)));
        }
        // mediaInfo is later read by the scroll listener for the 30 s window test and by
        // convertAudioTrack to check for an audio track.
        mediaInfo = helper.getMediaInfo(myVideo.getVideoFilePath());
        // The clip metrics and the thumbnail strip come from TrimManager, so it loads the video
        // before the trim range is computed from them.
        TrimManager.getInstance().loadMedia(myVideo.getVideoFilePath());
        resetTrimRange();
        setupAdapter();
    }

    private void setupAdapter() {
        // Frame thumbnails arrive through this listener; the adapter is created just after
        // registration and onFramesLoaded checks it for null.
        TrimManager.getInstance().setDataListener(this::onFramesLoaded);
        adapter = new TrimAdapter(new TrimAdapter.TrimDiffCallback());
        itemDecoration = new SpacingItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        updateDecorationSize();
    }

    private void onFramesLoaded(List list) {
        // The trim view stops being clickable on any delivery, including a null or empty list,
        // which is otherwise ignored.
        musicTrimView.setClickable(false);
        if (list == null || list.isEmpty()) {
            return;
        }
        if (adapter != null) {
            // A fresh ArrayList copy is submitted rather than the manager's list itself.
            adapter.submitList(new ArrayList(list));
        }
    }

    private void updateDecorationSize() {
        // The decoration is told which item index starts the extra slices and how many slices
        // there are, then the strip width is recalculated.
        int columnCount = TrimManager.getInstance().getColumnCount();
        int sliceCount = TrimManager.getInstance().getSliceCount();
        itemDecoration.setFirstItemIndex(columnCount);
        itemDecoration.setItemCount(sliceCount);
        updateRecyclerLayout();
    }

    private void updateRecyclerLayout() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) (recyclerView.getLayoutParams());
        // With more slices than visible columns the strip spans the screen and the right mask dims
        // the part past the window; otherwise the strip is exactly as wide as its thumbnails plus
        // the edge margin and the mask takes the background colour.
        if (TrimManager.getInstance().getColumnCount() < TrimManager.getInstance().getSliceCount()) {
            layoutParams.width = DensityUtil.getScreenWidth();
            rightMask.setBackgroundColor(getColorCompat(R.color.mask_color));
        } else {
            int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.edge_margin);
            layoutParams.width = TrimManager.getInstance().getTotalWidth() + dimensionPixelSize;
            rightMask.setBackgroundColor(getColorCompat(R.color.bg));
        }
        leftMask.setVisibility(View.GONE);
        recyclerView.setLayoutParams(layoutParams);
    }

    private void showTotalDuration(float v) {
        // The duration is passed as a float argument to the string resource's format.
        String title = getResources().getString(R.string.total_duration, v);
        durationView.setText(title);
    }

    /**
     * Turns horizontal timeline scrolling into a source offset for clips longer than the 30 s
     * window. totalScrollX accumulates every dx for the listener object's whole life;
     * firstVisiblePos limits seeking during a drag to one per thumbnail change.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private int totalScrollX;
        private int firstVisiblePos;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            double mediaDuration = mediaInfo.getMediaDuration();
            // Playback length is source seconds divided by speed; at 30 s or less the whole clip
            // fits the window and scrolling changes nothing. A 40 s video is skipped at speed 2
            // (20 s) but handled at speed 1 (40 s).
            double v = mediaDuration / (double) (speed);
            if (v <= 30) {
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                firstVisiblePos = getFirstVisiblePosition();
                pause();
            }
            // When scrolling settles, the offset is recomputed from the total scroll, both player
            // bounds are moved, the player seeks to the same track position in the new window, and
            // playback resumes.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrollOffset = calcScrollOffset(totalScrollX);
                updatePlayerEnd();
                updatePlayerStart();
                syncPlayerPosition();
                updateEdgeMasks(recyclerView);
                play();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Accumulation happens before the 30 s check so the total stays right even for scrolls
            // that are otherwise ignored.
            totalScrollX += dx;
            // Same 30 s window test as in onScrollStateChanged, written as a multiplication
            // instead of a division.
            if (mediaInfo.getMediaDuration() <= speed * 30.0f) {
                return;
            }
            updateEdgeMasks(recyclerView);
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                int firstVisiblePosition = getFirstVisiblePosition();
                if (firstVisiblePos != firstVisiblePosition) {
                    firstVisiblePos = firstVisiblePosition;
                    scrollOffset = calcScrollOffset(totalScrollX);
                    syncPlayerPosition();
                }
            }
        }

        // Keeps the playhead at the same window-relative place after the offset moves, by seeking
        // to track progress plus offset.
        private void syncPlayerPosition() {
            int value = playTrackView.getProgress();
            int offsetProgress = value + scrollOffset;
            player.seekTo(offsetProgress);
        }

        private void updateEdgeMasks(RecyclerView recyclerView) {
            // A zero scroll range from the manager means nothing can scroll: the left mask is
            // hidden and the right mask shown. Otherwise the left mask appears once the strip is
            // scrolled away from its start, and the right mask dims unless the strip is at its
            // end.
            if (TrimManager.getInstance().computeScrollOffset() == 0) {
                if (leftMask.getVisibility() != View.GONE) {
                    leftMask.setVisibility(View.GONE);
                }
                if (rightMask.getVisibility() != View.VISIBLE) {
                    rightMask.setVisibility(View.VISIBLE);
                }
                return;
            }
            boolean atLeftEdge = !recyclerView.canScrollHorizontally(-1);
            boolean atRightEdge = !recyclerView.canScrollHorizontally(1);
            if (atLeftEdge) {
                if (leftMask.getVisibility() != View.GONE) {
                    leftMask.setVisibility(View.GONE);
                }
            } else {
                if (leftMask.getVisibility() != View.VISIBLE) {
                    leftMask.setVisibility(View.VISIBLE);
                }
            }
            if (atRightEdge) {
                rightMask.setBackgroundColor(getColorCompat(R.color.bg));
            } else {
                rightMask.setBackgroundColor(getColorCompat(R.color.mask_color));
            }
        }
    };

    /**
     * Passed to the player as its play checker, so playback is held back while the export dialog
     * is up.
     */
    private boolean isProgressNotShowing() {
        return progressDialog == null || !progressDialog.isShowing();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                logEvent("homepage_effect_confirm_back");
                finish();
                break;
            case R.id.play_view:
                logEvent("homepage_effect_confirm_play");
                // The play button's visibility stands in for the paused state: visible means
                // paused, so a tap plays.
                if (playButton.getVisibility() == View.VISIBLE) {
                    play();
                } else {
                    pause();
                }
                break;
            case R.id.next:
                logEvent("homepage_effect_confirm_next");
                confirmTrim();
                break;
            case R.id.music:
                logEvent("homepage_effect_confirm_music");
                pause();
                // Request code 1 is the one handled in onActivityResult.
                MusicActivity.startForResult(this, 1);
                break;
        }
    }

    /**
     * Creates and starts the player on first use instead of resuming. The handler is built once,
     * after startPlayer, so it always gets the player that startPlayer created; the start message
     * is delayed by 100 ms.
     */
    private void play() {
        playButton.setVisibility(View.GONE);
        playStartButton.setVisibility(View.GONE);
        if (player != null) {
            player.resume();
        } else {
            startPlayer();
        }
        if (musicPlayer != null) {
            musicPlayer.resume();
        }
        if (playerHandler == null) {
            playerHandler = new PlayerHandler(player, this::updatePlayProgress);
        }
        playerHandler.sendEmptyMessageDelayed(PlayerHandler.MSG_START, 100l);
    }

    /**
     * Shows both play controls again and stops the progress updates along with the video and music
     * playback.
     */
    private void pause() {
        playButton.setVisibility(View.VISIBLE);
        playStartButton.setVisibility(View.VISIBLE);
        if (player != null) {
            player.pause();
        }
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
        if (playerHandler != null) {
            playerHandler.sendEmptyMessage(PlayerHandler.MSG_STOP);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled music pick arrives with no data and leaves the current music unchanged.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                Music music = data.getParcelableExtra("MUSIC");
                if (music != null) {
                    String cachePath = FileUtils.getMusicCachePath(music);
                    // Music is swapped only for a non-empty path that differs from the current
                    // one; the previous audio player is released before its replacement is created
                    // and prepared.
                    if (!TextUtils.isEmpty(cachePath) && !TextUtils.equals(cachePath, musicPath)) {
                        musicPath = cachePath;
                        if (musicPlayer != null) {
                            musicPlayer.release();
                        }
                        musicPlayer = new AudioPlayer(musicPath);
                        musicPlayer.prepare();
                        musicTitle.setText(music.getName());
                    }
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
        if (playerHandler != null) {
            playerHandler.sendEmptyMessage(PlayerHandler.MSG_STOP);
        }
        // Only when the screen is really closing are the players released and the shared trim
        // manager reset, so the next trim screen starts from a clean manager.
        if (isFinishing()) {
            releasePlayer();
            TrimManager.getInstance().reset();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes, including on first launch, only when no export dialog is showing.
        if (progressDialog == null || !progressDialog.isShowing()) {
            play();
            if (musicPlayer != null) {
                musicPlayer.resume();
            }
        }
    }

    @Override
    protected void onDestroy() {
        logEvent("effect_confirm_return");
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Releases video and music players and drops the progress handler; the player fields
     * themselves keep their objects.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
        }
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        if (playerHandler != null) {
            playerHandler = null;
        }
    }

    /**
     * Builds the player once for this screen, attaches chosen music, and sets the range bounds
     * before start so playback begins inside the trim range.
     */
    private void startPlayer() {
        playButton.setVisibility(View.GONE);
        playStartButton.setVisibility(View.GONE);
        if (player == null) {
            player = new VideoPlayer2();
            player.setDataSource(playView, myVideo.getVideoFilePath());
        }
        if (!TextUtils.isEmpty(musicPath)) {
            player.setMusicPath(musicPath);
        }
        player.setPlayerListener(new PlayerListener() {
            @Override
            public void onProgress(int progress) {
                // Progress callbacks may come off the UI thread, so view changes are posted to it.
                runOnUiThread(this::hideControls);
            }

            private void hideControls() {
                playButton.setVisibility(View.GONE);
                playStartButton.setVisibility(View.GONE);
            }

            @Override
            public void onPlayEnd() {
                runOnUiThread(this::showControls);
            }

            // At the end of the range the video stops, the music rewinds and pauses, and the track
            // returns to its start, so the next play begins fresh.
            private void showControls() {
                playButton.setVisibility(View.VISIBLE);
                playStartButton.setVisibility(View.VISIBLE);
                if (player != null) {
                    player.stop();
                }
                if (musicPlayer != null) {
                    musicPlayer.seekTo(0);
                    musicPlayer.pause();
                }
                playTrackView.reset();
            }
        });
        player.setPlayChecker(TrimActivity.this::isProgressNotShowing);
        updatePlayerStart();
        updatePlayerEnd();
        player.start();
    }


    public void confirmTrim() {
        pause();
        // A range shorter than one second of playback at the current speed is rejected: at speed 2
        // it must be at least 2000 ms.
        if (trimEnd - trimStart < speed * 1000) {
            ToastUtils.show(R.string.trim_video_duration_error);
            return;
        }
        startExport();
    }


    /**
     * Any old dialog is dismissed and a new one shown with progress 0. Normal speed extracts
     * frames straight from the source, with start in source seconds; other speeds re-encode the
     * range on a new thread first.
     */
    private void startExport() {
        dismissProgress();
        showProgress();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(0);
        }
        if (speed == 1.0f) {
            extractFrames(myVideo.getVideoFilePath(), (scrollOffset + trimStart) / 1000.0f, (trimEnd - trimStart) / 1000.0f);
        } else {
            new Thread(TrimActivity.this::exportVideo).start();
        }
    }

    /**
     * Runs on a background thread. The range is converted to absolute source milliseconds and
     * re-encoded at the chosen speed without audio. Below API 21 it falls back to extracting from
     * the source directly. Any failure is reported and shown on the UI thread.
     */
    private void exportVideo() {
        String path = myVideo.getVideoFilePath();
        String output = FileUtils.newVideoPath();
        int start = scrollOffset + trimStart;
        int end = scrollOffset + trimEnd;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                VideoTrimmer.with(getApplicationContext()).input(path).output(output).startTime(start).endTime(end).speed(speed).withAudio(false)
                        .progress(TrimActivity.this::onExportProgress).trim();
                runOnUiThread(() -> onExportFinished(output));
            } else {
                extractFrames(myVideo.getVideoFilePath(), (scrollOffset + trimStart) / 1000.0f, (trimEnd - trimStart) / 1000.0f);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            runOnUiThread(() -> {
                dismissProgress();
                ToastHelper.show(R.string.effect_video_process_failure);
            });
        }
    }

    /**
     * Re-encoding reports progress off the UI thread, so dialog updates are posted.
     */
    private void onExportProgress(float progress) {
        runOnUiThread(() -> {
            updateProgressDialog(progress);
        });
    }

    private void onExportFinished(String inputPath) {
        // The re-encoded file starts at zero and is shorter by the speed factor: a 6000 ms range
        // at speed 2 yields 3.0 s.
        extractFrames(inputPath, 0, (trimEnd - trimStart) / (speed * 1000));
    }

    private void updateProgressDialog(float progress) {
        // Re-encoding fills the first 30 points of the dialog: progress 0.5 shows 15.
        progressDialog.setProgress((int) (progress * 30.0f));
    }

    /**
     * Extracts frames of one segment into a fresh timestamped folder under the app's files
     * directory, after clearing earlier extraction output, and passes the preview's rotation and X
     * scale so frames match what was shown.
     */
    private void extractFrames(String videoPath, float startSec, float durationSec) {
        FrameProcessor processor = new FrameProcessor();
        processor.setListener(new FrameProcessor.ProcessListener() {
            @Override
            public void onError(Exception e) {
                dismissProgress();
                ToastHelper.show(R.string.effect_video_process_failure);
            }

            @Override
            public void onProgress(double progress) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Extraction fills the remaining 70 points after re-encoding's 30; progress is
                    // clamped at 100, so 50 percent shows 30 + 35 = 65.
                    int p = (int) (progress * 100);
                    if (p > 100) {
                        p = 100;
                    }
                    progressDialog.setProgress((int) (30 + 0.7 * p));
                }
            }

            @Override
            public void onComplete(int frmWidth, int frmHeight, long frmDuration, List<ExtractedFrame> extractedFrames) {
                // Results are kept in fields for openEffectPage. With music already chosen the
                // effect screen opens at once; otherwise the clip's audio is converted first.
                frameWidth = frmWidth;
                frameHeight = frmHeight;
                frameDuration = frmDuration;
                frames = extractedFrames;
                if (!TextUtils.isEmpty(musicPath)) {
                    openEffectPage();
                } else {
                    processAudioAsync();
                }
            }
        });
        File frameDir = new File(getFilesDir(), "frames");
        if (!frameDir.exists()) {
            frameDir.mkdirs();
        }
        com.prirovik.zenutilis.FileUtils.deleteRecursively(frameDir.getAbsolutePath(), false);
        frameDir = new File(frameDir, String.valueOf(System.currentTimeMillis()));
        if (!frameDir.exists()) {
            frameDir.mkdirs();
        }
        List<FrameProcessor.VideoSegment> clips = new ArrayList<>();
        FrameProcessor.VideoSegment segment = new FrameProcessor.VideoSegment(videoPath, startSec, durationSec);
        clips.add(segment);
        processor.prepare(clips, frameDir.getAbsolutePath(), 640, 3, playView.getRotation(), playView.getScaleX());
    }

    private void dismissProgress() {
        // Dismissing is skipped while finishing, and any exception from dismiss is reported
        // instead of thrown.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
    }

    private void showProgress() {
        if (!isFinishing()) {
            // A new non-cancelable dialog is made each time, which is why startExport dismisses
            // the old one first.
            progressDialog = new SpeedyProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Copies the extracted frame data and music path into the shared EffectState before starting
     * the effect screen.
     */
    private void openEffectPage() {
        dismissProgress();
        EffectState.getInstance().setStart(frameWidth);
        EffectState.getInstance().setEnd(frameHeight);
        EffectState.getInstance().setDuration(frameDuration);
        EffectState.getInstance().setFrames(frames);
        EffectState.getInstance().setPath(musicPath);
        EffectActivity.start(this);
    }

    private void processAudioAsync() {
        AsyncRunner.execute(TrimActivity.this::convertAudioTrack);
    }

    private void convertAudioTrack() {
        try {
            // A clip without audio, or with no media info, goes on to the effect screen without
            // music.
            if (mediaInfo == null || !mediaInfo.hasAudio()) {
                openEffectPage();
                return;
            }
            String musicPath = FileUtils.getCacheDirPath() + "/" + FileUtils.newFileName() + ".mp4";
            Mp4Convertor convertor = new Mp4Convertor();
            // The converted audio covers the same source range as the exported frames: start at
            // offset plus trimStart, length the trim range in seconds.
            convertor.convert(myVideo.getVideoFilePath(), musicPath, (scrollOffset + trimStart) / 1000.0f, (trimEnd - trimStart) / 1000.0f);
            // The clip's own sound becomes the effect's music.
            this.musicPath = musicPath;
            openEffectPage();
        } catch (Exception e) {
            // A failed conversion is reported and the effect screen still opens, with whatever
            // music path was set before.
            ErrorReporter.report(e);
            openEffectPage();
        }
    }

    private void updatePlayProgress(int progress) {
        // Player progress is in source time; subtracting the offset gives track progress, so
        // position 17000 with offset 15000 shows 2000.
        playTrackView.setProgress(progress - scrollOffset);
    }
}
