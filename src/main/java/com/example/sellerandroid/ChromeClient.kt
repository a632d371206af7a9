/*
 * Gives the WebView a default WebChromeClient with no overridden callbacks.
 */
package com.example.sellerandroid

import android.webkit.WebChromeClient

class ChromeClient : WebChromeClient()
