/*
 * Runs the login screen: it fits the main frame to a 16:9 area, fills in the account name saved
 * from the last successful login, and checks connectivity both at startup and again when the
 * submit image is tapped. A tap calls login(), which posts the account, password, domain and
 * device id through the Retrofit APIService. On a "success" message, the user id and account are
 * saved to the "preFile" preferences and check() opens MainActivity with the returned token. Any
 * other outcome re-enables the form and shows a toast.
 */
package com.priteren.junior

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.priteren.junior.api.APIService
import com.priteren.junior.api.APIUrl
import com.priteren.junior.api.Device
import com.priteren.junior.api.Login
import com.priteren.junior.api.LoginPost
import com.priteren.junior.api.RetrofitManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {
    private lateinit var account: EditText
    private lateinit var password: EditText
    /**
     * Loading overlay; hidden at startup and visible only while a login request is in flight.
     */
    private lateinit var loadImg: RelativeLayout
    /**
     * Acts as the submit button; it is disabled during a request so repeated taps cannot send
     * duplicate logins.
     */
    private lateinit var view_ok: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Permission prompts are asynchronous, so onCreate carries on straight away without
        // waiting for the user's answer.
        getPermissions()
        // Startup only warns when offline; the form stays usable and the tap handler checks again.
        if (!isOnline) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage("請確認您的網路連線").show()
        }
        val layout_main = findViewById<View>(R.id.activity_frame)
        account = findViewById(R.id.editText_acc)
        password = findViewById(R.id.editText_pwd)
        loadImg = findViewById(R.id.loadingPanel)
        loadImg.visibility = View.GONE
        view_ok = findViewById(R.id.view_ok)
        // Same preferences file and key that a successful login writes, so the last account used
        // is filled in here.
        val sharedPrefs = getSharedPreferences("preFile", Context.MODE_PRIVATE)
        val userAccount = sharedPrefs.getString("userAccount", null)
        if(userAccount != null) {
            account.setText(userAccount)
        }
        val displayMetrics = DisplayMetrics()
        window.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        // width and height are Ints, so height / 9 and width / 16 truncate before multiplying. For
        // 1080x2340: videoWidth = 260*16 = 4160 and videoHeight = 67*9 = 603.
        var videoWidth = Math.floor((height / 9 * 16).toDouble()).toFloat()
        var videoHeight = Math.floor((width / 16 * 9).toDouble()).toFloat()
        // Keeps whichever dimension fits the screen. 1920 <= 2340 on a 2340x1080 screen gives
        // 1920x1080; 4160 > 1080 on the portrait example rebuilds the width from 603 as 603/9*16 =
        // 1072, giving 1072x603.
        if (videoWidth <= width) {
            videoHeight = Math.floor((videoWidth / 16 * 9).toDouble()).toFloat()
        } else {
            videoWidth = Math.floor((videoHeight / 9 * 16).toDouble()).toFloat()
        }
        val layoutParams = layout_main.layoutParams
        layoutParams.width = videoWidth.toInt()
        layoutParams.height = videoHeight.toInt()
        layout_main.layoutParams = layoutParams
        view_ok.setOnClickListener{
            if(!isOnline) {
                val builder = AlertDialog.Builder(this@LoginActivity)
                builder.setMessage("請確認您的網路連線").show()
            }
            else {
                login()
            }
        }
    }
    private fun login() {
        // UI is locked before the call and unlocked in both callbacks, so every response path
        // restores the button.
        loadImg.visibility = View.VISIBLE
        view_ok.isEnabled = false
        val retrofit = RetrofitManager.client
        val service = retrofit.create(APIService::class.java)

        //  domain
        val domain = APIUrl().domain
        val loginPost = LoginPost()
        loginPost.domain = domain
        loginPost.account = account.getText().toString()
        loginPost.password = password.getText().toString()
        loginPost.device_id = Device().Android
        // enqueue is asynchronous; Retrofit on Android delivers these callbacks on the main
        // thread, so views can be touched directly in them.
        val call = service.login(loginPost)
        call.enqueue(object : Callback<Login?> {
            override fun onResponse(call: Call<Login?>, response: Response<Login?>) {
                loadImg.visibility = View.GONE
                view_ok.isEnabled = true
                val result = response.body()
                // A null body (for example an HTTP error) also lands here, and the toast then
                // falls back to the generic connection-failure text.
                if (result?.message != "success"){
                    Toast.makeText(this@LoginActivity, result?.message ?: "連線失敗", Toast.LENGTH_SHORT).show()
                } else {
                    val sharedPrefs = this@LoginActivity.getSharedPreferences("preFile", Context.MODE_PRIVATE)
                    val editor = sharedPrefs.edit()
                    editor.putString("userId", result?.user_id)
                    editor.putString("userAccount", loginPost.account)
                    // commit writes synchronously, so the id and account are stored before
                    // MainActivity starts.
                    editor.commit()
                    check(result?.token.toString())
                }

            }

            override fun onFailure(call: Call<Login?>, t: Throwable) {
                loadImg.visibility = View.GONE
                view_ok.isEnabled = true
                Toast.makeText(this@LoginActivity, "連線失敗", Toast.LENGTH_SHORT).show()
            }
        })


    }
    /**
     * Hands the token to MainActivity and finishes this screen so Back does not return to the
     * login form.
     */
    private fun check(t: String) {
        val intent = Intent(this@LoginActivity, MainActivity::class.java)
        intent.putExtra("token", t)
        startActivity(intent)
        finish()
    }
    private fun getPermissions() {
        val PermissionsCount = 4
        var PermissionsNotGranted = 0
        val permissions = arrayOf(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Counts the permissions from the array that are not yet granted.
        for (i in 0 until PermissionsCount) {
            if (ActivityCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                PermissionsNotGranted += 1
            }
        }
        // If any single permission is missing, all four are requested together with request code
        // 1.
        if (PermissionsNotGranted > 0) {
            ActivityCompat.requestPermissions(this, permissions, 1)
        }


    }
    /**
     * Recomputed on every read from the current active network.
     */
    private val isOnline: Boolean
        get(){
        val connMgr: ConnectivityManager = this
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // From API 23 the active network's transports are checked: only cellular, Wi-Fi or VPN
        // count as online, so another transport such as Ethernet yields false.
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
            // Older releases rely on the deprecated NetworkInfo connected flag; no active network
            // means offline.
            val activeNetwork = connMgr.activeNetworkInfo
            return if (activeNetwork == null)
                false
            else
            {
                activeNetwork.isConnected

            }
        }
    }
}
