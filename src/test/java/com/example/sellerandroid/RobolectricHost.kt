package com.example.sellerandroid

import android.Manifest
import android.app.Application
import android.net.Uri
import android.provider.Settings
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.example.sellerandroid.network.RetrofitInstance
import com.example.sellerandroid.stubs.DeviceInfoServer
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.time.Duration

const val SELLER = "https://seller.shop.example"

/**
 * The host's part of each run, played as Android on a real phone would: the phone's Build values, a user
 * who granted location and notifications, Firebase's manifest provider, the stub b2b server that the
 * app's setting points at, the activity's lifecycle and what the WebView engine reports.
 */
abstract class RobolectricHost {
    val application: Application = RuntimeEnvironment.getApplication()
    val server = DeviceInfoServer()

    @Before
    fun startHost() {
        ShadowBuild.setFingerprint("samsung/o1sxeea/o1s:13/TP1A.220624.014/G991BXXU5CVLL:user/release-keys")
        ShadowBuild.setModel("SM-G991B")
        ShadowBuild.setProduct("o1sxeea")
        ShadowBuild.setDevice("o1s")
        ShadowBuild.setBrand("samsung")
        ShadowBuild.setManufacturer("samsung")
        ShadowBuild.setHardware("exynos2100")
        ShadowBuild.setId("TP1A.220624.014")
        ShadowBuild.setType("user")
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, "5c3f1a9e07b2d846")
        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Android creates the manifest's providers before the first activity.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.example.sellerandroid.firebaseinitprovider")
        System.setProperty(RetrofitInstance.BASE_URL_PROPERTY, server.url)
        ActivityWebView.currentLoc = null
    }

    @After
    fun stopHost() {
        server.close()
        System.clearProperty(RetrofitInstance.BASE_URL_PROPERTY)
        // Each test stands for a new process: Firebase's apps and its process-wide token store go.
        FirebaseApp.clearInstancesForTest()
        FirebaseMessaging::class.java.getDeclaredField("store").apply { isAccessible = true }.set(null, null)
    }

    fun launch(): ActivityWebView = Robolectric.buildActivity(ActivityWebView::class.java).setup().get()

    fun webView(activity: ActivityWebView): WebView = activity.findViewById(R.id.web_view)

    fun client(activity: ActivityWebView): WebViewClient = shadowOf(webView(activity)).webViewClient

    /** The engine reports that a page started loading. */
    fun pageStarted(activity: ActivityWebView, url: String) = client(activity).onPageStarted(webView(activity), url, null)

    fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    /** Waits for work that libraries do on their own threads, running the main looper meanwhile. */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            idle()
        }
    }

    fun idle(millis: Long = 0) = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
