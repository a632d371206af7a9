/*
 * Gson fills this from the server's JSON reply; message is null when absent.
 */
package com.example.sellerandroid.network.response

data class DeviceInfoResponse(val message: String?)
