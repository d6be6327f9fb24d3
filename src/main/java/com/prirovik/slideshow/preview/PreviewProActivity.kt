/*
 * Shows the result screen for a rendered slideshow or effect video. While rendering, a progress
 * overlay blocks the page; once PreviewManager reports completion, the overlay is replaced by a
 * tappable thumbnail and a full share list. Working state lives in `extras`, which is seeded from
 * the launching intent or from saved state and written back in onSaveInstanceState, so a finished
 * video survives recreation. While `converting` is true, the back key and the cancel button open a
 * cancel dialog instead of leaving; confirming it cancels through PreviewManager and finishes
 * after a short delay.
 */
package com.prirovik.slideshow.preview

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quatatro.common.Analytics
import com.prirovik.ads.AdViewBinder
import com.prirovik.ads.PromoDialogs
import com.prirovik.common.utils.AppUtils
import com.prirovik.slideshow.R
import com.prirovik.slideshow.ResourceManager
import com.prirovik.slideshow.api.beans.MyVideo
import com.prirovik.slideshow.base.BaseAppCompatActivity
import com.prirovik.slideshow.display.DisplayVideoActivity
import com.prirovik.slideshow.main.LoadActivity
import com.prirovik.slideshow.preview.adapter.ShareAdapter
import com.prirovik.slideshow.preview.share.ShareOptionsFactory
import com.prirovik.slideshow.utils.MediaUtils2
import com.prirovik.slideshow.widgets.CircleProgressView
import com.prirovik.zenutilis.DrawableUtils
import com.zentertain.video.medialib.MediaApi
import java.io.Serializable

class PreviewProActivity : BaseAppCompatActivity() {
    /**
     * Stays null until setVideo runs; the thumbnail click opens the player only when it is set,
     * and only this class can assign it.
     */
    var video : MyVideo? = null
        private set
    /**
     * Set once in setupViews when the FROM extra is "FROM_EFFECT_VIDEO"; it picks between effect
     * and slideshow event names and which share list is built.
     */
    private var fromEffect  = false
    private lateinit var  adapter :ShareAdapter

    /**
     * Holds the last cancel dialog, so a back press while it is showing does not open a second
     * one; setVideo dismisses it when rendering ends.
     */
    private var dialog :Dialog?=null
    /**
     * True from onStart until onComplete or onCancel; it is not put into extras, so after
     * recreation it starts as false.
     */
    private var converting = false
    /**
     * The single bundle that onSaveInstanceState writes out; a fresh launch fills it from the
     * intent, and setVideo adds the finished video.
     */
    private var extras = Bundle()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_preview_pro)
        this.setStatusBarColor(R.color.bg)
        if (savedInstanceState != null) {
            // Merges the saved state into the intent so that setupViews, which reads FROM from the
            // intent, sees the same origin after recreation.
            this.intent.putExtras(savedInstanceState)
            // FROM and the video stored by setVideo are copied into the working extras, so they
            // are carried into the next onSaveInstanceState.
            this.extras.putString("FROM", savedInstanceState.getString("FROM"))
            this.extras.putSerializable("BUNDLE_KEY_VIDEO", savedInstanceState.getSerializable("BUNDLE_KEY_VIDEO"))
        } else {
            this.extras.putAll(this.intent?.extras)
        }

        // Must run before setVideo, because setVideo uses the lateinit `adapter`, which only
        // setupViews assigns.
        this.setupViews()
        this.loadAd()
        if (savedInstanceState != null) {
            // The nullable cast yields null when no video was saved, such as when rendering had
            // not finished before recreation.
            val savedVideo = extras.getSerializable("BUNDLE_KEY_VIDEO") as MyVideo?

            if (savedVideo != null) {
                setVideo(savedVideo)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putAll(this.extras)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if(fromEffect) logEvent("effect_save_return")
                // While converting, returning false without calling super skips the default back
                // handling, so the screen stays open and the dialog asks first.
                if(converting) {
                    if (this.dialog == null || !this.dialog!!.isShowing) {
                        showCancelDialog()
                    }
                    return false
                }
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // Releases PreviewManager only when the activity is really ending, not on ordinary pauses
        // such as opening the player.
        if(isFinishing)
            this.releaseCache()
    }

    override fun onDestroy() {
        logEvent("slideshow_save_return")
        super.onDestroy()
    }

    private fun releaseCache() {
        PreviewManager.getInstance().release()
    }

    private fun showCancelDialog() {
        // Does nothing once finishing, so no dialog is attached to a closing activity.
        if (isFinishing) {
            return
        }
        // The listener runs when cancelling is confirmed: it shows the cancel layout, hides the
        // progress views, asks PreviewManager to cancel, then finishes after 1500 ms so the cancel
        // state is visible briefly.
        this.dialog = PromoDialogs.createCancelDialog(this@PreviewProActivity, View.OnClickListener {
            if(fromEffect)
            {
                logEvent("homepage_effect_save_cancel")
            }else{
                logEvent("homepage_slideshow_save_cancel")
            }

            val cancel_layout = findViewById<LinearLayout>(R.id.cancel_layout)
            cancel_layout.visibility = View.VISIBLE
            val cancel_iv = findViewById<LinearLayout>(R.id.cancel_iv)
            cancel_iv.visibility = View.GONE
            val circle_progress_view = findViewById<CircleProgressView>(R.id.circle_progress_view)
            circle_progress_view.visibility = View.GONE

            val progress_tv = findViewById<TextView>(R.id.progress_tv)
            progress_tv.visibility = View.GONE
            PreviewManager.getInstance().cancel()
            findViewById<LinearLayout>(R.id.cancel_iv).postDelayed({ this.finish() }, 1500L)
        })
        // The created dialog may be null, so it is only shown when present.
        if (this.dialog != null) {
            this.dialog!!.show()
        }
    }

    private fun setupViews() {
        // May be null when FROM was not supplied; TextUtils.equals then returns false, so the
        // slideshow branch is taken.
        val extra = intent?.getStringExtra("FROM")
        this.fromEffect = TextUtils.equals(extra,"FROM_EFFECT_VIDEO")
        if(fromEffect)
        {
            logEvent("homepage_effect_save_visit")
        }else{
            logEvent("homepage_slideshow_save_visit")
        }
        // The render listener is registered only for these two origins; any other FROM value gets
        // no progress or completion updates on this screen.
        if (TextUtils.equals(extra, "FROM_PHOTO_VIDEO") || TextUtils.equals(extra, "FROM_EFFECT_VIDEO")) {
            PreviewManager.getInstance().setListener(object : PreviewListener {
                override fun onStart() {
                    converting = true
                    showProcessingView()
                }

                override fun onProgress(progress: Int) {
                    showProgress(progress)
                }

                override fun onComplete(myVideo: MyVideo) {
                    converting = false
                    // Applied on the next frame
                    findViewById<ImageView>(R.id.content_iv).postDelayed({ setVideo(myVideo) }, 16L)
                }

                override fun onCancel() {
                    converting = false
                    finish()
                }
            })
        }

        // Setting even an empty click listener makes the overlay clickable, so taps on it are
        // consumed instead of reaching views beneath it.
        findViewById<RelativeLayout>(R.id.process_layout).setOnClickListener(PreviewProActivity.ProcessLayoutClickListener)
        findViewById<LinearLayout>(R.id.cancel_iv).setOnClickListener{ showCancelDialog() }
        findViewById<LinearLayout>(R.id.back_iv).setOnClickListener { finish()
            logEvent("homepage_slideshow_save_back")
        }

        findViewById<LinearLayout>(R.id.home_iv).setOnClickListener {
            if(fromEffect)
                logEvent("effect_save_home")
            else
                logEvent("slideshow_save_home")
            // Opens LoadActivity without finishing this screen.
            startActivity(Intent(this@PreviewProActivity, LoadActivity::class.java))
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this@PreviewProActivity, LinearLayoutManager.HORIZONTAL, false)
        adapter = ShareAdapter()
        recyclerView.adapter = adapter
        // This first share list uses the two-argument form; setVideo rebuilds it with a third
        // `true` argument once a finished video exists.
        adapter.setItems(ShareOptionsFactory.ShareOptionsCompanion.createShareList(this@PreviewProActivity, fromEffect))

        findViewById<TextView>(R.id.more_tv).setOnClickListener {
            Analytics.logEvent("homepage_slideshow_save_trymore")
            val i = Intent(this@PreviewProActivity, LoadActivity::class.java)
            // Passes the same FROM value on, so LoadActivity knows where the user came from.
            i.putExtra("FROM",extra)
            startActivity(i)
        }

        findViewById<ImageView>(R.id.content_iv).setOnClickListener {
            logEvent("homepage_slideshow_save_play")

            if (video != null) {
                val i = Intent(this@PreviewProActivity, DisplayVideoActivity::class.java)
                // The video travels as a Serializable extra, and the thumbnail is the shared
                // element for the "display" transition.
                i.putExtra("MY_VIDEO", video as Serializable)
                i.putExtra("FROM",extra)
                startActivity(i,
                        ActivityOptionsCompat.makeSceneTransitionAnimation(this@PreviewProActivity, findViewById<ImageView>(R.id.content_iv), "display").toBundle())
            }
        }

        findViewById<LinearLayout>(R.id.apply_story).setOnClickListener {
            if (fromEffect) {
                logEvent("homepage_effect_save_collage")
            } else {
                logEvent("homepage_slideshow_save_collage")
            }
            // Launches the app when it is installed; otherwise an ACTION_VIEW intent opens its
            // store page.
            if (AppUtils.isAppInstalled(applicationContext, "com.zentertain.photocollage")) {
                val intent = applicationContext.packageManager
                        .getLaunchIntentForPackage("com.zentertain.photocollage")
                startActivity(intent)
            } else {
                val url = "https://play.google.com/store/apps/details?id=com.zentertain.photocollage"
                val uri = Uri.parse(url)
                val it = Intent(Intent.ACTION_VIEW, uri)
                startActivity(it)
            }
        }

        // The 8 dp corner radius, converted to pixels, is shared by all four install buttons.
        val cornerRadius = DrawableUtils.dpToPx(8f)

        findViewById<TextView>(R.id.sm_install).setBackground(DrawableUtils.createRippleBackground(Color.WHITE,cornerRadius))
        findViewById<RelativeLayout>(R.id.rl_sm).setOnClickListener {
            if (fromEffect) {
                logEvent("homepage_effect_save_story")
            } else {
                logEvent("homepage_slideshow_save_story")
            }
            PromoDialogs.openAppOrStore("com.zentertain.storymaker")
        }
        findViewById<TextView>(R.id.call_install).setBackground(DrawableUtils.createRippleBackground(Color.WHITE,cornerRadius))
        findViewById<RelativeLayout>(R.id.rl_call).setOnClickListener {
            if (fromEffect) {
                logEvent("homepage_effect_save_callflash")
            } else {
                logEvent("homepage_slideshow_save_callflash")
            }
            PromoDialogs.openAppOrStore("com.zentertain.callflash")
        }

        findViewById<TextView>(R.id.pc_install).setBackground(DrawableUtils.createRippleBackground(Color.WHITE,cornerRadius))
        // This tile logs the same event names as the apply_story button.
        findViewById<RelativeLayout>(R.id.rl_pc).setOnClickListener {
            if (fromEffect) {
                logEvent("homepage_effect_save_collage")
            } else {
                logEvent("homepage_slideshow_save_collage")
            }
            PromoDialogs.openAppOrStore("com.zentertain.photocollage")
        }

        findViewById<TextView>(R.id.pe_install).setBackground(DrawableUtils.createRippleBackground(Color.WHITE,cornerRadius))
        findViewById<RelativeLayout>(R.id.rl_pe).setOnClickListener {
            if (fromEffect) {
                logEvent("homepage_effect_save_photoeditor")
            } else {
                logEvent("homepage_slideshow_save_photoeditor")
            }
            PromoDialogs.openAppOrStore("com.zentertain.photoeditor")
        }

        findViewById<View>(R.id.bottom_view).setOnClickListener(PreviewProActivity.BottomViewClickListener)
    }

    private fun loadAd() {
        AdViewBinder.loadNativeAd(this, findViewById<CardView>(R.id.ad_container), null)
    }

    /**
     * Hides the cancel layout and pause icon, shows the overlay, and resets the progress to 0 with
     * the initializing text. The scroll view is locked until setVideo unlocks it.
     */
    private fun showProcessingView() {
        val cancel_layout = findViewById<LinearLayout>(R.id.cancel_layout)
        cancel_layout.visibility = View.GONE
        val pause_iv = findViewById<ImageView>(R.id.pause_iv)
        pause_iv.visibility = View.GONE
        val process_layout = findViewById<RelativeLayout>(R.id.process_layout)
        process_layout.visibility = View.VISIBLE
        val bottom_view = findViewById<View>(R.id.bottom_view)
        bottom_view.visibility = View.VISIBLE

        findViewById<CircleProgressView>(R.id.circle_progress_view).setProgress(0)
        findViewById<TextView>(R.id.progress_tv).text = resources.getString(R.string.share_initializing)
        // The consuming touch listener stops the page from scrolling while the overlay is up.
        findViewById<ScrollView>(R.id.scroll_view).setOnTouchListener(PreviewProActivity.ScrollTouchConsume)
    }

    private fun showProgress(progress: Int) {
        findViewById<CircleProgressView>(R.id.circle_progress_view).setProgress(progress)
        // The progress value fills the string's format argument, and a literal "%" is added after
        // the result; for progress 42, the number 42 is formatted in and then "%" follows.
        val text = String.format(this.resources.getString(R.string.share_videoconverting), progress)
        findViewById<TextView>(R.id.progress_tv).text = "$text%"
    }

    private fun setVideo(myVideo: MyVideo) {
        this.video = myVideo
        // Storing the video here is what lets onSaveInstanceState and onCreate restore the
        // finished state.
        this.extras.putSerializable("BUNDLE_KEY_VIDEO", myVideo)
        findViewById<ImageView>(R.id.pause_iv).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.process_layout).visibility = View.GONE
        // The title is set to the video file path before the share items are rebuilt with the
        // finished-video variant.
        adapter.title = myVideo.videoFilePath
        adapter.setItems(ShareOptionsFactory.ShareOptionsCompanion.createShareList(this@PreviewProActivity, this.fromEffect,true))
        findViewById<View>(R.id.bottom_view).visibility = View.GONE
        val mediaApi = MediaApi()
        // Empty covers both null and "". The thumbnail path is derived from the video path and
        // saved on the MyVideo, and MediaApi then writes a frame to that path.
        if (TextUtils.isEmpty(myVideo.thumbnail)) {
            myVideo.thumbnail = ResourceManager.getThumbnailPath(myVideo.videoFilePath)
            mediaApi.getVideoThumb(myVideo.videoFilePath, myVideo.thumbnail)
        }
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, and that clears
        // the image.
        val bitmap = BitmapFactory.decodeFile(myVideo.thumbnail)
        findViewById<ImageView>(R.id.content_iv).setImageBitmap(bitmap)
        if (this.dialog != null) {
            this.dialog!!.dismiss()
        }

        if(ResourceManager.getVideoDir() != null && ResourceManager.getVideoDir().exists()){
            // Empties the video directory through MediaUtils2 once the result is shown; it runs
            // only when that directory exists.
            MediaUtils2.cleanDirectory(ResourceManager.getVideoDir().absolutePath,false)
        }
        // Scrolling works again once the overlay is gone.
        findViewById<ScrollView>(R.id.scroll_view).setOnTouchListener(PreviewProActivity.ScrollTouchPassThrough)
    }

    /**
     * Returning false leaves every touch to the ScrollView's own handling.
     */
    private object ScrollTouchPassThrough : View.OnTouchListener {
        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            return false
        }
    }

    /**
     * Returning true consumes every touch before the ScrollView sees it, so the page cannot
     * scroll.
     */
    private object ScrollTouchConsume : View.OnTouchListener {
        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            return true
        }
    }

    /**
     * The empty body only serves to make bottom_view clickable, so touches on it stop there.
     */
    private object BottomViewClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
        }
    }

    private object ProcessLayoutClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
        }
    }

    /**
     * Implemented in setupViews, whose state handling expects onStart first, then any onProgress
     * calls, then onComplete or onCancel to end the run.
     */
    interface PreviewListener {
        fun onStart()
        fun onProgress(progress: Int)
        fun onComplete(myVideo: MyVideo)
        fun onCancel()
    }

    companion object Companion {
        @JvmStatic
        fun start(context: Context,from:String) {
            val i = Intent(context, PreviewProActivity::class.java)
            i.putExtra("FROM",from)
            context.startActivity(i)
        }
    }
}
