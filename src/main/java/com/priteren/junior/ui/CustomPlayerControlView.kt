package com.priteren.junior.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.exoplayer2.Player
import com.priteren.junior.R

/**
 * Playback controls from R.layout.playback_control_view: play and pause drive the player, and
 * exo_fullscreen is wired by its user. show() shows the controls and hides them again after
 * showTimeoutMs; 0 keeps them up.
 */
class CustomPlayerControlView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var player: Player? = null
    var showTimeoutMs = 5000
    /**
     * One Runnable instance, so removeCallbacks finds the one posted earlier.
     */
    private val hide = Runnable { visibility = View.GONE }

    init {
        View.inflate(context, R.layout.playback_control_view, this)
        // Clicks before a player is set do nothing.
        findViewById<View>(R.id.exo_play).setOnClickListener { player?.playWhenReady = true }
        findViewById<View>(R.id.exo_pause).setOnClickListener { player?.playWhenReady = false }
    }

    fun show() {
        visibility = View.VISIBLE
        // Drop any pending hide first, so each show() restarts the timeout instead of an earlier
        // one hiding the controls early.
        removeCallbacks(hide)
        if (showTimeoutMs > 0) {
            postDelayed(hide, showTimeoutMs.toLong())
        }
    }
}
