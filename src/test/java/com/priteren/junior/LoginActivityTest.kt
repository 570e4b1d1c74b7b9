/*
 * Logs in through LoginActivity against Server, which Backend runs as a separate HTTPS process.
 * login() fills both fields and taps OK. When a request is sent, its answer arrives off the main
 * thread, so waitFor pumps the main looper until the outcome shows.
 */
package com.priteren.junior

import android.Manifest
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    companion object {
        /**
         * JUnit needs a static method for BeforeClass, hence JvmStatic. start() returns at once if
         * the server already answers.
         */
        @BeforeClass
        @JvmStatic
        fun backend() = Backend.start()
    }

    private fun login(account: String, password: String): LoginActivity {
        val activity = Robolectric.setupActivity(LoginActivity::class.java)
        // This takes the intent started during setup off the queue, so the later check of
        // nextStartedActivity sees MainActivity.
        shadowOf(activity).nextStartedActivity // the permission request
        activity.findViewById<EditText>(R.id.editText_acc).setText(account)
        activity.findViewById<EditText>(R.id.editText_pwd).setText(password)
        activity.findViewById<View>(R.id.view_ok).performClick()
        return activity
    }

    @Test
    fun rightPasswordSavesTheUserAndOpensTheWebAppWithTheToken() {
        val activity = login("student01", "junior123")
        waitFor { activity.isFinishing }
        val prefs = activity.getSharedPreferences("preFile", 0)
        assertEquals("1001", prefs.getString("userId", null))
        assertEquals("student01", prefs.getString("userAccount", null))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Server sends a random UUID as the token, so the test checks only that one is present.
        assertTrue(next.getStringExtra("token")!!.isNotEmpty())

        // The next login screen asks for the permissions and fills in the saved account.
        val again = Robolectric.setupActivity(LoginActivity::class.java)
        // Shared preferences outlive the first activity, so the second screen reads the saved
        // account.
        assertEquals("student01", again.findViewById<EditText>(R.id.editText_acc).text.toString())
        assertTrue(shadowOf(again).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))
    }

    @Test
    fun refusalToastsTheServersMessage() {
        val activity = login("student01", "wrong")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // The toast shows the message field of Server's refusal as it was sent.
        assertEquals("密碼錯誤", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun backendDownToastsConnectionFailedAndEnablesOkAgain() {
        // Backend is one object for the whole JVM, so the finally block starts the server again
        // for the tests that follow.
        Backend.stop()
        try {
            val activity = login("student01", "junior123")
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("連線失敗", ShadowToast.getTextOfLatestToast())
            assertTrue(activity.findViewById<View>(R.id.view_ok).isEnabled)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.loadingPanel).visibility)
        } finally {
            Backend.start()
        }
    }

    @Test
    fun offlineShowsTheNetworkAlertAndSendsNothing() {
        offline()
        val activity = login("student01", "junior123")
        // Nothing is sent, so the alert is already showing without waitFor.
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
        assertTrue(activity.findViewById<View>(R.id.view_ok).isEnabled)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loadingPanel).visibility)
    }
}
