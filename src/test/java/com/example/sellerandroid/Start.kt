package com.example.sellerandroid

import android.view.View
import android.webkit.JavascriptInterface
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The start, not a test (the default test run leaves it out): `mvn -q test -Dtest=Start`.
 * Android on a phone creates ActivityWebView; then the WebView engine and the page's script are played.
 */
@RunWith(RobolectricTestRunner::class)
class Start : RobolectricHost() {

    @Test
    fun start() {
        val activity = launch()
        val webView = webView(activity)
        val url = shadowOf(webView).lastLoadedUrl
        pageStarted(activity, url)
        client(activity).onPageFinished(webView, url)
        idle(1000)
        println("loaded: $url")
        val views = mapOf("loading" to R.id.loading, "web_view" to R.id.web_view, "rll_error" to R.id.rll_error)
        println("shown: " + views.filterValues { activity.findViewById<View>(it).visibility == View.VISIBLE }.keys)

        await { ShadowLog.getLogsForTag("dev").size > 1 }
        println("b2b stub received:\n" + server.received.joinToString("\n"))
        println("b2b stub answered: " + ShadowLog.getLogsForTag("dev").last().msg)

        val bridge = shadowOf(webView).getJavascriptInterface("sellerAndroid")
        for (method in bridge.javaClass.methods.filter { it.isAnnotationPresent(JavascriptInterface::class.java) }.sortedBy { it.name }) {
            println("sellerAndroid.${method.name}() = \"${method.invoke(bridge)}\"")
        }
    }
}
