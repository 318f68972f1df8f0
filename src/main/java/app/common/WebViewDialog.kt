/*
 * Shows a web page inside an AlertDialog, with session cookies, a JavaScript bridge and fullscreen
 * video support. The constructor inflates the layout, configures the WebView and loads url.
 * DialogWebViewClient routes links and handles load errors, and WebJsBridge exposes methods to
 * page script as MobileDevice. FullscreenChromeClient drives the progress bar and swaps the dialog
 * for a fullscreen view while video plays. All of these share the dialog's activity and
 * PreferenceStore.
 */
package app.common

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication
import kz.valtavan.aparupassenger.utils.PassengerUtils
import kz.valtavan.aparupassenger.utils.WebViewActivity

import app.device.FeedHelper

class WebViewDialog(val activity: AppCompatActivity, val url: String) :
    AlertDialog(activity) {
    private val dialog: AlertDialog
    val session: PreferenceStore = PreferenceStore(activity)
    private val inflater = LayoutInflater.from(activity)
    private val dialogView = inflater.inflate(R.layout.dialog_webview, null)
    private val wv: WebView = dialogView.findViewById(R.id.wv)
    val progressBar: ProgressBar = dialogView.findViewById(R.id.progressBar)

    init {
        dialog = AlertDialog.Builder(activity).create()
        // The dialog itself displays dialogView, so the WebView lives in this AlertDialog's
        // content.
        setView(dialogView)
        this.setCancelable(true)
        configureWebView()
        // Load failures are reported instead of escaping the constructor.
        try {
            wv.loadUrl(this.url)
        } catch (e: Exception) {
            ErrorReporter.reportError(e)
        }
    }

    private fun configureWebView() {
        wv.webChromeClient = FullscreenChromeClient()
        // Existing cookies are cleared, then the session id and form value are set for each of the
        // three server hosts, so the page loads under the current session.
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies { aBoolean: Boolean? -> onCookiesRemoved(aBoolean) }
        cookieManager.setAcceptCookie(true)
        cookieManager.setCookie(ServerUrls.getDefaultHost(), session.sessionId)
        cookieManager.setCookie(ServerUrls.getDefaultHost(), session.atForm)
        cookieManager.setCookie(ServerUrls.getMirrorHost(), session.sessionId)
        cookieManager.setCookie(ServerUrls.getMirrorHost(), session.atForm)
        cookieManager.setCookie(ServerUrls.getSecondaryHost(), session.sessionId)
        cookieManager.setCookie(ServerUrls.getSecondaryHost(), session.atForm)
        wv.settings.javaScriptEnabled = true
        wv.settings.builtInZoomControls = true
        // A fixed marker is appended to the stored user agent on every request from this WebView.
        wv.settings.userAgentString = session.userAgent + " RideoShell"
        // Multiple windows are enabled, but onCreateWindow defers to the default WebChromeClient
        // behaviour.
        wv.settings.setSupportMultipleWindows(true)
        wv.settings.domStorageEnabled = true
        wv.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        wv.settings.setAllowFileAccess(true)
        wv.settings.allowContentAccess = true
        wv.settings.loadWithOverviewMode = true
        wv.settings.useWideViewPort = true
        // Remote content debugging is turned on only when the app is built debuggable.
        if (activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
            WebView.setWebContentsDebuggingEnabled(true)
        // Clearing the cache each time the dialog is built means every opening fetches fresh
        // content.
        wv.clearCache(true)
        // Page script reaches the @JavascriptInterface methods of WebJsBridge as
        // window.MobileDevice.
        wv.addJavascriptInterface(WebJsBridge(), "MobileDevice")
        wv.webViewClient =
            DialogWebViewClient(activity)
        // This later assignment wins over the earlier one, so zoom controls end up disabled.
        wv.settings.builtInZoomControls = false
    }

    fun sendDriverCoordinates() {
        // Coordinates are pushed only when both are stored, and the values are quoted as strings
        // into the page's setDriverCoord call.
        if (session.latitude != null && session.longitude != null) {
            wv.evaluateJavascript(
                "javascript:setDriverCoord('" + session.latitude + "','" + session.longitude + "')",
                null
            )
        }
    }

    inner class DialogWebViewClient(context: Context) : SslWebViewClient(
        context
    ) {
        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String?,
            failingUrl: String
        ) {
            // Here url is the dialog's url, so only a failure of the page the dialog opened with
            // swaps in the bundled error page, while other failing loads are left as they are.
            if (url != failingUrl) return
            view.stopLoading()
            view.loadUrl("file:///android_asset/error.html")
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest,
            errorResponse: WebResourceResponse?
        ) {
            val urlLoad = request.url.toString()
            // Favicon HTTP errors are dropped so they never reach the SslWebViewClient handling.
            if (!urlLoad.contains("favicon.ico")) {
                super.onReceivedHttpError(view, request, errorResponse)
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return if (url.startsWith("tel:")) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                context.startActivity(intent)
                true
            } else if (url.contains("apr_mbl=true") || (url.startsWith("http") && !WebViewActivity.isAppHost(url))) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                context.startActivity(intent)
                true
            } else if ((url.startsWith("http:") || url.startsWith("https:"))
                && url.contains("rideo_shell=true")
            ) {
                view.loadUrl(url)
                true
            } else {
                view.loadUrl(url)
                true
            }
        }

        /**
         * The finished URL is matched by substring, so any URL containing CityLimits gets the
         * driver coordinates pushed after loading.
         */
        override fun onPageFinished(view: WebView?, url: String) {
            Log.d("WebView", "WebView")
            if (url.contains("CityLimits")) {
                sendDriverCoordinates()
            }
            if (url.contains("/App/MyAchievements")) {
                //clear achievement alert in session
                session.newAchievement = null
            }
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, e: WebResourceError?) {
            super.onReceivedError(view, request, e)
        }

        override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
            super.onReceivedClientCertRequest(view, request)
        }
    }

    inner class WebJsBridge {
        @JavascriptInterface
        fun finishActivity() {
            // When closing from the card management page, that page is reopened in WebViewActivity
            // before the dialog is dismissed; any other page just dismisses.
            if (url.contains("/Cashless/ViewManageCards")) {
                val intent =
                    Intent(ValtavanApplication.getContext(), WebViewActivity::class.java)
                intent.putExtra(
                    "title",
                    activity.resources.getString(R.string.платежная_карта)
                )
                intent.putExtra("url", ServerUrls().getViewManageCardsUrl())
                activity.startActivity(intent)
                dismiss()
            } else {
                dismiss()
            }
        }

        @JavascriptInterface
        fun getData(cvv: String?) {
            // Null or empty values are ignored, so a stored cvv is never overwritten with a blank
            // one.
            if (cvv != null && !cvv.isEmpty()) {
                session.setCvv(cvv)
            }
        }

        @JavascriptInterface
        fun openApp(packageName: String) {
            // The fallback order is to launch the installed app, then open the store app via a
            // market URI, then, if no activity handles that, open the Play Store web page.
            val intent = activity.packageManager.getLaunchIntentForPackage(packageName)
            if (intent != null) activity.startActivity(intent) else {
                //market
                try {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    //not installed market
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
                        )
                    )
                }
            }
        }


        @JavascriptInterface
        fun shareBuitInSharer(data: String?) {
            // Null or empty data shares nothing.
            if (data == null || data == "") return
            val message = activity.getString(R.string.message_from_valtavan)
            val sendIntent = PassengerUtils.companion.createShareIntent(data, message)
            activity.startActivity(sendIntent)
        }

        @JavascriptInterface
        fun updateDriverStatus() {
            // A local broadcast reaches only receivers in this process registered for the
            // DRIVER_FRAGMENT action, which read the type extra.
            val intent = Intent("DRIVER_FRAGMENT")
            intent.putExtra("type", "update_driver_status")
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
        }

        @JavascriptInterface
        fun notifyForFeedUpdate(data: String?) {
            FeedHelper.bindDriverFeedWithFlag(true)
        }
    }

    inner class FullscreenChromeClient : WebChromeClient() {
        /**
         * These fields hold the fullscreen view and the window state captured on entry, so
         * onHideCustomView can restore them.
         */
        private var customView: View? = null
        private var originalSystemUiVisibility = 0
        private var originalOrientation = 0
        private var customViewCallback: CustomViewCallback? = null
        override fun getDefaultVideoPoster(): Bitmap? {
            // A poster bitmap is returned only while a custom view is showing, and null otherwise.
            return if (customView == null) {
                null
            } else BitmapFactory.decodeResource(activity.resources, 2130837573)
        }

        override fun onCreateWindow(
            view: WebView,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message
        ): Boolean {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
        }

        /**
         * This reverses onShowCustomView: it removes the view, shows the dialog again, restores
         * the saved UI visibility and orientation, then notifies the WebView through its callback.
         */
        override fun onHideCustomView() {
            (activity.window.decorView as FrameLayout).removeView(customView)
            customView = null
            show()

            @Suppress("DEPRECATION") activity.window.decorView.systemUiVisibility =
                originalSystemUiVisibility
            activity.requestedOrientation = originalOrientation
            customViewCallback!!.onCustomViewHidden()
            customViewCallback = null
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            progressBar.progress = newProgress
            // The bar is hidden at 100 and nothing here makes it visible again for later loads.
            if (newProgress == 100) progressBar.visibility = View.GONE
        }

        override fun onShowCustomView(paramView: View, paramCustomViewCallback: CustomViewCallback) {
            // A second show request while a custom view is active closes the current one instead
            // of stacking another.
            if (customView != null) {
                onHideCustomView()
                return
            } else {
                if (paramView is FrameLayout) {
                    // If the container's focused child is a VideoView, it is detached from the
                    // container and started.
                    if (paramView.focusedChild is VideoView) {
                        val videoView = paramView.focusedChild as VideoView?
                        videoView?.let{
                            paramView.removeView(videoView)
                            videoView.start()
                        }

                    }
                }
            }
            // The dialog is hidden rather than dismissed so that show() in onHideCustomView can
            // bring it back.
            hide()
            customView = paramView

            // The current UI visibility and orientation are captured before being changed, which
            // is what onHideCustomView restores.
            @Suppress("DEPRECATION") originalSystemUiVisibility =
                activity.window?.decorView!!.systemUiVisibility
            originalOrientation = activity.requestedOrientation
            customViewCallback = paramCustomViewCallback
            (activity.window?.decorView as FrameLayout).addView(
                customView,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            activity.window?.decorView?.systemUiVisibility =
                3846
        }
    }

    private fun onCookiesRemoved(aBoolean: Boolean?) {
    }

}
