/*
 * Shows a camera preview in a 16:9 frame, scans it for QR codes and hands the first value read
 * back to the calling activity as a result. onCreate sizes the frame and surface, builds a QR-only
 * detector and a camera source that feeds frames to it, then wires two paths to finish. A
 * detection finishes with RESULT_OK and a "qrcode" extra, while tapping the text view finishes
 * with RESULT_CANCELED. The surface callbacks start and stop the camera, and onDestroy releases
 * it.
 */
package com.priteren.junior

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import java.io.IOException

class CameraActivity : AppCompatActivity() {
    lateinit var cameraSource: CameraSource
    lateinit var barcodeDetector: BarcodeDetector
    lateinit var textView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)

        val layout = findViewById<View>(R.id.activity_frame)
        val surfaceView = findViewById<SurfaceView>(R.id.surfaceView)

        textView = findViewById(R.id.textView)

        val metrics = DisplayMetrics()
        val width: Int
        val height: Int
        window.windowManager.defaultDisplay.getMetrics(metrics)

        // Fit a 16:9 frame inside the screen
        val widthPixels = metrics.widthPixels
        val heightPixels = metrics.heightPixels
        // Division here is Int arithmetic, so it truncates before the floor: a height of 1080
        // gives 1080 / 9 * 16 = 1920, and a height of 1000 gives 111 * 16 = 1776.
        var frameWidth = Math.floor((heightPixels / 9 * 16).toDouble()).toFloat()
        var frameHeight = Math.floor((widthPixels / 16 * 9).toDouble()).toFloat()

        // If the width built from the full height fits, height is rebuilt from that width. A
        // 2400x1080 screen gives width 1920 and height 1080. Otherwise the width is rebuilt from
        // the width-based height: on 1080x2400, 4256 does not fit, so height is 67 * 9 = 603 and
        // width is 603 / 9 * 16 = 1072.
        if (frameWidth <= widthPixels) {
            frameHeight = Math.floor((frameWidth / 16 * 9).toDouble()).toFloat()
        } else {
            frameWidth = Math.floor((frameHeight / 9 * 16).toDouble()).toFloat()
        }

        // The outer frame and the surface get the same size, so the preview fills the frame
        // exactly.
        val layoutParams = layout.layoutParams
        layoutParams.width = frameWidth.toInt()
        layoutParams.height = frameHeight.toInt()
        layout.layoutParams = layoutParams

        val surfaceLayoutParams = surfaceView.layoutParams
        surfaceLayoutParams.width = frameWidth.toInt()
        surfaceLayoutParams.height = frameHeight.toInt()
        surfaceView.layoutParams = surfaceLayoutParams
        // These sizes, read back from the applied params, become the preview size requested from
        // the camera.
        height = surfaceLayoutParams.height
        width = surfaceLayoutParams.width

        barcodeDetector = BarcodeDetector.Builder(this)
            .setBarcodeFormats(Barcode.QR_CODE)
            .build()
        cameraSource = CameraSource.Builder(this, barcodeDetector)
            .setAutoFocusEnabled(true)
            .setRequestedPreviewSize(width, height)
            .build()

        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {

            @SuppressLint("MissingPermission")
            override fun surfaceCreated(holder: SurfaceHolder) {
                // Without the camera permission the surface stays blank and start is never called.
                if (ActivityCompat.checkSelfPermission(
                        applicationContext, Manifest.permission.CAMERA
                    ) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
                try {
                    cameraSource.start(holder)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Stopping here pairs with the start in surfaceCreated, so the camera runs only
                // while a surface exists.
                cameraSource.stop()
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }
        })

        barcodeDetector.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {
            }

            // Only the first entry is used. The ?. call lets a null item put a null "qrcode"
            // extra.
            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                val qrcodes = detections.detectedItems
                if (qrcodes.size() != 0) {
                    val intent = Intent(this@CameraActivity, MainActivity::class.java)
                    intent.putExtra("qrcode", qrcodes.valueAt(0)?.displayValue)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })

        // Tapping the text view leaves without a scan and returns RESULT_CANCELED with no "qrcode"
        // extra.
        textView.setOnClickListener(View.OnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        })
    }

    override fun onDestroy() {
        // Also releases the barcode detector that the camera source feeds.
        cameraSource.release()
        // The camera source is released before the superclass teardown.
        super.onDestroy()
    }
}
