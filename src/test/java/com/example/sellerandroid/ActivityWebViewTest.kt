package com.example.sellerandroid

import android.Manifest
import android.content.Intent
import android.view.View
import android.webkit.WebResourceError
import android.widget.ImageButton
import com.example.sellerandroid.Host.SELLER
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ActivityWebViewTest : RobolectricHost() {

    private fun visibility(activity: ActivityWebView, id: Int) = activity.findViewById<View>(id).visibility

    @Test
    fun launchLoadsSellerPageBehindLoadingViewUntilOneSecondAfterFirstFinish() {
        val activity = Host.launch()
        val webView = Host.webView(activity)
        assertEquals(SELLER, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertSame(activity, shadowOf(webView).getJavascriptInterface("sellerAndroid"))
        assertEquals(View.VISIBLE, visibility(activity, R.id.loading))

        Host.pageStarted(activity, SELLER)
        Host.client(activity).onPageFinished(webView, SELLER)
        Host.idle(999)
        assertEquals(View.VISIBLE, visibility(activity, R.id.loading))
        Host.idle(1)
        assertEquals(View.GONE, visibility(activity, R.id.loading))
        assertEquals(View.VISIBLE, webView.visibility)

        Host.pageStarted(activity, "$SELLER/orders")
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(View.GONE, visibility(activity, R.id.loading))
    }

    @Test
    fun emulatorShowsToastAndLoadsNoPage() {
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1.201013.001/6903271:userdebug/dev-keys")
        ShadowBuild.setModel("Android SDK built for x86")
        ShadowBuild.setHardware("ranchu")
        val activity = Host.launch()
        assertEquals(activity.getString(R.string.isEmulator), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(Host.webView(activity)).lastLoadedUrl)
    }

    @Test
    fun errorPanelShowsForTopLevelFailureAndRetryReloadsOnlyWithNetwork() {
        val activity = Host.launch()
        val webView = Host.webView(activity)
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        Host.client(activity).onReceivedError(webView, Host.request("$SELLER/logo.png"), error)
        assertEquals(View.GONE, visibility(activity, R.id.rll_error))
        Host.client(activity).onReceivedError(webView, Host.request(SELLER), error)
        assertEquals(View.VISIBLE, visibility(activity, R.id.rll_error))

        webView.loadUrl("about:blank") // marks the web view, so that a reload shows
        val connectivity = shadowOf(activity.getSystemService(android.net.ConnectivityManager::class.java))
        val network = activity.getSystemService(android.net.ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        activity.findViewById<ImageButton>(R.id.imb_retry).performClick()
        Host.idle(3000)
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, visibility(activity, R.id.rll_error))

        connectivity.setActiveNetworkInfo(network)
        activity.findViewById<ImageButton>(R.id.imb_retry).performClick()
        Host.idle(2499)
        assertEquals(SELLER, shadowOf(webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, visibility(activity, R.id.rll_error))
        Host.idle(1)
        assertEquals(View.GONE, visibility(activity, R.id.rll_error))
    }

    @Test
    fun linkOpensActionViewAndStaysOutOfWebView() {
        val activity = Host.launch()
        assertTrue(Host.client(activity).shouldOverrideUrlLoading(Host.webView(activity), Host.request("https://example.org/help")))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.org/help", started.dataString)
        assertEquals(SELLER, shadowOf(Host.webView(activity)).lastLoadedUrl)
    }

    @Test
    fun backGoesBackInHistoryElseNeedsSecondPressWithinTwoSeconds() {
        val activity = Host.launch()
        val webView = shadowOf(Host.webView(activity))
        webView.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, webView.goBackInvocations)

        webView.setCanGoBack(false)
        activity.onBackPressed()
        assertEquals("برای خروج یک بار دیگر بک کنید", ShadowToast.getTextOfLatestToast())
        Host.idle(2000)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        Host.idle(1000)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun notificationPermissionIsAskedOnlyWhenMissing() {
        val granted = Host.launch()
        assertNull(shadowOf(granted).lastRequestedPermission)

        shadowOf(application).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val missing = Host.launch()
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(missing).lastRequestedPermission.requestedPermissions.toList())
    }
}
