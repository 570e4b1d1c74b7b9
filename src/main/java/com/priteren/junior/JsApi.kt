/*
 * Bridges a DWebView page to a native ExoPlayer. The page positions a video container over itself,
 * loads HLS streams, opens links and exits the app, and the player reports play, pause, ended and
 * per-second timeupdate events back through callHandler with positions in whole seconds.
 * @JavascriptInterface calls arrive off the UI thread, so view and player work is posted with
 * runOnUiThread. The expected order is setVideoRect, then loadVideo. loadVideo stores the URL,
 * releases any old player and then builds a new one. The player, mediaSource and the handler's
 * timer loop are shared state that releasePlayer resets together.
 */
package com.priteren.junior

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Assertions
import com.google.android.exoplayer2.util.ErrorMessageProvider
import com.google.android.exoplayer2.util.Util
import com.priteren.junior.api.APIUrl
import com.priteren.junior.ui.CustomPlayerControlView

import org.json.JSONObject

import wendu.dsbridge.DWebView

import kotlin.system.exitProcess

/**
 * The constructor looks up dwebview and videoView in the activity's current layout, so the
 * activity must have set its content view first.
 */
class JsApi(mainActivity: MainActivity) {
    private val activity: MainActivity
    private val dwebView: DWebView
    private val videoView: FrameLayout
    var TAG: String

    /*===============================================================================================================*/
    /*================================= EXO Player Properties         ===============================================*/
    /*===============================================================================================================*/
    lateinit var videoPlayerView: PlayerView
    /**
     * This and videoPlayerView are assigned only inside loadVideo, and initializePlayer reads
     * videoPlayerView, so neither may be touched before a loadVideo call has run.
     */
    lateinit var video_layout_touchpad: LinearLayout
    /**
     * Stays null until loadVideo sets it, and createLeafMediaSource dereferences it with !!.
     */
    private var dataSourceFactory: DataSource.Factory? = null
    /**
     * Null means no player exists. initializePlayer builds one only in that case, and
     * releasePlayer returns it to null.
     */
    private var player: SimpleExoPlayer? = null
    private var mediaSource: MediaSource? = null
    private var playerControlView: CustomPlayerControlView? = null
    /**
     * Only true is ever assigned, so every new player starts playing as soon as it is ready.
     */
    private var startAutoPlay = false
    private var startWindow = 0
    private var startPosition: Long = 0
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, which is where
     * countTimer runs, so JsApi must be built on a Looper thread such as the main thread.
     */
    var handler = Handler()
    private var videoStrUrl: String = ""

    // Reports the playback position (in seconds) to the web page every second
    private val countTimer: Runnable = object : Runnable {

        // Integer division drops milliseconds, so 65432 ms is sent as 65. The runnable reposts
        // itself until removeCallbacks stops it.
        override fun run() {
            Log.d(TAG, "timeupdate")
            dwebView.callHandler("timeupdate", arrayOf(player!!.currentPosition / 1000))
            handler.postDelayed(this, 1000)
        }
    }

    init {
        activity = mainActivity
        dwebView = activity.findViewById(R.id.dwebview)
        videoView = activity.findViewById(R.id.videoView)
        startAutoPlay = true
        TAG = MainActivity::class.java.name
    }

    @JavascriptInterface
    fun setVideoRect(args: Any): String {
        // args must be a JSON object string with width, height, x and y in dp. Each value is
        // scaled by density, so width 320 at density 2.0 becomes 640 px. A missing key makes
        // data.get throw inside the posted runnable.
        val data = JSONObject(args.toString())
        activity.runOnUiThread(Runnable {
            var metrics: DisplayMetrics = dwebView.resources.displayMetrics
            var width: Float = data.get("width").toString().toFloat() * metrics.density
            var height: Float = data.get("height").toString().toFloat() * metrics.density
            var x: Float = data.get("x").toString().toFloat() * metrics.density
            var y: Float = data.get("y").toString().toFloat() * metrics.density


            videoView.setX(x)
            videoView.setY(y)
            var lp: ViewGroup.LayoutParams = videoView.getLayoutParams()
            lp.width = width.toInt()
            lp.height = height.toInt()
            videoView.layoutParams = lp

            videoView.visibility = View.VISIBLE

            var controlView: View = activity.findViewById(R.id.player_control_view)

            val controlFullscreenView = controlView.findViewById<View>(R.id.exo_fullscreen)
            // The lambda captures this local flag and the rect. Each setVideoRect call installs a
            // new listener that replaces the old one, so fullscreen state restarts at false with
            // the newest rect.
            var isFullscreen: Boolean = false
            controlFullscreenView.setOnClickListener {
                // Leaving fullscreen restores the rect from this call and shows the web page
                // again.
                if (isFullscreen) {
                    videoView.setX(x)
                    videoView.setY(y)

                    var lp: ViewGroup.LayoutParams = videoView.getLayoutParams()
                    lp.width = width.toInt()
                    lp.height = height.toInt()
                    videoView.layoutParams = lp

                    var controllp: ViewGroup.LayoutParams = controlView.getLayoutParams()
                    controllp.width = width.toInt()
                    controlView.layoutParams = controllp
                    dwebView.visibility = View.VISIBLE
                    isFullscreen = false
                } else {
                    // Entering fullscreen fills the parent and widens the controls to the web
                    // view's width. That width is read before the view is hidden, so it is still
                    // the last laid-out width.
                    videoView.setX(0F)
                    videoView.setY(0F)
                    var lp: ViewGroup.LayoutParams = videoView.getLayoutParams()
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                    videoView.layoutParams = lp

                    var controllp: ViewGroup.LayoutParams = controlView.getLayoutParams()
                    controllp.width = dwebView.width
                    controlView.layoutParams = controllp
                    dwebView.visibility = View.GONE
                    isFullscreen = true
                }

            }

        })
        // The result is returned before the posted layout work has run.
        return "success";
    }

    @JavascriptInterface
    fun loadVideo(args: Any): String {
        // The video URL is read from the video_path key.
        val data = JSONObject(args.toString())
        activity.runOnUiThread(Runnable {
            videoPlayerView = activity.findViewById(R.id.video_player_view)
            playerControlView = activity.findViewById(R.id.player_control_view)
            video_layout_touchpad = activity.findViewById(R.id.video_layout_touchpad)
            // The player view's own controller is disabled in initializePlayer, so tapping this
            // touchpad is how the custom control view appears.
            video_layout_touchpad.setOnClickListener {
                playerControlView!!.show()
            }
            // The string is the user agent that is sent with HTTP requests.
            dataSourceFactory = DefaultHttpDataSourceFactory("exoplayer_video")
            videoPlayerView.setErrorMessageProvider(PlayerErrorMessageProvider())
            videoPlayerView.requestFocus()
            videoStrUrl = data.get("video_path").toString()
            // The old player and its timeupdate loop are stopped before a new one is built, so only
            // one of each exists; the URL must be stored first because initializePlayer reads it.
            releasePlayer()
            initializePlayer()
        })
        return "success";
    }

    @JavascriptInterface
    fun setOutLink(out_link: Any): String {
        var intent = Intent()
        intent.setAction(Intent.ACTION_VIEW)
        var uri: Uri
        val parsedLink = Uri.parse(out_link.toString())
        val linkScheme = parsedLink.scheme
        // A relative link has a null scheme, and the null-safe equals returns false for it, so it
        // takes the else branch.
        if (out_link.toString().contains("http") &&
            (linkScheme.equals("http", ignoreCase = true) || linkScheme.equals("https", ignoreCase = true))
        ) {
            uri = parsedLink
        } else {
            var apiUrl = APIUrl()
            uri = Uri.parse("https://" + apiUrl.domain + out_link)
        }
        intent.data = uri
        // If no activity handles the intent, startActivity throws ActivityNotFoundException.
        activity.startActivity(intent)
        return "success";
    }

    @JavascriptInterface
    fun appExit(msg: Any) {
        activity.finish()
        exitProcess(0)
    }

    /**
     * The early returns leave player null and play nothing: cleartext HTTP not permitted, or a
     * storage permission request pending.
     */
    private fun initializePlayer() {
        if (player == null) {
            val videoUri = Uri.parse(videoStrUrl)
            if (!Util.checkCleartextTrafficPermitted(videoUri)) {
                return
            }
            if (Util.maybeRequestReadExternalStoragePermission(activity, videoUri)) {
                return
            }
            mediaSource = createLeafMediaSource(videoUri) ?: return
            val player = SimpleExoPlayer.Builder(activity).build();
            this.player = player
            player.addListener(PlayerEventListener())
            player.playWhenReady = startAutoPlay;
            videoPlayerView.player = player
            // The same player drives the separate playerControlView.
            videoPlayerView.useController = false
            playerControlView!!.player = player
        }
        // Both flags are true, so the source restarts from its default position with state reset.
        // This also covers the case where the player already existed, as on the onPlayerError
        // retry path.
        player!!.prepare(mediaSource!!, true, true)
    }

    /**
     * The timer is removed even when no player exists. Clearing mediaSource makes the next
     * initializePlayer create a fresh source.
     */
    private fun releasePlayer() {
        handler.removeCallbacks(countTimer)
        if (player != null) {
            updateStartPosition();
            player!!.release();
            player = null;
            mediaSource = null;
        }
    }

    private fun showControls() {
        // A timeout of 0 keeps the controls visible until they are hidden explicitly. STATE_READY
        // later sets the timeout back to 3000 ms.
        playerControlView!!.showTimeoutMs = 0
        playerControlView!!.show()
    }

    private fun updateStartPosition() {
        if (player != null) {
            startAutoPlay = true
            // The current window index is kept and the position is reset to 0.
            startWindow = player!!.currentWindowIndex
            startPosition = 0
        }
    }

    private fun clearStartPosition() {
        startAutoPlay = true
        startWindow = -1
        startPosition = -9223372036854775807L
    }

    private fun createLeafMediaSource(videoUri: Uri): MediaSource? {
        // The stream is always treated as HLS, whatever the URL's extension.
        val factory: HlsMediaSource.Factory = HlsMediaSource.Factory(dataSourceFactory!!)
        return factory.createMediaSource(videoUri)
    }

    private inner class PlayerEventListener : Player.EventListener {

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying){
                Log.d(TAG, "Player isPlaying")
                // The play event carries the current second, and timeupdate ticks follow one
                // second later.
                dwebView.callHandler("play", arrayOf(player!!.currentPosition / 1000))
                // A single delayed post starts the loop; removeCallbacks on pause or release stops
                // it, so a second play event without a pause would run two loops at once.
                handler.postDelayed(countTimer, 1000)
            }else{
                Log.d(TAG, "Player Stop")
                dwebView.callHandler("pause", arrayOf(player!!.currentPosition / 1000))
                handler.removeCallbacks(countTimer)
            }
        }

        override fun onPlayerStateChanged(
            playWhenReady: Boolean,
            playbackState: Int
        ) {
            // ENDED and READY are checked separately, so other states such as buffering send
            // nothing to the page.
            if (playbackState == Player.STATE_ENDED) {
                Log.d(TAG, "Player.STATE_ENDED")
                dwebView.callHandler("ended", arrayOf(player!!.currentPosition / 1000))
            }
            if (playbackState == Player.STATE_READY) {
                Log.d(TAG, "Player.STATE_READY")
                Assertions.checkNotNull(playerControlView).showTimeoutMs =
                    3000
            }

        }

        override fun onPlayerError(e: ExoPlaybackException) {
            // A stream that fell behind its live window is re-prepared from the default position.
            // Any other error pins the controls open, while PlayerView shows the message from
            // PlayerErrorMessageProvider.
            if (isBehindLiveWindow(e)) {
                clearStartPosition();
                initializePlayer();
            } else {
                showControls();
            }
        }
    }

    /**
     * Decoder initialization failures are mapped to specific strings: a failed decoder query, no
     * secure decoder, no decoder for the MIME type, or a named decoder that failed to start.
     * Everything else gets the generic message, and the first element of the Pair is always 0.
     */
    private inner class PlayerErrorMessageProvider : ErrorMessageProvider<ExoPlaybackException> {
        override fun getErrorMessage(e: ExoPlaybackException): Pair<Int, String> {
            var errorString: String = activity.getString(R.string.error_generic)
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                val cause: Exception = e.rendererException
                if (cause is MediaCodecRenderer.DecoderInitializationException) {
                    val decoderInitializationException = cause
                    if (decoderInitializationException.codecInfo == null) {
                        errorString = if (cause.cause is MediaCodecUtil.DecoderQueryException) {
                            activity.getString(R.string.error_querying_decoders)
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            activity.getString(
                                R.string.error_no_secure_decoder,
                                decoderInitializationException.mimeType
                            )
                        } else {
                            activity.getString(
                                R.string.error_no_decoder,
                                decoderInitializationException.mimeType
                            )
                        }
                    } else {
                        errorString = activity.getString(
                            R.string.error_instantiating_decoder,
                            decoderInitializationException.codecInfo!!.name
                        )
                    }
                }
            }

            return Pair.create(0, errorString)
        }
    }

    companion object {
        /**
         * Only source errors are considered, and the whole cause chain is searched, so a
         * BehindLiveWindowException wrapped at any depth still counts.
         */
        private fun isBehindLiveWindow(e: ExoPlaybackException): Boolean {
            if (e.type != ExoPlaybackException.TYPE_SOURCE) {
                return false
            }
            var cause: Throwable? = e.sourceException
            while (cause != null) {
                if (cause is BehindLiveWindowException) {
                    return true
                }
                cause = cause.cause
            }
            return false
        }
    }
}
