/*
 * Drives the QR scanner as MainActivity opens it. A qrcode link makes main start CameraActivity
 * for a result, frames drawn with ZXing go straight into the scanner's barcode detector, and the
 * scanner's result goes back to main, whose WebView then loads a page. One started intent ties
 * both ends: it builds the scanner and is matched when main receives the result.
 */
package com.priteren.junior

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.SurfaceView
import android.view.View
import com.google.android.gms.vision.Frame
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own
     * MainActivity.
     */
    private val main = startMain().get()

    /** The scanner as MainActivity's app/qrcode link starts it. */
    private fun scanner(): Pair<ActivityController<CameraActivity>, Intent> {
        // The link goes through the WebView client as a page click would, and main starts the
        // scanner for a result.
        main.webView().let { shadowOf(it).webViewClient.shouldOverrideUrlLoading(it, "$DOMAIN/app/qrcode") }
        val started = shadowOf(main).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(CameraActivity::class.java, started).setup() to started
    }

    private fun createSurface(camera: CameraActivity) {
        // No surface is created by itself here, so surfaceCreated is called on each callback the
        // activity registered on the holder.
        val holder = shadowOf(camera.findViewById<SurfaceView>(R.id.surfaceView)).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
    }

    private fun frame(size: Int, text: String?): Frame {
        val bits = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, size, size) }
        // The array holds size*size luminance bytes plus half as many more, all -1 except dark
        // modules, so a size of 200 gives 60000 bytes. Byte i of the first part is pixel (i %
        // size, i / size).
        val luminance = ByteArray(size * size * 3 / 2) { i ->
            if (i < size * size && bits?.get(i % size, i / size) == true) 0 else -1
        }
        return Frame(luminance, size, size)
    }

    @Test
    fun firstQrCodeReadGoesBackToMainWhichLoadsItsVideo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val (controller, started) = scanner()
        val camera = controller.get()
        createSurface(camera)
        assertNotNull(camera.cameraSource.previewSize)

        // A blank frame holds no code, so the scanner stays open.
        camera.barcodeDetector.receiveFrame(frame(200, null))
        assertFalse(camera.isFinishing)

        camera.barcodeDetector.receiveFrame(frame(200, "QR-42"))
        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        // Main receives the result under the intent it started, as Android would deliver it.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(camera).resultIntent)
        // The text that was read, QR-42, becomes the qrcode query parameter.
        assertEquals("$DOMAIN/app/qrvideo?qrcode=QR-42", shadowOf(main.webView()).lastLoadedUrl)
    }

    @Test
    fun tapOnTheTextCancelsAndMainLoadsTheIndex() {
        val (controller, started) = scanner()
        val camera = controller.get()
        createSurface(camera)
        assertNull(camera.cameraSource.previewSize) // no camera permission
        camera.findViewById<View>(R.id.textView).performClick()
        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).resultCode)
        controller.destroy()
        camera.barcodeDetector.receiveFrame(frame(200, "QR-42")) // the detector was released with the scanner
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).resultCode)
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, shadowOf(camera).resultIntent)
        // After a cancelled scan, main loads index-detail with slider 0.
        assertEquals("$DOMAIN/app/index-detail?slider=0", shadowOf(main.webView()).lastLoadedUrl)
    }
}
