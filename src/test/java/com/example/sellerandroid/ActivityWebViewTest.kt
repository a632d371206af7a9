/*
 * Drives ActivityWebView through the shared host and checks what a user sees: the seller page
 * behind a loading view, the emulator refusal, the error panel and retry, outside links, back
 * presses, permission prompts, offered downloads and the one-time device-info upload. Each test
 * launches fresh activities and steps the main looper's clock with idle, so timing edges are hit
 * to the millisecond.
 */
package com.example.sellerandroid

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebViewClient
import android.widget.TextView
import com.example.sellerandroid.network.RetrofitInstance
import com.example.sellerandroid.stubs.DeviceInfoServer
import com.example.sellerandroid.utils.utils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ActivityWebViewTest : RobolectricHost() {

    /**
     * A view counts as shown only when VISIBLE, so GONE and INVISIBLE both read as hidden.
     */
    private fun ActivityWebView.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun launchLoadsSellerPageBehindLoadingViewUntilOneSecondAfterFirstFinish() {
        val activity = launch()
        val webView = webView(activity)
        assertEquals(SELLER, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertSame(activity, shadowOf(webView).getJavascriptInterface("sellerAndroid"))
        assertTrue(activity.shown(R.id.loading))

        pageStarted(activity, SELLER)
        client(activity).onPageFinished(webView, SELLER)
        // The loading view hides one second after the first finished page: at 999 ms it is still
        // up, and at 1000 ms it is gone.
        idle(999)
        assertTrue(activity.shown(R.id.loading))
        idle(1)
        assertFalse(activity.shown(R.id.loading))
        // A later page start leaves the loading view hidden, so it covers only the first load.
        pageStarted(activity, "$SELLER/orders")
        assertTrue(activity.shown(R.id.web_view) && !activity.shown(R.id.loading))
    }

    @Test
    fun emulatorShowsToastAndLoadsNoPage() {
        // The fingerprint starts with generic and the model contains Android SDK built for, so
        // isProbablyRunningOnEmulator is true and the activity loads nothing.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1.201013.001/6903271:userdebug/dev-keys")
        ShadowBuild.setModel("Android SDK built for x86")
        val activity = launch()
        assertEquals(activity.getString(R.string.isEmulator), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(webView(activity)).lastLoadedUrl)
    }

    @Test
    fun errorPanelShowsForTopLevelFailureAndRetryReloadsOnlyWithNetwork() {
        val activity = launch()
        val webView = webView(activity)
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // Both requests report the main frame, so the panel depends on the failing URL: a file
        // under the page leaves it hidden, and the seller URL itself shows it.
        client(activity).onReceivedError(webView, request("$SELLER/logo.png"), error)
        assertFalse(activity.shown(R.id.rll_error))
        client(activity).onReceivedError(webView, request(SELLER), error)
        assertTrue(activity.shown(R.id.rll_error))

        webView.loadUrl("about:blank") // marks the web view, so that a reload shows
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetworkInfo
        // With no active network, retry keeps the panel and loads nothing, even after three
        // seconds.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        activity.findViewById<View>(R.id.imb_retry).performClick()
        idle(3000)
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        assertTrue(activity.shown(R.id.rll_error))

        shadowOf(connectivity).setActiveNetworkInfo(network)
        activity.findViewById<View>(R.id.imb_retry).performClick()
        // By 2499 ms the seller URL has been reloaded while the panel is still up; one more
        // millisecond hides it.
        idle(2499)
        assertEquals(SELLER, shadowOf(webView).lastLoadedUrl)
        assertTrue(activity.shown(R.id.rll_error))
        idle(1)
        assertFalse(activity.shown(R.id.rll_error))
    }

    @Test
    fun linkOpensActionViewAndStaysOutOfWebView() {
        val activity = launch()
        // Returning true keeps the WebView from loading the link itself; the activity hands it to
        // ACTION_VIEW, and the page stays on the seller URL.
        assertTrue(client(activity).shouldOverrideUrlLoading(webView(activity), request("https://example.org/help")))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.org/help", started.dataString)
        assertEquals(SELLER, shadowOf(webView(activity)).lastLoadedUrl)
        shadowOf(application).checkActivities(true) // no installed app handles this scheme
        // When no app handles the scheme, the call still returns true, so the missing handler does
        // not escape as an exception.
        assertTrue(client(activity).shouldOverrideUrlLoading(webView(activity), request("unknownapp://open")))
    }

    @Test
    fun backGoesBackInHistoryElseNeedsSecondPressWithinTwoSeconds() {
        val activity = launch()
        val webView = shadowOf(webView(activity))
        webView.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, webView.goBackInvocations)

        webView.setCanGoBack(false)
        activity.onBackPressed()
        assertEquals("برای خروج یک بار دیگر بک کنید", ShadowToast.getTextOfLatestToast())
        // At exactly 2000 ms the first press has expired, so that press arms a new window, and the
        // press 1000 ms later falls inside it and finishes the activity.
        idle(2000)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        idle(1000)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun notificationPermissionIsAskedOnlyWhenMissing() {
        // With every permission granted by the host, launch requests nothing; once notifications
        // are denied, the next launch asks for that one permission only.
        assertNull(shadowOf(launch()).lastRequestedPermission)
        shadowOf(application).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val asked = shadowOf(launch()).lastRequestedPermission.requestedPermissions
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), asked)
    }

    @Test
    fun offeredDownloadStartsWhenStorageIsGrantedElseSnackbarAndAsksAgainIfAllowed() {
        val activity = launch()
        val url = "$SELLER/files/invoice.pdf"
        // The WebView's download listener is offered a PDF, and the activity first asks for write
        // storage.
        shadowOf(webView(activity)).downloadListener.onDownloadStart(url, "", "", "application/pdf", 1024)
        val asked = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions)
        val answer = { result: Int -> // the system's permission dialog answers, as Android delivers it
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK,
                Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result)))
        }
        val downloads = activity.getSystemService(DownloadManager::class.java)

        answer(PackageManager.PERMISSION_DENIED) // for good: not asked again
        idle()
        // The same request object shows that no new request was made; a snackbar explains the
        // denial instead.
        assertSame(asked, shadowOf(activity).lastRequestedPermission)
        val snackbar = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(activity.getString(R.string.storage_permission_denied), snackbar.text.toString())
        // When Android says a rationale should be shown, a second denial makes the activity ask
        // again, and nothing has been queued yet.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], true)
        answer(PackageManager.PERMISSION_DENIED)
        assertNotSame(asked, shadowOf(activity).lastRequestedPermission)
        assertEquals(0, shadowOf(downloads).requestCount)

        // Granting queues the pending URL with DownloadManager as exactly one row.
        answer(PackageManager.PERMISSION_GRANTED)
        val cursor = downloads.query(DownloadManager.Query())
        assertTrue(cursor.moveToFirst())
        assertEquals(url, cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)))
        assertEquals(1, cursor.count)
    }

    private fun deviceInfoSaved() = utils.getSharedPreferencBoolean(application, "device_info")

    @Test
    fun firstLaunchSendsBuildValuesAndLaterLaunchesSendNothing() {
        launch()
        // The upload finishes off the main thread, so the test polls until the flag is set before
        // reading what DeviceInfoServer received.
        await { deviceInfoSaved() }
        val sent = server.received.single()
        // These lines come from the host's Build values and API level 35, with the product in
        // parentheses after the model.
        for (line in listOf(" API Level: 35 ", " Model (and Product): SM-G991B (o1sxeea) ", " MANUFACTURER: samsung")) {
            assertTrue(sent, sent.contains(line))
        }
        launch()
        Thread.sleep(500)
        assertEquals(1, server.received.size)
    }

    @Test
    fun errorOrUnreachableServerLeavesFlagUnsetSoNextLaunchSends() {
        val closed = DeviceInfoServer().apply { close() }
        for (url in listOf(server.url + "missing/", closed.url)) { // an error without body; no server
            // The property replaces the base URL for the next launch; under missing/ no handler
            // matches, so the server answers with an error and no body.
            System.setProperty(RetrofitInstance.BASE_URL_PROPERTY, url)
            launch()
            Thread.sleep(500)
            // Neither failure sets the flag, so the later launch against the working server sends
            // exactly once.
            assertFalse(deviceInfoSaved())
        }
        System.setProperty(RetrofitInstance.BASE_URL_PROPERTY, server.url)
        launch()
        await { deviceInfoSaved() }
        assertEquals(1, server.received.size)
    }
}
