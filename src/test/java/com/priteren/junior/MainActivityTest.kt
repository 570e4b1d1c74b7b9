/*
 * Shares DOMAIN, startMain and webView with the other tests and checks how MainActivity hosts the
 * web app. The first load carries the token, links are routed by the WebView client, the page's
 * bridge opens outside links, and file choosers return the picked files to the page. When
 * shouldOverrideUrlLoading returns true, the app handled the URL itself: it loaded the page,
 * started an activity or showed an alert.
 */
package com.priteren.junior

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/**
 * Uses the port Server listens on when it is given none.
 */
const val DOMAIN = "https://localhost:18443"

/** MainActivity as LoginActivity starts it, with a token. */
fun startMain() = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("token", "TOKEN")).setup()

fun MainActivity.webView(): WebView = findViewById(R.id.dwebview)

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val main = startMain().get()
    private val web = shadowOf(main.webView())

    private fun link(url: String) = web.webViewClient.shouldOverrideUrlLoading(main.webView(), url)

    @Test
    fun loadsTheWebAppWithTheTokenAndRoutesLinks() {
        // The token travels as the t parameter of the check URL.
        assertEquals("$DOMAIN/app-login/check?t=TOKEN", web.lastLoadedUrl)

        assertTrue(link("$DOMAIN/app/index"))
        assertEquals("$DOMAIN/app/index", web.lastLoadedUrl)

        // The qrcode link starts the scanner and also loads into the WebView, as the check after
        // the outside link shows.
        link("$DOMAIN/app/qrcode")
        assertEquals(CameraActivity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component!!.className)

        // A webout=1 link opens in a browser through ACTION_VIEW and leaves the WebView on the URL
        // loaded before it.
        assertTrue(link("$DOMAIN/news?webout=1"))
        val browser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("$DOMAIN/news?webout=1", browser.dataString)
        assertEquals("$DOMAIN/app/qrcode", web.lastLoadedUrl)

        // The login path sends the user back to LoginActivity and finishes main.
        link("$DOMAIN/auth/login")
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun offlineLinkShowsTheNetworkAlertAndLoadsNothing() {
        offline()
        assertTrue(link("$DOMAIN/app/index"))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // While offline, the link is taken but nothing new is loaded.
        assertEquals("$DOMAIN/app-login/check?t=TOKEN", web.lastLoadedUrl)
    }

    @Test
    fun outLinkOpensHttpLinksAsGivenAndPathsOnTheDomain() {
        // An absolute http link is opened as given, and a bare path gets DOMAIN in front.
        assertEquals("success", page(main.webView(), "setOutLink", "https://example.org/a"))
        assertEquals("https://example.org/a", shadowOf(main).nextStartedActivity.dataString)
        page(main.webView(), "setOutLink", "/app/news")
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("$DOMAIN/app/news", intent.dataString)
    }

    @Test
    fun fileChooserReturnsThePickedFilesToThePage() {
        var picked: Array<Uri>? = null
        // FileChooserParams is abstract, so the test supplies one that asks for several images.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        // Each call clears picked, opens the chooser, and feeds the result back under the intent
        // main started. It then returns what the page's callback received.
        fun choose(resultCode: Int, data: Intent?): Array<Uri>? {
            picked = null
            assertTrue(web.webChromeClient.onShowFileChooser(main.webView(), ValueCallback { picked = it }, params))
            val chooser = shadowOf(main).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
            shadowOf(main).receiveResult(chooser.intent, resultCode, data)
            return picked
        }
        val a = Uri.parse("content://files/a.png")
        val b = Uri.parse("content://files/b.png")
        // A single data URI gives an array of one, and clip data gives every item in order.
        assertArrayEquals(arrayOf(a), choose(Activity.RESULT_OK, Intent().setData(a)))
        val clip = ClipData.newRawUri("files", a).apply { addItem(ClipData.Item(b)) }
        assertArrayEquals(arrayOf(a, b), choose(Activity.RESULT_OK, Intent().also { it.clipData = clip }))
        // Missing data, or a cancel, still answers the page with an empty array rather than null.
        assertArrayEquals(arrayOf<Uri>(), choose(Activity.RESULT_OK, null))
        assertArrayEquals(arrayOf<Uri>(), choose(Activity.RESULT_CANCELED, null))

        var legacy: Uri? = null
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is set to 19 only for the openFileChooser call and restored right after, so no
        // later code sees it.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 19) // a device below API 21
        web.webChromeClient.openFileChooser(ValueCallback { legacy = it }, "image/*", "")
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(a))
        // The older callback receives one Uri instead of an array.
        assertEquals(a, legacy)
    }
}
