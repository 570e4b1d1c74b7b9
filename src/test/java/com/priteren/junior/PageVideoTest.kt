/*
 * Plays video inside MainActivity through the bridge calls a page would make. setVideoRect places
 * the video view, loadVideo plays an HLS playlist that Server serves, and the app reports play,
 * timeupdate, ended and pause back through evaluateJavascript, which RecordingWebView records in
 * full. The player loads on its own thread, so the first event needs waitFor. After that, idle()
 * advances the main looper's clock, which drives both the player's position and its delayed tasks.
 */
package com.priteren.junior

import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerView
import com.priteren.junior.ui.CustomPlayerControlView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class], qualifiers = "w640dp-h360dp-xhdpi")
class PageVideoTest {
    private val controller = startMain()
    private val main = controller.get()
    private val web = main.webView()
    private val videoView = main.findViewById<View>(R.id.videoView)
    private val controls = main.findViewById<CustomPlayerControlView>(R.id.player_control_view)
    private val playerView = main.findViewById<PlayerView>(R.id.video_player_view)

    @Before
    fun backend() = Backend.start()

    /** What the app told the page, as "event",[seconds]. */
    private fun events() = scripts(web).map { it.substringAfter('(').substringBeforeLast(')') }

    private fun idle(millis: Long) = ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS)

    private fun play(path: String) {
        page(web, "setVideoRect", """{"x":10,"y":20,"width":160,"height":90}""")
        page(web, "loadVideo", """{"video_path":"$DOMAIN$path"}""")
    }

    @Test
    fun videoRectPlacesTheVideoInCssPixelsAndFullscreenTogglesIt() {
        page(web, "setVideoRect", """{"x":10,"y":20,"width":160,"height":90}""")
        assertEquals(View.VISIBLE, videoView.visibility)
        // At density 2, x 10, y 20, width 160 and height 90 become 20, 40, 320 and 180.
        assertEquals(listOf(20f, 40f, 320f, 180f), listOf(videoView.x, videoView.y,
            videoView.layoutParams.width.toFloat(), videoView.layoutParams.height.toFloat()))
        val fullscreen = controls.findViewById<View>(R.id.exo_fullscreen)
        fullscreen.performClick()
        assertEquals(listOf(0f, 0f, MATCH_PARENT.toFloat()), listOf(videoView.x, videoView.y, videoView.layoutParams.width.toFloat()))
        assertEquals(View.GONE, web.visibility)
        fullscreen.performClick()
        // A second tap restores the rectangle that was set before full screen.
        assertEquals(listOf(20f, 320f), listOf(videoView.x, videoView.layoutParams.width.toFloat()))
        assertEquals(View.VISIBLE, web.visibility)
    }

    @Test
    fun hlsVideoTellsThePagePlayTimeupdateEachSecondAndEnded() {
        play("/video.m3u8")
        waitFor { events().isNotEmpty() }
        idle(3500) // the playlist's segments last 2.0 + 1.5 s
        // Playback runs 3.5 s, so ended and pause both report 3, the whole seconds played.
        assertEquals(listOf("\"play\",[0]", "\"timeupdate\",[1]", "\"timeupdate\",[2]", "\"timeupdate\",[3]",
            "\"ended\",[3]", "\"pause\",[3]"), events())
    }

    @Test
    fun loadingAnotherVideoKeepsOneTimeupdateLoop() {
        play("/video.m3u8")
        waitFor { events().isNotEmpty() }
        idle(500)
        page(web, "loadVideo", """{"video_path":"$DOMAIN/video.m3u8"}""")
        // Reloading mid-play starts over and sends a second play event.
        waitFor { events().count { it.startsWith("\"play\"") } == 2 }
        val before = events().size
        idle(2000)
        // Two seconds later only two timeupdates arrive, counted from the reload; a loop left over
        // from the first load would add more.
        assertEquals(listOf("\"timeupdate\",[1]", "\"timeupdate\",[2]"), events().drop(before))
    }

    @Test
    fun controlsAndLeavingTheActivityPausePlayback() {
        play("/video.m3u8")
        waitFor { events().isNotEmpty() }
        main.findViewById<View>(R.id.video_layout_touchpad).performClick()
        assertEquals(View.VISIBLE, controls.visibility)
        idle(1200)
        controls.findViewById<View>(R.id.exo_pause).performClick()
        // Paused 1.2 s in, the page is told second 1.
        assertEquals("\"pause\",[1]", events().last())
        idle(3000)
        assertEquals(View.GONE, controls.visibility) // hidden showTimeoutMs after the tap
        controls.findViewById<View>(R.id.exo_play).performClick()
        // The three idle seconds did not advance the paused player, so playing resumes at second
        // 1.
        assertEquals("\"play\",[1]", events().last())
        // Pausing the activity also pauses playback.
        controller.pause()
        assertEquals("\"pause\",[1]", events().last())
    }

    @Test
    fun missingPlaylistShowsTheErrorAndKeepsTheControlsUp() {
        play("/missing.m3u8")
        val message = playerView.getChildAt(0) as TextView
        waitFor { message.visibility == View.VISIBLE }
        assertEquals(main.getString(R.string.error_generic), message.text.toString())
        idle(10_000)
        assertEquals(View.VISIBLE, controls.visibility)
        // A timeout of 0 means show() posts no hide, so the controls are still up after ten
        // seconds.
        assertEquals(0, controls.showTimeoutMs)
    }

    @Test
    fun linkAwayFromTheTeachingViewsReleasesThePlayerAndHidesTheVideo() {
        play("/video.m3u8")
        waitFor { events().isNotEmpty() }
        web.webViewClient.shouldOverrideUrlLoading(web, "$DOMAIN/app/teaching-live-list-view")
        // A link to the teaching live list keeps the player, while a link to the index releases it
        // and hides the video view.
        assertNotNull(playerView.player)
        web.webViewClient.shouldOverrideUrlLoading(web, "$DOMAIN/app/index")
        assertNull(playerView.player)
        assertEquals(View.GONE, videoView.visibility)
    }
}
