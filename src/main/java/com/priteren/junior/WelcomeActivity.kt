/*
 * Plays the bundled welcome video in the largest 16:9 box that fits the screen, then hands off to
 * LoginActivity. onCreate measures the display, sizes the VideoView, starts playback and, once the
 * player is prepared, ties its completion to the handoff.
 */
package com.priteren.junior

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

class WelcomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        val videoView = findViewById<VideoView>(R.id.videoView)

        // находим размеры экрана, видео растягиваем на весь экран
        val dm = DisplayMetrics()
        window.windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        val height = dm.heightPixels

        // форматная пропорция ширина - высота
        val widthRatio = 16f
        val heightRatio = 9f

        // Int division truncates before the floor, so a 1080x2340 portrait screen gives 4160 and
        // 603; 4160 exceeds 1080, so the width becomes 603/9*16 = 1072, and the box is 1072x603.
        var newWidth: Float = Math.floor((height / 9 * 16).toDouble()).toFloat()
        var newHeight: Float = Math.floor((width / 16 * 9).toDouble()).toFloat()
        // A 2340x1080 landscape screen gives a width of 1920, which fits, so the height is
        // recomputed as 1080.
        if (newWidth <= width) {
            newHeight = Math.floor((newWidth / widthRatio * heightRatio).toDouble()).toFloat()
        } else {
            newWidth = Math.floor((newHeight / heightRatio * widthRatio).toDouble()).toFloat()
        }

        val windowWidth = newWidth.toInt()
        val windowHeight = newHeight.toInt()

        // используем вычисленные предварительно характеристики окна
        val params = videoView.layoutParams
        params.width = windowWidth
        params.height = windowHeight
        videoView.layoutParams = params

        // путь к файлу в ресурсах
        videoView.setVideoPath("android.resource://com.priteren.junior/" + R.raw.welcome)
        // запускаем видео
        videoView.start()

        videoView.setOnPreparedListener {
            // при завершении видео переход на LoginActivity
            it.setOnCompletionListener {
                startActivity(Intent(this, LoginActivity::class.java))
                // finish removes this screen so that Back does not return to the video.
                finish()
            }
        }
    }
}
