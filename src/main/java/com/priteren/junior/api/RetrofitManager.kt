package com.priteren.junior.api

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitManager private constructor() {
    private val okHttpClient = OkHttpClient()

    /**
     * Built once per manager, so every caller shares one OkHttpClient and one Gson converter.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl("https://" + APIUrl().domain)
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        // Callbacks run on the main thread, as Retrofit does on a phone, so they may touch views.
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()

    companion object {
        // The single instance is created when the companion is first accessed, and the private
        // constructor prevents any others.
        private val manager = RetrofitManager()

        val client: Retrofit
            get() = manager.retrofit
    }

}
