package com.priteren.junior

import android.app.Activity
import android.net.ConnectivityManager
import android.webkit.ValueCallback
import android.webkit.WebView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWebView
import java.net.Socket

/** The backend stand-in (stubs/backend/Server.java) as a process of its own, on the port of api.domain. */
object Backend {
    /**
     * api.domain has to be host:port with no scheme, as the text after the first ':' is parsed:
     * "localhost:18443" gives 18443.
     */
    private val port = System.getProperty("api.domain").substringAfter(':').toInt()
    private var process: Process? = null

    init {
        // Kills a server this JVM started if the run ends without stop().
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
    }

    fun start() {
        // A server already on the port, from an earlier start or elsewhere, is reused as it is.
        if (process != null || up()) return
        // The script path is relative, so tests have to run from the project's folder.
        process = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/backend/Server.java", port.toString())
            .inheritIO().start()
        val end = System.currentTimeMillis() + 30_000
        // Gives up after 30 s without an error; tests that need the server then fail on their own.
        while (!up() && System.currentTimeMillis() < end) Thread.sleep(100)
    }

    fun stop() {
        process?.destroy()
        // Waits for the exit so the port is free before the next start().
        process?.waitFor()
        process = null
    }

    private fun up() = try { Socket("localhost", port).close(); true } catch (e: Exception) { false }
}

/** Runs the main looper's due tasks until the condition holds, while other threads work. */
fun waitFor(condition: () -> Boolean) {
    // Fails with "timed out" after 10 s.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        ShadowLooper.idleMainLooper()
        // Sleeps between passes so other threads can deliver their results.
        Thread.sleep(20)
    }
}

/** Starts the app as Android does: the manifest's MAIN/LAUNCHER activity, found by the package manager. */
fun launchApp(): Activity {
    val context = RuntimeEnvironment.getApplication()
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    return Robolectric.buildActivity(type, intent).setup().get()
}

fun offline() {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    // With no networks left the ConnectivityManager reports no connection, which the tests treat
    // as offline.
    shadowOf(connectivity).clearAllNetworks()
}

/** The page's call through the bridge: _dsbridge.call(method, json). */
fun page(webView: WebView, method: String, json: String): String? {
    val bridge = shadowOf(webView).getJavascriptInterface("_dsbridge")
    val call = bridge.javaClass.getMethod("call", String::class.java, String::class.java)
    // The bridge's class need not be public, so access is forced for the reflective call.
    call.isAccessible = true
    return call.invoke(bridge, method, json) as String?
}

/** Keeps every script the app hands the page, where Robolectric keeps only the last. */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    val scripts = mutableListOf<String>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts += script
        // The default shadow still runs, so its record of the last script stays as before.
        super.evaluateJavascript(script, callback)
    }
}

/**
 * Works only where RecordingWebView is the configured shadow; otherwise the cast fails.
 */
fun scripts(webView: WebView): MutableList<String> = Shadow.extract<RecordingWebView>(webView).scripts
