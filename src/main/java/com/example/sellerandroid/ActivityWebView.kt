/*
 * Hosts the seller web page in a WebView and lets that page read device data through a JavaScript
 * bridge registered as sellerAndroid. onCreate starts SMS consent and a one-time device report;
 * then, on a real device, it sets up and loads the WebView, binds the retry button, prepares
 * location and asks for notification permission, while on an emulator it only shows a toast.
 * onStart and onStop form a pair: onStart registers the SMS receiver, may request location updates
 * and fetches the messaging token, and onStop unregisters the receiver and removes the updates.
 * Location, the one-time code and the token are cached in fields that the bridge methods read.
 * Every bridge method except onGetVersion first checks that the page that last started loading is
 * on the seller host.
 */
package com.example.sellerandroid

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.example.sellerandroid.network.Api
import com.example.sellerandroid.network.RetrofitInstance
import com.example.sellerandroid.network.request.deviceInfo.DeviceInfoRequest
import com.example.sellerandroid.network.response.DeviceInfoResponse
import com.example.sellerandroid.utils.LocationManagerClass
import com.example.sellerandroid.utils.utils
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging

import java.io.IOException
import java.util.regex.Pattern

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActivityWebView : AppCompatActivity(), DialogCallBack, WebAppInterface {

    /**
     * Set by the first back press at the start of WebView history and cleared 2000 ms later; a
     * second press while it is true closes the activity.
     */
    var doubleBackToExitPressedOnce = false
    var locationManager: LocationManager? = null
    /**
     * Best provider for an empty Criteria, with disabled providers allowed.
     */
    var provideBest: String? = null

    /**
     * Replaced on each download the page offers and used once the storage permission is granted.
     */
    lateinit var downloadController: DownloadController

    /**
     * A new receiver is created on every onStart and unregistered in onStop.
     */
    var smsReceiver: SmsReceiver? = null
    /**
     * Last six-digit code parsed from a consented SMS, handed to the page by OTP bridge method.
     */
    var otpCode: String? = null
    var url = ""

    /**
     * Written by onPageStarted on the UI thread and read by bridge methods, which the WebView
     * calls on its own background thread, so writes must be visible across threads.
     */
    @Volatile
    private var pageUrl: String? = null
    /**
     * The result is ignored. The launcher is registered at construction because the Activity
     * Result API requires registration before the activity is started.
     */
    private val requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {

    }

    /**
     * startSmsRetriever and sendDeviceSuperInfo run first and on every device, emulators included;
     * everything after the emulator check runs only on real devices.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        startSmsRetriever()

        sendDeviceSuperInfo()

        // On an emulator the WebView is never loaded, the retry button is not bound and
        // locationManager stays null, so later location calls do nothing.
        if (utils.isProbablyRunningOnEmulator()) {

            Toast.makeText(this, getString(R.string.isEmulator), Toast.LENGTH_LONG).show()

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setupWebView()
                loadWebView()
            } else {
                // Below Lollipop the page is not loaded here; after one second the loader and
                // WebView are hidden and a button that opens the page in another app is shown.
                goToUrl()
                Handler(Looper.getMainLooper()).postDelayed({
                    findViewById<Button>(R.id.btn_open_link).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                    findViewById<WebView>(R.id.web_view).visibility = View.GONE

                }, 1000)

            }

            bind()

            // Must run in onCreate so that locationManager exists before onStart calls
            // checkLocation.
            setupLocationManager()

            askNotificationPermission()
        }
    }

    /**
     * A request is made only on Android 13 and later and only while the permission is not yet
     * granted; earlier versions need no runtime request.
     */
    private fun askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                // FCM SDK (and your app) can post notifications.
            } else {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }


    /**
     * Empty until fetchFirebaseToken succeeds; read by onGetFirebaseToken.
     */
    var firebaseToken = ""
    /**
     * Posts on channel "1", which createNotificationChannel prepares first on Android O and later.
     * The fixed notification ID 1 makes each call replace the previous notification, and tapping
     * it reopens this activity with CLEAR_TOP.
     */
    private fun sendNotification(messageBody: String) {
        createNotificationChannel()

        val intent = Intent(this, ActivityWebView::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(
            this, 0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT
        )

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder = NotificationCompat.Builder(this, "1")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("shop seller")
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(1 /* ID of notification */, notificationBuilder.build())

    }

    /**
     * Creating a channel that already exists keeps its importance and only refreshes name and
     * description, so calling this before every notification does not reset user settings.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val id = "1"
            val name: CharSequence = "channel_seller"
            val description = "channel_description"
            val mChannel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH)
            mChannel.description = description
            mChannel.setShowBadge(true)
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            val notificationManager =
                getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(mChannel)
        }


    }


    /**
     * Sends a text of build properties at most once per install: the device_info flag is saved
     * only when the server answers with a body, so an error or empty reply means another attempt
     * on the next onCreate.
     */
    private fun sendDeviceSuperInfo() {
        if (utils.getSharedPreferencBoolean(this, "device_info")) return
        try {
            var deviceInfo = "Device-infos: \n"
            deviceInfo += " API Level: " + Build.VERSION.SDK_INT + " \n"
            deviceInfo += " Android Version: " + Build.VERSION.RELEASE + " \n"

            deviceInfo += " Device: " + Build.DEVICE + " \n"
            deviceInfo += " Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ") \n"

            deviceInfo += " BRAND: " + Build.BRAND + " \n"
            deviceInfo += " HARDWARE: " + Build.HARDWARE + " \n"

            deviceInfo += " Build ID: " + Build.ID + " \n"
            deviceInfo += " Type: " + Build.TYPE + " \n"

            deviceInfo += " MANUFACTURER: " + Build.MANUFACTURER + " "

            Log.i("dev", deviceInfo)

            val retrofitInstance = RetrofitInstance.getInstance("https://b2b.shop.example")
            val api: Api = retrofitInstance.create(Api::class.java)
            val call: Call<DeviceInfoResponse> = api.sendDeviceInfo(DeviceInfoRequest(deviceInfo))
            // The call is enqueued, so onCreate does not wait for the reply; the callbacks run
            // later.
            call.enqueue(object : Callback<DeviceInfoResponse> {

                override fun onResponse(call: Call<DeviceInfoResponse>, response: Response<DeviceInfoResponse>) {
                    try {
                        if (response.body() != null) {
                            utils.saveSharedPreferencBoolean(this@ActivityWebView, "device_info", true)
                            Log.i("dev", response.body()?.message.toString())
                        }

                    } catch (ignored: IOException) {
                    }
                }

                // A failed request leaves the flag false, so the report is sent again next time.
                override fun onFailure(call: Call<DeviceInfoResponse>, t: Throwable) {
                }
            })

        } catch (e: Exception) {
            Log.i("dev", "Error getting Device INFO")
        }
    }

    /**
     * Only binds the button; the page opens in whatever app handles ACTION_VIEW for it.
     */
    private fun goToUrl() {
        findViewById<Button>(R.id.btn_open_link).setOnClickListener {
            val uri = Uri.parse("https://seller.shop.example")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
    }

    /**
     * True until the first page finishes. While true, showLoading and hideLoading toggle the
     * loader; later navigations show no overlay.
     */
    var firstTimeLoading = true

    /**
     * checkLocation(false) never opens the GPS dialog here; without permission it asks for it, and
     * with location off it does nothing.
     */
    @SuppressLint("JavascriptInterface")
    override fun onStart() {
        super.onStart()
        checkLocation(false)

        registerBroadcastReceiver()
        fetchFirebaseToken()
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(smsReceiver)
        // onStart requests the updates again.
        locationManager?.removeUpdates(gpsLocationListener)
    }

    private fun setupLocationManager() {
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        val criteria = Criteria()
        provideBest = locationManager?.getBestProvider(criteria, false)
    }

    /**
     * Retry acts only when a network is available: it queues a reload on the WebView and hides the
     * error panel 2500 ms later. The plain Handler uses the main looper because the click listener
     * runs on the main thread.
     */
    private fun bind() {
        findViewById<ImageButton>(R.id.imb_retry).setOnClickListener {
            if (utils.isNetworkAvailable(baseContext)) {
                findViewById<WebView>(R.id.web_view).post { loadWebView() }
                Handler().postDelayed(
                    { findViewById<RelativeLayout>(R.id.rll_error).visibility = View.GONE },
                    2500
                )
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A grant starts the pending download. Anything else shows a snackbar and asks again,
        // unless the permission is denied for good.
        if (requestCode == PERMISSION_REQUEST_STORAGE) {
            // A single result is expected because every request asks for the storage permission
            // alone.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadController.enqueueDownload()
            } else {
                // The request is repeated only while the system still offers a rationale; the
                // snackbar appears either way.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        PERMISSION_REQUEST_STORAGE
                    )
                Snackbar.make(
                    findViewById(R.id.mainLayout),
                    R.string.storage_permission_denied,
                    Snackbar.LENGTH_LONG
                )
                    .show()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility", "SetJavaScriptEnabled")
    private fun setupWebView() {
        setupChromeClient()
        setWebClient()
        findViewById<WebView>(R.id.web_view).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.web_view).settings.javaScriptCanOpenWindowsAutomatically = true
        findViewById<WebView>(R.id.web_view).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.web_view).settings.databaseEnabled = true
        findViewById<WebView>(R.id.web_view).settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        findViewById<WebView>(R.id.web_view).clearCache(true)
        findViewById<WebView>(R.id.web_view).clearHistory()
        findViewById<WebView>(R.id.web_view).settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        findViewById<WebView>(R.id.web_view).settings.allowFileAccess = false
        findViewById<WebView>(R.id.web_view).settings.allowContentAccess = true
        // A file the page offers is downloaded once the storage permission is granted.
        findViewById<WebView>(R.id.web_view).setDownloadListener { url, _, _, _, _ ->
            downloadController = DownloadController(this, url)
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_STORAGE)
        }


        findViewById<WebView>(R.id.web_view).addJavascriptInterface(
            this,
            "sellerAndroid"
        )
    }


    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setWebClient() {
        findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {

            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String
            ) {
                // Only a failure of the page's own URL shows the error panel; failing subresources
                // such as images leave it hidden.
                if (view.url == failingUrl) {
                    findViewById<RelativeLayout>(R.id.rll_error).visibility = View.VISIBLE
                }
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            @RequiresApi(Build.VERSION_CODES.M)
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // On Android M and later the request-based callback forwards to the older
                // overload, so both share the same main-page check.
                onReceivedError(
                    view,
                    error.errorCode,
                    error.description.toString(),
                    request.url.toString()
                )
            }


            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // Returning true keeps every link out of this WebView and opens it with
                // ACTION_VIEW instead; a link that no app can open is dropped. The initial loadUrl
                // call does not pass through here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val intent = Intent(Intent.ACTION_VIEW, request.url)
                    try {
                        view.context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                }
                return true
            }


            // pageUrl is set as soon as a load starts, so isSellerPage reflects the page being
            // loaded before it finishes.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                pageUrl = url
                super.onPageStarted(view, url, favicon)
                showLoading()
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                hideLoading()


            }

        }
    }

    private fun loadWebView() {
        findViewById<WebView>(R.id.web_view).loadUrl("https://seller.shop.example")
    }

    /**
     * Compares only scheme and host, ignoring port, path and query. An https page on the seller
     * host with any path passes; http on the same host or any other host fails. Before any page
     * starts, pageUrl is null and the result is false.
     */
    private fun isSellerPage(): Boolean {
        val current = pageUrl?.let { Uri.parse(it) } ?: return false
        val expected = Uri.parse("https://seller.shop.example")
        return current.scheme == expected.scheme && current.host == expected.host
    }

    private fun setupChromeClient() {
        findViewById<WebView>(R.id.web_view).webChromeClient = ChromeClient()
    }

    /**
     * Only on Android M and later; older versions keep the theme's status bar color.
     */
    fun lightStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = Color.WHITE
        }
    }

    /**
     * Back first walks WebView history. At its start, the first press shows a toast and arms the
     * exit flag for 2000 ms, and a second press within that window closes the activity.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.web_view).canGoBack()) {
            findViewById<WebView>(R.id.web_view).goBack()
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed()
                return
            }
            doubleBackToExitPressedOnce = true
            Toast.makeText(this, "برای خروج یک بار دیگر بک کنید", Toast.LENGTH_SHORT).show()
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        }
    }

    private fun showLoading() {
        if (firstTimeLoading) {
            findViewById<FrameLayout>(R.id.loading).visibility = View.VISIBLE
            findViewById<WebView>(R.id.web_view).visibility = View.GONE
        }
    }

    /**
     * The flag is cleared at once while the swap waits 1000 ms, so a page that starts within that
     * second does not bring the loader back.
     */
    private fun hideLoading() {
        if (firstTimeLoading) {
            firstTimeLoading = false

            Handler(Looper.getMainLooper()).postDelayed(
                {
                    findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                    findViewById<WebView>(R.id.web_view).visibility = View.VISIBLE
                }, 1000
            )
        }

    }

    /**
     * Function to check location on or off
     */
    fun checkLocation(showDialog: Boolean) {
        // With permission and location on, it requests network-provider updates every 1 ms and 1
        // m; registering the same listener again replaces its earlier request. With location off,
        // the dialog appears only when showDialog is true; without permission, the permission is
        // requested.
        if (LocationManagerClass.hasPermission(this)) {
            if (LocationManagerClass.isLocationOn(this)) {
                locationManager?.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    1L,
                    1.0f, gpsLocationListener
                )
            } else {
                showAccessGPSDialog(showDialog)
            }
        } else {
            LocationManagerClass.requestPermission(this)
        }
    }


    /**
     * The dialog reports clicks to this activity through DialogCallBack, which leads to
     * onGoToSettingClick.
     */
    fun showAccessGPSDialog(show: Boolean) {
        if (show) {
            val accessGPSDialog = AccessGPSDialog()
            accessGPSDialog.setOnClickListener(this)
            accessGPSDialog.show(supportFragmentManager, "permissionDialog")
        }
    }

    fun showPrivacyUsersDialog() {
        val privacyUsersDialog = PrivacyUsersDialog()
        privacyUsersDialog.show(supportFragmentManager, "permissionDialog")
    }

    override fun onGoToSettingClick() {
        LocationManagerClass.goToSettingPage(this)
    }


    /**
     * A null sender lets an SMS from any sender trigger the consent prompt.
     */
    private fun startSmsRetriever() {
        SmsRetriever.getClient(this).startSmsUserConsent(null)
    }


    /**
     * The listener turns the retrieved-SMS broadcast into the consent screen, started with request
     * code 200, which onActivityResult matches.
     */
    private fun registerBroadcastReceiver() {

        smsReceiver = SmsReceiver()
        smsReceiver!!.setSmsReceiverListener(object : SmsReceiver.SmsReceiverListener {
            override fun onSucsess(consentIntent: Intent?) {
                if (null != consentIntent)
                    startActivityForResult(consentIntent, 200)
            }

            override fun onFailure() {

            }

        })

        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        registerReceiver(smsReceiver, intentFilter)

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200 && resultCode == RESULT_OK && data != null) {
            // A missing extra becomes the text "null", which holds no digits, so otpCode is left
            // as it was.
            val msg = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE).toString()
            // Six-digit one-time code from the consented SMS, standing alone: not part of a longer
            // number.
            val pattern = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)")
            val matcher = pattern.matcher(msg)
            // Example: "code 482913 expires" yields 482913, while "1234567" yields nothing,
            // because the lookarounds reject six digits inside a longer run.
            if (matcher.find()) {
                otpCode = matcher.group(0)

            }
        }

    }


    /**
     * Returns "lat,lon" from the cached fix without waiting for a new one. With no update yet it
     * falls back to the last known GPS fix, and with none it returns "0.0,0.0". It returns an
     * empty string when the page is not on the seller host.
     */
    @JavascriptInterface
    override fun onGetLocation(): String {
        if (!isSellerPage()) return ""
        checkLocation(true)

        if (currentLoc == null) {
            currentLoc = locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        }
        val lat = currentLoc?.latitude ?: 0.0
        val lon = currentLoc?.longitude ?: 0.0
        Log.i("dev_gps_loc", lat.toString())
        return "$lat,$lon"
    }

    /**
     * Returns Settings.Secure.ANDROID_ID, which on Android O and later differs per app signing
     * key, user and device.
     */
    @SuppressLint("HardwareIds")
    @JavascriptInterface
    fun onGetUniqueDeviceID(): String {
        if (!isSellerPage()) return ""
        val androidId: String = Settings.Secure.getString(
            this.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        Log.i("uniqueDeviceID1", androidId)
        return androidId
    }

    /**
     * Returns a fixed string and, unlike the other bridge methods, does not check isSellerPage.
     */
    @JavascriptInterface
    fun onGetVersion(): String {
        Log.i("dev_Version", "1.1.7")
        return "1.1.7"
    }

    @JavascriptInterface
    fun onGetFirebaseToken(): String {
        if (!isSellerPage()) return ""

        return firebaseToken
    }


    @JavascriptInterface
    fun OnGetOTP(): String {
        // The code is not cleared after reading, so repeat calls return the same code until a new
        // SMS replaces it.
        if (!isSellerPage()) return ""

        // Empty until an SMS code is read.
        return otpCode ?: ""
    }


    /**
     * Writes the companion fields, so every instance and the next onGetLocation see the newest
     * fix.
     */
    val gpsLocationListener = LocationListener { location ->
        currentLoc = location
        lat = location.latitude
        lon = location.longitude
    }


    /**
     * Called on every onStart. The token arrives asynchronously, so onGetFirebaseToken returns
     * empty until then, and a failed task keeps the previous value.
     */
    fun fetchFirebaseToken() {

        FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String> ->
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }
            if (task.result != null)
                firebaseToken = task.result.toString()
        }
    }

    companion object {
        /**
         * Request code used by the download listener and matched in onRequestPermissionsResult.
         */
        const val PERMISSION_REQUEST_STORAGE = 0
        /**
         * Lives in the companion, so the last fix survives activity recreation and is shared by
         * all instances.
         */
        var currentLoc: Location? = null
        var lat: Double = 0.0
        var lon: Double = 0.0
    }


}
