/*
 * Groups the location checks and prompts: whether fine-location permission is granted, whether any
 * provider is on, asking for permission with a fixed request code, and opening the system location
 * settings.
 */
package com.example.sellerandroid.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object LocationManagerClass {
    /**
     * Sent with the permission request and handed back with its result, so that result can be told
     * apart from other requests.
     */
    const val PERMISSION_REQUEST_LOCATION = 100

    fun hasPermission(context: Context): Boolean {
        // Only fine location counts, so a user who granted approximate location alone gets false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
    }

    /** The device's location is switched on: the GPS or the network provider is enabled. */
    fun isLocationOn(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun requestPermission(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            PERMISSION_REQUEST_LOCATION
        )
    }

    fun goToSettingPage(context: Context) {
        context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
