/*
 * Checks what ActivityWebView answers the page's scripts through the sellerAndroid bridge: which
 * pages get answers, the location chain with its permission and settings prompts, the Firebase
 * token, the privacy dialog, the status bar colour, and the SMS consent path to a one-time code.
 * Tests call the bridge methods directly on the activity and replay engine and system events
 * through the host.
 */
package com.example.sellerandroid

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The page's scripts call window.sellerAndroid; the engine has reported the page as started. */
@RunWith(RobolectricTestRunner::class)
class BridgeTest : RobolectricHost() {

    /**
     * Reporting the seller URL as started is what unlocks the gated bridge answers.
     */
    private fun sellerPage() = launch().also { pageStarted(it, SELLER) }

    private fun fix(provider: String, lat: Double, lon: Double) = Location(provider).apply { latitude = lat; longitude = lon }

    @Test
    fun onlyTheSellerPageGetsAnswersButVersionAnswersAnywhere() {
        val activity = launch()
        val answers = { listOf(activity.onGetLocation(), activity.onGetUniqueDeviceID(), activity.onGetFirebaseToken(), activity.OnGetOTP()) }
        // Before any page has started, all four gated methods give empty strings.
        assertEquals(listOf("", "", "", ""), answers())
        assertEquals("1.1.7", activity.onGetVersion())
        // A foreign host whose query contains the seller URL still gets empty answers, so merely
        // containing that URL is not enough.
        pageStarted(activity, "https://other.example/?next=https://seller.shop.example")
        assertEquals(listOf("", "", "", ""), answers())
        assertEquals("1.1.7", activity.onGetVersion())
        pageStarted(activity, "$SELLER/orders")
        // A path under the seller URL counts, and the device ID is the ANDROID_ID that the host
        // sets.
        assertEquals("5c3f1a9e07b2d846", activity.onGetUniqueDeviceID())
    }

    @Test
    fun locationAnswersListenerFixElseLastGpsFixElseZeroAndListensOnlyWhileStarted() {
        val controller = Robolectric.buildActivity(ActivityWebView::class.java).setup()
        val activity = controller.get().also { pageStarted(it, SELLER) }
        // With neither a listener fix nor a last GPS fix, the answer is 0.0,0.0.
        assertEquals("0.0,0.0", activity.onGetLocation())
        val locationManager = shadowOf(activity.getSystemService(LocationManager::class.java))
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 35.7, 51.4))
        assertEquals("35.7,51.4", activity.onGetLocation())
        // A network fix delivered to the listener then wins over the stored GPS fix.
        locationManager.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 36.3, 59.6))
        idle()
        assertEquals("36.3,59.6", activity.onGetLocation())
        // Stopping removes the listener and starting adds gpsLocationListener back, so updates
        // arrive only while the activity is started.
        controller.stop()
        assertEquals(emptyList<Any>(), locationManager.locationUpdateListeners)
        controller.start()
        assertEquals(listOf(activity.gpsLocationListener), locationManager.locationUpdateListeners)
    }

    @Test
    fun locationAsksForPermissionAndOffersSettingsWhenSwitchedOff() {
        val activity = sellerPage()
        shadowOf(application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertNull(shadowOf(activity).lastRequestedPermission)
        // Without fine location, the call asks for the permission instead of answering.
        activity.onGetLocation()
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])

        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // With the permission granted but location off, the call shows AccessGPSDialog under the
        // tag permissionDialog; its button opens location settings and dismisses the dialog.
        shadowOf(activity.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        activity.onGetLocation()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("permissionDialog") as AccessGPSDialog
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertNull(dialog.dialog)
    }

    @Test
    fun firebaseTokenIsEmptyUntilTheTaskSucceeds() {
        // No Play services here: the token task fails.
        val activity = sellerPage()
        val failing = FirebaseMessaging.getInstance().token
        // Waiting for this token task and then idling lets any failure callback run before the
        // answer is read.
        await { failing.isComplete }
        idle()
        assertEquals("", activity.onGetFirebaseToken())

        // The device registered earlier: the library's own token store holds its token.
        File(activity.noBackupFilesDir, "com.google.android.gms.appid-no-backup").createNewFile()
        application.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|123456789012|*",
            """{"token":"fcm-token-1","appVersion":"117","timestamp":${System.currentTimeMillis()}}""").commit()
        val registered = sellerPage()
        // A fresh activity picks up the stored token once its task completes, so its answer turns
        // from empty to fcm-token-1.
        await { registered.onGetFirebaseToken() == "fcm-token-1" }
    }

    @Test
    fun privacyDialogShowsAndStatusBarTurnsWhite() {
        val activity = launch()
        activity.showPrivacyUsersDialog()
        idle()
        // The privacy dialog uses the same permissionDialog tag as AccessGPSDialog.
        assertTrue((activity.supportFragmentManager.findFragmentByTag("permissionDialog") as PrivacyUsersDialog).dialog!!.isShowing)
        activity.lightStatusBar()
        assertEquals(Color.WHITE, activity.window.statusBarColor)
    }

    @Test
    fun smsRetrievedStartsTheConsentScreenOnSuccessOnly() {
        val activity = launch()
        val retrieved = Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
        // A timeout status makes SmsReceiver report failure, so no consent screen starts.
        activity.sendBroadcast(Intent(retrieved).putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.TIMEOUT)))
        idle()
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        val consent = Intent("com.google.android.gms.auth.api.phone.USER_CONSENT")
        activity.sendBroadcast(Intent(retrieved).putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent))
        idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        // On success the consent intent starts for result with request code 200, which the
        // consented result later carries.
        assertEquals(200, started.requestCode)
        assertEquals(consent.action, started.intent.action)
    }

    @Test
    fun consentedSmsGivesOnlyAStandAloneSixDigitCode() {
        val activity = sellerPage()
        assertEquals("", activity.OnGetOTP())
        val consented = { message: String ->
            shadowOf(activity).callOnActivityResult(200, Activity.RESULT_OK, Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message))
        }
        // Seven digits in a row give no code, so a match needs exactly six digits standing alone.
        consented("code 1234567")
        assertEquals("", activity.OnGetOTP())
        consented("Your code is 123456")
        assertEquals("123456", activity.OnGetOTP())
    }
}
