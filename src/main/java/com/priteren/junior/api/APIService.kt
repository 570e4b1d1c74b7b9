/*
 * Retrofit login endpoint that POSTs a LoginPost body and returns a Call<Login>.
 */
package com.priteren.junior.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface APIService {
    @POST("/app-login/login")
    fun login(@Body post: LoginPost): Call<Login>
}
