/*
 * Gson turns this into a JSON object with one deviceInfo string.
 */
package com.example.sellerandroid.network.request.deviceInfo

data class DeviceInfoRequest(val deviceInfo: String)
