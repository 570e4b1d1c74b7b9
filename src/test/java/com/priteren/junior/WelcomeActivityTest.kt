/*
 * Starts the app as the launcher would and checks the intro. WelcomeActivity comes first, fits its
 * VideoView to 16:9 within the screen, and plays a raw resource. Once the video completes, it
 * opens LoginActivity and finishes.
 */
package com.priteren.junior

import android.media.MediaPlayer
import android.widget.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {
    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    fun playsTheIntroFittedThenOpensLogin() {
        val activity = launchApp()
        assertTrue(activity is WelcomeActivity)
        val videoView = activity.findViewById<VideoView>(R.id.videoView)
        // 640 / 9 * 16 = 1136 is wider than 360, so the width decides: 360 / 16 * 9 = 198, 198 / 9 * 16 = 352.
        assertEquals(352, videoView.layoutParams.width)
        assertEquals(198, videoView.layoutParams.height)
        // The same numeric id is opened below to check that the raw resource has content.
        assertEquals("android.resource://com.priteren.junior/2131623936", shadowOf(videoView).videoPath)
        assertEquals(ShadowVideoView.START, shadowOf(videoView).currentVideoState)
        assertTrue(activity.resources.openRawResource(2131623936).use { it.readBytes().isNotEmpty() })

        val player = MediaPlayer()
        // Completion is fired on the same player that was handed to onPrepared.
        shadowOf(videoView).onPreparedListener.onPrepared(player)
        shadowOf(player).invokeCompletionListener()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
