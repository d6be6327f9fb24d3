/*
 * Plays a local video file named in the launching intent, loops it, and keeps a seek bar and
 * elapsed/total time labels in step with it. setupViews reads the MyVideo extra and checks the
 * file. If the file is present, it binds a VideoPlayer to the PlayView and starts playback with a
 * PlaybackListener attached. Each progress callback sets the bar's max to the duration and
 * restarts a linear animator that moves the bar to its end in real time. The play icon's
 * visibility is the shared play/pause state: GONE means playing and VISIBLE means paused.
 * Companion helpers forward to private instance methods so the nested listener can reach them.
 */
package com.prirovik.slideshow.display

import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import com.quatatro.common.BaseAppCompatActivity
import com.quatatro.common.ui.toast.ToastHelper
import com.githang.statusbar.StatusBarCompat
import com.prirovik.player.VideoPlayer
import com.prirovik.player.listener.PlayerListener
import com.prirovik.player.view.PlayView
import com.prirovik.slideshow.R
import com.prirovik.slideshow.R.id as Id
import com.prirovik.slideshow.api.beans.MyVideo
import java.io.File

class DisplayVideoActivity : BaseAppCompatActivity() {

    /**
     * Stays null when the file check fails; every use goes through ?., so lifecycle callbacks then
     * do nothing to playback.
     */
    private var player: VideoPlayer? = null
    /**
     * Moves the seek bar between player callbacks; cancelled whenever playback pauses or stops and
     * replaced on each restart.
     */
    private var progressAnimator: ObjectAnimator? = null
    /**
     * Created lazily by findViewCached.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_video)
        setupViews()
        StatusBarCompat.setStatusBarColor(this, ResourcesCompat.getColor(resources, R.color.black_color, theme))
    }

    private fun setupViews() {
        findViewById<FrameLayout>(Id.close_layout)
            .setOnClickListener { onBackPressed() }

        // The icon is GONE while playing, so a tap pauses; when it is visible, a tap resumes.
        findViewById<PlayView>(Id.playView).setOnClickListener {
            val playIcon = findViewById<ImageView>(Id.play_iv)
            if (playIcon.visibility == View.GONE) {
                pauseVideo(this)
            } else {
                resumeVideo(this)
            }
        }

        findViewById<SeekBar>(Id.seek_bar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Runs for every progress change, including those the animator makes, so the
                // elapsed label ticks while playing.
                findViewById<TextView>(Id.played_tv).text = formatTimeOf(this@DisplayVideoActivity, progress)
                if (fromUser) {
                    // Only user drags that stop short of the bar's max cause a seek.
                    if (progress < seekBar!!.max) {
                        player?.seekTo(progress)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Pausing cancels the animator so it does not move the bar during the drag;
                // releasing the bar leaves playback paused.
                pauseVideo(this@DisplayVideoActivity)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        // The extra under "MY_VIDEO" is cast directly to MyVideo.
        val myVideo: MyVideo = intent?.getSerializableExtra("MY_VIDEO") as MyVideo
        // An empty path and a missing file both show the same toast and finish with player left
        // null.
        if (TextUtils.isEmpty(myVideo.videoFilePath)) {
            ToastHelper.show("file not exists")
            finish()
            return
        }
        if (!File(myVideo.videoFilePath).exists()) {
            ToastHelper.show("file not exists")
            finish()
        } else {
            player = VideoPlayer(findViewById(Id.playView), myVideo.videoFilePath)
            startPlayback()
        }

    }


    /**
     * A nested, non-inner class, so it is given the player and activity explicitly.
     */
    private class PlaybackListener(
        private val player: VideoPlayer,
        private val activity: DisplayVideoActivity
    ) : PlayerListener() {

        override fun onProgress(duration: Int) {
            // Max is updated only when the reported duration differs, so the total label is
            // reformatted once per new duration, e.g. 125000 gives "02:05".
            if (activity.findViewById<SeekBar>(Id.seek_bar).max != duration) {
                activity.findViewById<SeekBar>(Id.seek_bar).max = duration
                refreshTotalTime(activity)
            }
            // Every progress callback restarts the animator from the bar's current progress.
            restartProgressAnimation(activity)
            activity.findViewById<ImageView>(Id.play_iv).visibility = View.GONE
        }

        override fun onCompletion() {//循环播放
            // Resetting the bar and seeking to 0 before resuming makes playback loop from the
            // start.
            activity.findViewById<SeekBar>(Id.seek_bar).progress = 0
            player.seekTo(0)
            resumeVideo(activity)
        }
    }

    private fun startPlayback() {
        val playIcon = findViewById<ImageView>(Id.play_iv)
        // Hidden before play so the tap handler treats the state as playing.
        playIcon.visibility = View.GONE
        player?.run {
            //播放监听
            setPlayListener(PlaybackListener(this, this@DisplayVideoActivity))
            //开始播放
            play()
        }
    }

    private fun pauseAndShowControls() {
        player?.pause()
        val playIcon = findViewById<ImageView>(Id.play_iv)
        playIcon.visibility = View.VISIBLE
        progressAnimator?.cancel()
    }

    private fun resumePlayback() {
        // Before animating, the bar is set to the media player's current position so the animation
        // starts from where playback actually is.
        player?.run {
            resume()
            val mediaPlayer = mediaPlayer()
            mediaPlayer?.let { player ->
                if (findViewById<SeekBar>(Id.seek_bar).progress != player.currentPosition) {
                    findViewById<SeekBar>(Id.seek_bar).progress = player.currentPosition
                }
            }
        }
        val playIcon = findViewById<ImageView>(Id.play_iv)
        playIcon.visibility = View.GONE
        startProgressAnimation()
    }

    private fun stopPlayback() {
        progressAnimator?.cancel()
        player?.release()
    }

    override fun onResume() {
        super.onResume()
        // Also runs right after onCreate on first launch, so resumePlayback follows startPlayback.
        resumePlayback()
    }

    override fun onPause() {
        super.onPause()
        // Playback is paused on every onPause; the player is released only when the activity is
        // finishing.
        pauseAndShowControls()
        if (isFinishing) {
            stopPlayback()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        ActivityCompat.finishAfterTransition(this)
    }

    /**
     * Posted to the UI thread because the player listener calls into this and the animator must
     * run there.
     */
    private fun startProgressAnimation() {
        runOnUiThread {
            progressAnimator?.cancel()
            progressAnimator =
                ObjectAnimator.ofInt(findViewById<SeekBar>(Id.seek_bar),
                    "progress",
                    findViewById<SeekBar>(Id.seek_bar).progress,
                    findViewById<SeekBar>(Id.seek_bar).max)
            progressAnimator?.apply {
                // Duration equals the remaining progress in milliseconds, so the bar advances one
                // unit per millisecond, e.g. progress 15000 of max 60000 animates to 60000 over
                // 45000 ms.
                duration =
                    (findViewById<SeekBar>(Id.seek_bar).max - findViewById<SeekBar>(Id.seek_bar).progress).toLong()
                interpolator = LinearInterpolator()
                start()
            }
        }
    }

    private fun updateTotalTime() {
        val totalDuration = findViewById<SeekBar>(Id.seek_bar).max
        val totalTimeView = findViewById<TextView>(Id.total_tv)
        totalTimeView.text = formatTime(totalDuration)
    }

    private fun formatTime(timeMs: Int): String {
        // Integer division drops partial seconds, and minutes are not wrapped into hours, e.g.
        // 125999 gives "02:05" and 3600000 gives "60:00".
        var totalSeconds = timeMs / 1000
        var minutes = totalSeconds / 60
        var seconds = totalSeconds % 60
        var minutesStr = minutes.toString()
        // Pads single digits to two, e.g. 7 minutes 3 seconds gives "07:03".
        if (minutes < 10) {
            minutesStr = "0" + minutesStr
        }
        var secondsStr = seconds.toString()
        if (seconds < 10) {
            secondsStr = "0" + secondsStr
        }
        return "$minutesStr:$secondsStr"
    }

    companion object {

        private fun refreshTotalTime(activity: DisplayVideoActivity) {
            activity.updateTotalTime()
        }

        private fun formatTimeOf(activity: DisplayVideoActivity, timeMs: Int): String {
            return activity.formatTime(timeMs)
        }

        private fun pauseVideo(activity: DisplayVideoActivity) {
            activity.pauseAndShowControls()
        }

        private fun resumeVideo(activity: DisplayVideoActivity) {
            activity.resumePlayback()
        }

        private fun restartProgressAnimation(activity: DisplayVideoActivity) {
            activity.startProgressAnimation()
        }
    }

    // Looks up a view by id and caches it for later lookups
    fun findViewCached(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null from findViewById is stored too, and because null counts as a miss, that lookup
        // is repeated on later calls.
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }
}
