/*
 * Runs a music-clip editing panel. Given a VideoClip, it shows the title, the trimmed length, fade
 * toggles and a volume slider, and drives a MusicTrimView whose drag callbacks update the clip
 * bounds in milliseconds. It plays the audio with an AudioPlayer, and the PlayerHandler's progress
 * callback moves the waveform cursor and jumps back to the clip start. Call setMusicEditor first:
 * it copies the clip's values into fields, rebuilds the player and handler, and starts a thread
 * that decodes the waveform and posts the result back to the view's handler. Edits stay in fields
 * until submit writes them to the clip, while cancel and release drop the player.
 */
package com.prirovik.slideshow.widgets;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.quatatro.common.Analytics;
import com.quatatro.common.DensityUtil;
import com.quatatro.common.ui.toast.ToastHelper;
import com.prirovik.player.AudioPlayer;
import com.prirovik.player.listener.PlayerListener;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.WaveformView;
import com.prirovik.slideshow.sound.FrameExtractor2;
import com.prirovik.slideshow.main.model.VideoClip;
import com.prirovik.slideshow.utils.PlayerHandler;

import java.io.File;
import java.io.IOException;

public class MusicModifyContainer extends LinearLayout {

    /**
     * The clip being edited. It is null until setMusicEditor receives a non-null clip, and
     * setUpStartTv and setUpEndTv hide their labels while it is null.
     */
    private VideoClip musicEditor;


    private TextView musicNameTv;
    private TextView splitTv;
    private TextView totalTv;
    private TextView startTv;
    private TextView endTv;

    private WaveformView waveformView;
    private MusicTrimView musicTrimView;

    private TextView fadeInTv;
    private TextView fadeOutTv;
    private ImageView voiceIcon;
    private TextView voiceTv;
    private SeekBar voiceSeekBar;

    private OnModifyListener modifyListener;

    /**
     * Marked volatile so a write here is visible to other threads. It is null when the clip has no
     * path, the file is missing, or release has run, which is why every use checks it first.
     */
    private volatile AudioPlayer player;
    private Handler playerHandler;

    private boolean fadeInOn;
    private boolean fadeOutOn;
    /**
     * Last value passed to updateVoiceVolume, treated as a percent: the player gets it divided by
     * 100, and submit writes it to the clip.
     */
    private int voiceVolume; // 音量
    /**
     * Stays 0 until the first mute, so tapping the icon at 0 volume before any mute sets the
     * slider to 0 again.
     */
    private int savedVolume; // 保存静音前的音量

    /**
     * Pending trim bounds in ms. They are seeded from the clip, overwritten by onRangeChanged, and
     * written back only by submit.
     */
    private int clipStartMs;
    private int clipEndMs;

    /**
     * Last handle positions as fractions of the clip duration. onRangeChanging compares against
     * them so a floating label is only moved when its side changed.
     */
    private float startFraction = 0f;
    private float endFraction = 0f;

    public MusicModifyContainer(Context context) {
        this(context, null);
    }

    public MusicModifyContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicModifyContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated with attachToRoot true, so the layout's views become children of this
        // LinearLayout and the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.container_music_modify, this, true);

        musicNameTv = findViewById(R.id.music_name);
        ImageView submitIv = findViewById(R.id.music_modify_submit_iv);
        // 播放时间
        splitTv = findViewById(R.id.split_tv);
        totalTv = findViewById(R.id.total_tv);
        startTv = findViewById(R.id.start_tv);
        endTv = findViewById(R.id.end_tv);
        // The start and end labels stay hidden until a handle is dragged.
        startTv.setVisibility(View.GONE);
        endTv.setVisibility(View.GONE);

        // waveform
        waveformView = findViewById(R.id.wave_view);
        musicTrimView = findViewById(R.id.music_trim_view);

        // Fade
        fadeInTv = findViewById(R.id.fade_in_tv);
        fadeOutTv = findViewById(R.id.fade_out_tv);
        fadeInTv.setOnClickListener(v -> onFadeInClick(v));
        fadeOutTv.setOnClickListener(v -> onFadeOutClick(v));

        submitIv.setOnClickListener(v -> onDoneClick(v));

        // Voice
        voiceIcon = findViewById(R.id.voice_iv);
        voiceTv = findViewById(R.id.voice_tv);
        voiceSeekBar = findViewById(R.id.voice_seek_bar);
        voiceIcon.setOnClickListener(v -> onVoiceClick(v));

        // Fires for user drags and also for setProgress calls from onVoiceClick and
        // setMusicEditor, so the icon, the label and the player volume stay in step: a progress of
        // 50 becomes 0.5 on the player.
        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateVoiceVolume(progress);
                if (player != null) {
                    player.setVolume(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Analytics.logEvent("homepage_slideshow_music_volume");
            }
        });

    }

    private void onFadeInClick(View v) {
        // The event name is chosen from the state before the toggle, so the first tap on an off
        // fade logs the fade-in event.
        Analytics.logEvent(fadeInOn ? "homepage_slideshow_music_unfadein" : "homepage_slideshow_music_fadein");
        fadeInOn = !fadeInOn;
        updateFadeStyle(fadeInOn, fadeInTv);
    }

    private void onFadeOutClick(View v) {
        Analytics.logEvent(fadeOutOn ? "homepage_slideshow_music_unfadeout" : "homepage_slideshow_music_fadeout");
        fadeOutOn = !fadeOutOn;
        updateFadeStyle(fadeOutOn, fadeOutTv);
    }

    private void onDoneClick(View v) {
        Analytics.logEvent("homepage_slideshow_music_done");
        submit();
    }

    private void onVoiceClick(View v) {
        // A non-zero volume is saved and the slider is set to 0; the slider listener then swaps
        // the icon and mutes the player.
        if (voiceSeekBar.getProgress() != 0) {
            Analytics.logEvent("homepage_slideshow_music_mute");
            savedVolume = voiceSeekBar.getProgress();
            voiceSeekBar.setProgress(0);
        } else {
            Analytics.logEvent("homepage_slideshow_music_unmute");
            voiceSeekBar.setProgress(savedVolume);
        }
    }

    /**
     * Shows the time at fraction start and moves the label along the track, which is taken as the
     * screen width minus 96dp and starting 32dp in, then shifted 15dp left. For example, start 0.5
     * on a 1080px screen at density 3 gives 96 + (1080 - 288) * 0.5 = 492px, so the margin is
     * 447px.
     */
    private void setUpStartTv(float start) {
        if (musicEditor == null) {
            startTv.setVisibility(View.GONE);
            return;
        } else if (startTv.getVisibility() != View.VISIBLE) {
            startTv.setVisibility(View.VISIBLE);
        }
        int time = (int) (musicEditor.getDuration() * start);
        startTv.setText(formatTime(time));
        float width = DensityUtil.dp(32.0F) + (DensityUtil.screenWidth() - DensityUtil.dp(96.0F)) * start;
        int paddingLeft = (int) (width - DensityUtil.dp(15.0F));
        // The cast requires the label's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) startTv.getLayoutParams();
        params.leftMargin = paddingLeft;
        startTv.setLayoutParams(params);
    }

    /**
     * Same as setUpStartTv but with no 15dp shift and a 33dp start. With end 1.0 on a 1080px
     * screen at density 3, the margin is 99 + 792 = 891px.
     */
    private void setUpEndTv(float end) {
        if (musicEditor == null) {
            endTv.setVisibility(View.GONE);
            return;
        } else if (endTv.getVisibility() != View.VISIBLE) {
            endTv.setVisibility(View.VISIBLE);
        }
        // For example, a 200000 ms clip at fraction 0.25 gives 50000, shown as 00:50.0.
        int time = (int) (musicEditor.getDuration() * end);
        endTv.setText(formatTime(time));
        int width = (int) ((DensityUtil.screenWidth() - DensityUtil.dp(96.0F)) * end);
        int paddingLeft = DensityUtil.dp(33.0F) + width;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) endTv.getLayoutParams();
        params.leftMargin = paddingLeft;
        endTv.setLayoutParams(params);
    }

    /**
     * The order matters: the fields are filled first, then the trim view, then the player. The
     * volume is applied after setupPlayer so the new player gets it, and the fade styles follow
     * the copied flags.
     */
    public void setMusicEditor(VideoClip musicEditor) {
        Analytics.logEvent("homepage_slideshow_music_play");
        Analytics.logEvent("homepage_slideshow_music_clip_visit");
        this.musicEditor = musicEditor;
        if (this.musicEditor != null) {
            musicNameTv.setText(musicEditor.getTitle());
            totalTv.setText(getResources().getString(R.string.total,
                    formatTime(musicEditor.getEnd() - musicEditor.getStart())));
            this.clipStartMs = musicEditor.getStart();
            this.clipEndMs = musicEditor.getEnd();
            this.fadeInOn = musicEditor.isFadeIn();
            this.fadeOutOn = musicEditor.isFadeOut();
            splitTv.setText(formatTime(this.clipStartMs));
            setupTrimView(musicEditor);
            setupPlayer(musicEditor);
            voiceSeekBar.setProgress(musicEditor.getVolume());
            updateVoiceVolume(musicEditor.getVolume());
            if (player != null) {
                player.setVolume(musicEditor.getVolume() / 100f);
            }
            updateFadeStyle(fadeInOn, fadeInTv);
            updateFadeStyle(fadeOutOn, fadeOutTv);
            // load the waveform
            final Handler handler = getHandler();
            // Decoding runs off the UI thread, and only the finished result is posted back.
            new Thread(() -> loadSoundFile(musicEditor, handler)).start();
        }
    }

    private void loadSoundFile(final VideoClip musicEditor, final Handler handler) {
        try {
            FrameExtractor2 soundFile = FrameExtractor2.load(musicEditor.getPath());
            // A null result or handler leaves the waveform empty; an IOException is only printed.
            if (soundFile != null && handler != null) {
                handler.post(()-> onSoundFileLoaded(soundFile));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onSoundFileLoaded(FrameExtractor2 soundFile) {
        applySoundFile(soundFile);
    }

    private void updateFadeStyle(boolean fadeOn, TextView textView) {
        if (fadeOn) {
            textView.setBackgroundResource(R.drawable.ic_fade_selected_bg);
            textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white_color, null));
        } else {
            textView.setBackgroundResource(R.drawable.ic_fade_unselected_bg);
            textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.seek_bg, null));
        }
    }

    private void updateVoiceVolume(int volume) {
        if (voiceVolume == 0 && volume != 0) {
            voiceIcon.setImageResource(R.drawable.ic_music_voice_normal);
        }

        if (voiceVolume != 0 && volume == 0) {
            voiceIcon.setImageResource(R.drawable.ic_music_voice_uneable);
        }
        voiceVolume = volume;
        voiceTv.setText(volume + "%");
    }

    /**
     * Runs on the UI thread through handler.post and does nothing if no clip is set. It stores the
     * decoded data on the clip and on the waveform, then wires the waveform's play and pause taps
     * to the player and the progress handler.
     */
    private void applySoundFile(FrameExtractor2 soundFile) {
        if (musicEditor == null) {
            return;
        }
        musicEditor.setSoundFile(soundFile);
        waveformView.setSoundFile(soundFile);
        waveformView.setOnPlayListener(new WaveformView.OnPlayListener() {

            @Override
            public void onPause(float startFraction) {
                if (player != null) {
                    player.pause();
                    if (playerHandler != null) {
                        playerHandler.sendEmptyMessage(PlayerHandler.MSG_STOP);
                    }
                }
            }

            @Override
            public void onPlay(float startFraction) {
                if (player != null) {
                    // Converts the tapped fraction to ms: 0.4 of 150000 seeks to 60000.
                    int startPosition = (int) (startFraction * musicEditor.getDuration());
                    player.seekTo(startPosition);
                    player.play();
                    if (playerHandler != null) {
                        playerHandler.sendEmptyMessage(PlayerHandler.MSG_START);
                    }
                }
            }
        });
    }

    /**
     * Tears down any previous player and handler first, so repeated setMusicEditor calls leave one
     * player. An empty or missing path returns with player null, and later calls then skip
     * playback.
     */
    private void setupPlayer(VideoClip musicEditor) {
        if (player != null) {
            player.release();
            player = null;
        }
        if (playerHandler != null) {
            playerHandler.removeCallbacksAndMessages(null);
            playerHandler = null;
        }
        if (TextUtils.isEmpty(musicEditor.getPath())) {
            return;
        }
        if (!new File(musicEditor.getPath()).exists()) {
            return;
        }
        player = new AudioPlayer(musicEditor.getPath());
        player.prepare();
        player.setListener(new PlayerListener() {
            @Override
            public void onProgress(int progress) {
                player.seekTo(clipStartMs);
            }

            @Override
            public void onComplete() {
                // Re-prepares the player after it finishes, unless release has already cleared it.
                if (player != null) {
                    player.prepare();
                }
            }
        });
        // The waveform range is given as fractions: start 30000 of 120000 gives 0.25.
        waveformView.setRange((float) musicEditor.getStart() / musicEditor.getDuration(),
                (float) musicEditor.getEnd() / musicEditor.getDuration());
        // Made once per player: the old one was dropped above, so each setup binds a new handler
        // to the new player.
        playerHandler = new PlayerHandler(player, progress -> setPlayPosition(progress));
        playerHandler.sendEmptyMessageDelayed(PlayerHandler.MSG_START, 100);
    }

    /**
     * Assumes playerHandler exists whenever player does, which holds after setupPlayer.
     */
    public void pause() {
        if (player != null) {
            player.pause();
            playerHandler.sendEmptyMessage(PlayerHandler.MSG_STOP);
        }
    }

    /**
     * Rebuilds the progress handler if release cleared it while the player object survived.
     */
    public void play() {
        if (player != null) {
            player.play();
            if (playerHandler == null) {
                playerHandler = new PlayerHandler(player, progress -> setPlayPosition(progress));
            }
            playerHandler.sendEmptyMessage(PlayerHandler.MSG_START);
        }
    }

    private void setupTrimView(VideoClip musicEditor) {
        if (musicEditor == null) {
            return;
        }
        // reset restores the sentinel offsets. setRange reads widths that are set during measure,
        // so updateTrimRange is posted a short delay later instead of running here.
        musicTrimView.reset();
        postDelayed(() -> updateTrimRange(musicEditor), 16L);

        musicTrimView.setOnChangedListener(new MusicTrimView.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(float start, float end) {
                Analytics.logEvent("homepage_slideshow_music_clip");
                // Converts the fractions back to ms: 0.1 and 0.6 of 200000 give 20000 and 120000,
                // and the total shows 01:40.0.
                clipStartMs = (int) (start * musicEditor.getDuration());
                clipEndMs = (int) (end * musicEditor.getDuration());
                if (player != null) {
                    player.seekTo(clipStartMs);
                }
                totalTv.setText(getResources().getString(R.string.total, formatTime(clipEndMs - clipStartMs)));
                // The floating labels are shown only while a handle is being dragged.
                startTv.setVisibility(View.GONE);
                endTv.setVisibility(View.GONE);
            }

            @Override
            public void onRangeChanging(float start, float end) {
                // The waveform follows the handles on every drag event, before the finger lifts.
                waveformView.setRange(start, end);
                if (startFraction != start) {
                    startFraction = start;
                    setUpStartTv(startFraction);
                }
                if (endFraction != end) {
                    endFraction = end;
                    setUpEndTv(endFraction);
                }
            }
        });
    }

    /**
     * Also seeds startFraction and endFraction, so onRangeChanging redraws a label only once its
     * side really moves.
     */
    private void updateTrimRange(VideoClip recorder) {
        startFraction = (float) clipStartMs / recorder.getDuration();
        endFraction = (float) clipEndMs / recorder.getDuration();
        musicTrimView.setRange(startFraction, endFraction);
        musicTrimView.setVisibility(View.VISIBLE);
    }

    /**
     * Formats as mm:ss.t with the tenths truncated. Minutes are not capped, so 125400 gives
     * 02:05.4 and 61 minutes give 61:00.0.
     */
    private String formatTime(int duration) {
        int totalSeconds = duration / 1000;
        int tenthDuration = (duration % 1000) / 100;
        int minute = totalSeconds / 60;
        int second = totalSeconds % 60;
        String minuteResult = minute >= 10 ? minute + "" : "0" + minute;
        String secondResult = second >= 10 ? second + "" : "0" + second;
        String result = minuteResult + ":" + secondResult + "." + tenthDuration;
        return result;
    }

    /**
     * The handler reference is dropped, and play creates a new one if the player is used again.
     */
    public void release() {
        musicTrimView.setVisibility(View.GONE);
        if (player != null) {
            player.release();
            player = null;
        }
        if (playerHandler != null) {
            playerHandler = null;
        }
    }

    public void setOnModifyListener(OnModifyListener modifyListener) {
        this.modifyListener = modifyListener;
    }

    /**
     * Called with the playback position in ms. Once it reaches clipEndMs, playback jumps to
     * clipStartMs, so it loops inside the trim: with end 35000, a position of 35020 seeks back to
     * 5000.
     */
    private void setPlayPosition(int position) {
        splitTv.setText(formatTime(position));
        float currentOffset = (float) position / musicEditor.getDuration();
        waveformView.setPlayProgress(currentOffset);
        if (position >= clipEndMs && player != null) {
            player.seekTo(clipStartMs);
        }
    }

    /**
     * Called by submit after the edits are written and by cancel without writing them.
     */
    public interface OnModifyListener {
        void onSubmit();
    }

    /**
     * Back on the panel: the pending edits are dropped, nothing is written to the clip, and the
     * listener is told the panel is done, so the editor closes it with the clip as it was.
     */
    public void cancel() {
        release();
        if (modifyListener != null) {
            modifyListener.onSubmit();
        }
    }

    /**
     * A selection under 1000 ms shows a toast and returns with the clip unchanged and the listener
     * not called; 5000 to 5800 is rejected this way. Otherwise every pending field is copied to
     * the clip.
     */
    public void submit() {
        if (clipEndMs - clipStartMs < 1000) {
            ToastHelper.show(R.string.slideshow_music_duration);
            return;
        }
        musicEditor.setStart(clipStartMs);
        musicEditor.setEnd(clipEndMs);
        musicEditor.setFadeIn(fadeInOn);
        musicEditor.setFadeOut(fadeOutOn);
        musicEditor.setVolume(voiceVolume);
        if (modifyListener != null) {
            modifyListener.onSubmit();
        }
    }
}
