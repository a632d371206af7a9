/*
 * Declares the Retrofit call that POSTs a device-info JSON body, resolved against the base URL of
 * the Retrofit instance.
 */
package com.example.sellerandroid.network

import com.example.sellerandroid.network.request.deviceInfo.DeviceInfoRequest
import com.example.sellerandroid.network.response.DeviceInfoResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The b2b server's calls.
 */
interface Api {
    @POST("device-info")
    fun sendDeviceInfo(@Body request: DeviceInfoRequest): Call<DeviceInfoResponse>
}
