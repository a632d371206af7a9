/*
 * Collects app-wide helpers: an emulator guess from Build values, a boolean store in one private
 * preferences file, and a connectivity check.
 */
package com.example.sellerandroid.utils

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build

object utils {
    /**
     * Both preference helpers open this same file, so a key saved by one is read back by the
     * other.
     */
    private const val PREFERENCES = "seller_preferences"

    /** True for the Build values that emulators report. */
    fun isProbablyRunningOnEmulator(): Boolean {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk") || Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu"
    }

    fun getSharedPreferencBoolean(context: Context, key: String): Boolean {
        // A key that was never saved reads as false.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(key, false)
    }

    fun saveSharedPreferencBoolean(context: Context, key: String, value: Boolean) {
        // apply writes to disk in the background, but the next read in this process already sees
        // the new value.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
    }

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network gives false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
