/*
 * Robolectric tests that check how MainActivity behaves when the network is up or down, and that
 * NoInternetActivity shows its message. Each test builds an activity through the Robolectric
 * lifecycle and takes connectivity away through a shadow of the app's ConnectivityManager. It then
 * calls the WebView's WebViewClient callbacks directly through the WebView shadow. The assertions
 * check the last loaded URL, WebView visibility, dialogs and toasts. Leaving for
 * NoInternetActivity always means two things: that activity is the next one started, and
 * MainActivity is finishing.
 */
package com.renrevia.app.purbasha

import android.app.Activity
import android.app.ProgressDialog
import android.net.ConnectivityManager
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import cn.pedant.SweetAlert.SweetAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the app's ConnectivityManager; the tests change it to simulate losing the
     * connection.
     */
    private val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))

    /**
     * Clears both the active network info and the list of networks, so a check through either API
     * finds no connection.
     */
    private fun goOffline() {
        connectivity.setActiveNetworkInfo(null)
        connectivity.clearAllNetworks()
    }

    /**
     * setup() runs create, start, postCreate, resume and makes the activity visible.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun webViewOf(activity: Activity) = activity.findViewById<WebView>(R.id.Webview1)!!

    /**
     * Minimal request stub: only the URL and the main-frame flag vary, and the main-frame flag is
     * false for subresource requests.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun assertNoInternetScreenOpened(activity: Activity) {
        // nextStartedActivity removes the intent from the queue, so each call checks a new start.
        assertEquals(NoInternetActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun launcherStartsOnlineWithWaitDialogAndShop() {
        assertEquals(MainActivity::class.java.name, app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className)
        val webView = webViewOf(start())
        val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(dialog.isShowing)
        assertEquals("Please Wait....", shadowOf(dialog).message)
        assertEquals("https://shop.example", shadowOf(webView).lastLoadedUrl)
        assertFalse(webView.settings.supportZoom())
        // Hidden first, so the next assertion proves onPageFinished itself makes the WebView
        // visible again.
        webView.visibility = View.INVISIBLE
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://shop.example")
        assertFalse(dialog.isShowing)
        assertEquals(View.VISIBLE, webView.visibility)
        // The recreated activity must load the shop URL again rather than keep the page set up by
        // the binding.
        val recreated = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().get()
        assertEquals("https://shop.example", shadowOf(webViewOf(recreated)).lastLoadedUrl)
    }

    @Test
    fun bindingLoadsViewModelUrlBeforeThePageIsSetUp() {
        // No active network at the page set-up: no shop page follows the binding's load.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        // Only create() has run, so the URL loaded so far comes from the binding.
        val webView = webViewOf(controller.get())
        // Clearing only the active network info is enough for start() to take the offline path.
        connectivity.setActiveNetworkInfo(null)
        controller.start()
        assertEquals("http://portal.example", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertNoInternetScreenOpened(controller.get())
    }

    @Test
    fun backGoesBackInWebViewOrAsksBeforeClosing() {
        val activity = start()
        val webView = webViewOf(activity)
        // While there is history, back goes back in the WebView and shows no exit dialog.
        shadowOf(webView).setCanGoBack(true)
        activity.onBackPressed()
        // WebView hands key events to its provider: call its key listener as View would.
        val keyListener = ReflectionHelpers.getField<View.OnKeyListener>(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener")
        // Returning true means the listener consumed the back key.
        assertTrue(keyListener.onKey(webView, KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
        // One goBack comes from onBackPressed and one from the key listener.
        assertEquals(2, shadowOf(webView).goBackInvocations)
        assertFalse(ShadowDialog.getLatestDialog() is SweetAlertDialog)

        // Without history, back asks for confirmation instead, and the activity stays open until
        // the confirm button is clicked.
        shadowOf(webView).setCanGoBack(false)
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as SweetAlertDialog
        assertEquals("Are you sure you want to exit?", dialog.titleText)
        val confirm = dialog.findViewById<Button>(cn.pedant.SweetAlert.R.id.confirm_button)!!
        assertEquals("Yes,close it!", confirm.text)
        assertFalse(activity.isFinishing)
        confirm.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startOfflineOpensNoInternetScreen() {
        goOffline()
        val activity = start()
        assertEquals("No Internet Available.", ShadowToast.getTextOfLatestToast())
        assertNoInternetScreenOpened(activity)
    }

    @Test
    fun linksLoadInWebViewOnlyWhileOnline() {
        val activity = start()
        val webView = webViewOf(activity)
        val client = shadowOf(webView).webViewClient
        // The callback returns false, yet lastLoadedUrl shows the URL was loaded into the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://shop.example/cart")))
        assertEquals("https://shop.example/cart", shadowOf(webView).lastLoadedUrl)
        assertFalse(activity.isFinishing)

        goOffline()
        // While offline, the same callback hides the WebView and loads about:blank, then shows the
        // toast and the no-internet screen.
        client.shouldOverrideUrlLoading(webView, request("https://shop.example/account"))
        assertEquals(View.INVISIBLE, webView.visibility)
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        assertEquals("No Internet Available.", ShadowToast.getTextOfLatestToast())
        assertNoInternetScreenOpened(activity)
    }

    @Test
    fun loadFailuresOpenNoInternetScreen() {
        // Each failure gets a fresh activity, because the previous one has finished.
        for (fail in listOf<(WebView) -> Unit>(
            { @Suppress("DEPRECATION") shadowOf(it).webViewClient.onReceivedError(it, -2, "", "https://shop.example") },
            { shadowOf(it).webViewClient.onReceivedHttpError(it, null, null) })) {
            val activity = start()
            fail(webViewOf(activity))
            assertEquals(View.INVISIBLE, webViewOf(activity).visibility)
            assertNoInternetScreenOpened(activity)
        }
        val activity = start()
        // An HTTP error on a request that is not for the main frame leaves the activity running.
        shadowOf(webViewOf(activity)).webViewClient.onReceivedHttpError(webViewOf(activity), request("", false), null)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun noInternetScreenShowsItsMessage() {
        val activity = Robolectric.buildActivity(NoInternetActivity::class.java).setup().get()
        // The message must be the first child of the content view and must be a TextView.
        val message = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
        assertEquals("No Internet Available.", message.text.toString())
    }
}
