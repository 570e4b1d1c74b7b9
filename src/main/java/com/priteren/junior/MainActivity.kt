/*
 * Hosts the web app in a DSBridge DWebView, opened with the login token from LoginActivity and
 * sized to a 16:9 area. A WebViewClient handles each navigation: it blocks it when offline, stops
 * the native video player when leaving the teaching list pages, opens CameraActivity for QR pages,
 * sends webout=1 links to an external browser and returns to LoginActivity on login URLs. Web file
 * inputs go through a WebChromeClient that stores the page's callback and opens a chooser.
 * onActivityResult then delivers the picked Uris to that callback and clears it. The QR result
 * comes back through resultLauncher and loads a video page or the index page.
 */
package com.priteren.junior

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.ui.PlayerView
import com.priteren.junior.api.APIUrl
import wendu.dsbridge.DWebView

class MainActivity : AppCompatActivity() {
    /**
     * Request code for the chooser built from FileChooserParams on API 21 and up.
     */
    private val FILE_CHOOSER_RESULT_CODE = 10000
    /**
     * Pending multi-Uri callback from onShowFileChooser; it must be answered exactly once, then
     * cleared.
     */
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * Pending single-Uri callback from the legacy openFileChooser overloads.
     */
    private var uploadMessage: ValueCallback<Uri>? = null

    /**
     * Request code for the chooser used below API 21
     */
    private val REQUEST_SELECT_FILE_LEGACY = 10001
    /**
     * Params from the latest onShowFileChooser call, read by openImageChooserActivity to build the
     * chooser intent.
     */
    private var uploadFileParams: WebChromeClient.FileChooserParams? = null
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
            registerForActivityResult<Intent, ActivityResult>(ActivityResultContracts.StartActivityForResult(), { result ->
                val webView: DWebView = findViewById(R.id.dwebview)
                if (Activity.RESULT_OK == result.resultCode) {
                    // A scanned code is URL-encoded before it is appended as a query value; a
                    // cancelled scan or any other result goes to the index detail page instead.
                    webView.loadUrl("https://" + APIUrl().domain + "/app/qrvideo?qrcode=" + Uri.encode(result.data?.getStringExtra("qrcode")))
                } else {
                    webView.loadUrl("https://" + APIUrl().domain + "/app/index-detail?slider=0")
                }
            })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val webView: DWebView = findViewById(R.id.dwebview)
        val videoView: FrameLayout = findViewById(R.id.videoView)
        val videoPlayerView = findViewById<PlayerView>(R.id.video_player_view)

        val settings: WebSettings = webView.settings
        // JavaScript and DOM storage are needed by the web app, and file and content access let
        // the page reach local Uris.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowContentAccess = true
        settings.allowFileAccess = true

        // Token
        var token = intent.getStringExtra("token")
        // The session starts by passing the token to the server's check page.
        webView.loadUrl("https://" + APIUrl().domain + "/app-login/check?t=" + token)
        // Exposes JsApi methods to page scripts through DSBridge in its default namespace.
        webView.addJavascriptObject(JsApi(this), null)

        // Fit the web view to a 16:9 area
        val displayMetrics = DisplayMetrics()
        window.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        // Same 16:9 fit as the login screen, for example 1920x1080 on a 2340x1080 screen, applied
        // here to the web view.
        var videoWidth = Math.floor((height / 9 * 16).toDouble()).toFloat()
        var videoHeight = Math.floor((width / 16 * 9).toDouble()).toFloat()
        if (videoWidth <= width) {
            videoHeight = Math.floor((videoWidth / 16 * 9).toDouble()).toFloat()
        } else {
            videoWidth = Math.floor((videoHeight / 9 * 16).toDouble()).toFloat()
        }
        val layoutParams = webView.layoutParams
        layoutParams.width = videoWidth.toInt()
        layoutParams.height = videoHeight.toInt()
        webView.layoutParams = layoutParams
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // When offline, returning true cancels the navigation, so the current page stays
                // shown.
                if(!isOnline) {
                    val builder = AlertDialog.Builder(this@MainActivity)
                    builder.setMessage("請確認您的網路連線").show()
                    return true
                }
                else {
                    // Leaving either teaching list page hides the video container and releases the
                    // player, so audio and decoder resources do not stay alive behind other pages.
                    if (!(url.contains("app/teaching-teacher-list-view") || url.contains("app/teaching-live-list-view"))) {
                        videoView.visibility = View.GONE
                        if (videoPlayerView.player != null) {
                            val exoPlayer = videoPlayerView.player
                            exoPlayer!!.release()
                            videoPlayerView.player = null
                        }
                    }
                    // Launches the scanner but does not return early, so the qrcode URL itself is
                    // also loaded below.
                    if (url.contains("app/qrcode")) {
                        val intent = Intent(this@MainActivity, CameraActivity::class.java)
                        intent.putExtra("activity", "Main")
                        resultLauncher.launch(intent)
                    }
                    // webout=1 opens the link in an external browser
                    if (url.contains("webout=1")) {
                        // Returns true without calling loadUrl, so the link opens only in the
                        // external app.
                        val webIntent = Intent()
                        webIntent.action = Intent.ACTION_VIEW
                        webIntent.data = Uri.parse(url)
                        startActivity(webIntent)
                        return true
                    } else if (url.contains("app-login/index") || url.contains("auth/login")) {
                        // LoginActivity is started and this activity finished, but execution still
                        // falls through to the loadUrl below.
                        startActivity(Intent(this@MainActivity, LoginActivity::class.java))
                        finish()
                    }
                }
                // All remaining URLs load in this same view instead of in an outside browser.
                view.loadUrl(url)
                return true
            }
        }
        webView.setWebChromeClient(object : WebChromeClient() {
            // Returning true means the app promises to invoke filePathCallback later, which
            // onActivityResultAboveL does.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
                uploadFileParams = fileChooserParams
                uploadMessageAboveL = filePathCallback
                openImageChooserActivity()
                return true
            }

            // These overloads carry no override, so they are only reached if the legacy WebView
            // calls them by name; each stores the single-Uri callback.
            fun openFileChooser(valueCallback: ValueCallback<Uri>) {
                this@MainActivity.uploadMessage = valueCallback
                openImageChooserActivity()
            }

            fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String?) {
                uploadMessage = valueCallback
                openImageChooserActivity()
            }

            override fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String?, capture: String?) {
                uploadMessage = valueCallback
                openImageChooserActivity()
            }
        })
    }


    /**
     * 检测网络连接
     */
    private val isOnline: Boolean
        private get() {
            val connMgr: ConnectivityManager = this
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val networkCapabilities = connMgr.getNetworkCapabilities(connMgr.activeNetwork)
                return if (networkCapabilities == null)
                    false
                else
                {if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                {
                    return true
                }
                else{
                    if  (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                    {
                        return true
                    }
                    else{
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                        {
                            return true
                        }else
                        {
                            return false
                        }
                    }

                }

                }

            } else {
                val activeNetwork = connMgr.activeNetworkInfo
                return if (activeNetwork == null)
                    false
                else
                {
                    activeNetwork.isConnected

                }
            }
        }
    /**
     * Open the file selector
     */
    private fun openImageChooserActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // createIntent builds the chooser from the page's accept types and options; the legacy
            // branch below offers images only.
            val i = uploadFileParams?.createIntent()
            startActivityForResult(i, FILE_CHOOSER_RESULT_CODE)
        } else {
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "image/*"
            startActivityForResult(Intent.createChooser(i, "Image Chooser"), REQUEST_SELECT_FILE_LEGACY)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Both chooser request codes are handled here; other codes are left to the superclass.
        if (requestCode == FILE_CHOOSER_RESULT_CODE || requestCode == REQUEST_SELECT_FILE_LEGACY) {
            // Nothing is pending when neither callback is set, so the result is dropped.
            if (null == uploadMessage && null == uploadMessageAboveL) return
            // A cancelled pick or missing data gives null, which tells the legacy callback that
            // nothing was chosen.
            var result: Uri? = if (intent == null || resultCode != RESULT_OK) null else intent.data
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent)
            } else if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(result)
                uploadMessage = null
            }
        }
    }

    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only the modern request code is answered here.
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) return
        var results: Array<Uri> = arrayOf()
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                val dataString = intent.dataString
                val clipData = intent.clipData
                // A multi-select returns the items in clipData, one Uri per item.
                if (clipData != null) {
                    results = Array(clipData.itemCount) { i ->
                        val item = clipData.getItemAt(i)
                        item.uri
                    }
                }
                // A single data Uri, when present, replaces any clipData list with one element.
                if (dataString != null) results = arrayOf(Uri.parse(dataString))
            }
        } else {
            // A cancel still answers with an empty array, which lets the page pick a file again.
            results = arrayOf()
        }
        uploadMessageAboveL!!.onReceiveValue(results)
        // Cleared so the next onShowFileChooser starts with a fresh callback.
        uploadMessageAboveL = null
    }

    override fun onPause() {
        val exoPlayerView = findViewById<PlayerView>(R.id.video_player_view)

        // Playback is paused, not released, when the activity leaves the foreground, so the player
        // keeps its state for later.
        if (exoPlayerView.player != null){

            val player = exoPlayerView.player!!
            player.setPlayWhenReady(false);
            Handler().removeCallbacksAndMessages(null);

        }
        super.onPause()
    }
}
