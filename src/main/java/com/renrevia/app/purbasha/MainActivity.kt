/*
 * Hosts one WebView showing a fixed shop address, guarded by connectivity checks. onCreate binds
 * the layout to MainActivityViewModel and observes its Boolean flag. The first true value triggers
 * a one-time WebView setup, after which respo() flips the flag to false. A progress dialog is
 * shown during setup and dismissed by the WebViewClient when a page finishes or fails. A lost
 * connection, load error or main-frame HTTP error sends the user to NoInternetActivity and
 * finishes this activity, while Back walks WebView history before asking to exit.
 */
package com.renrevia.app.purbasha

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.pedant.SweetAlert.SweetAlertDialog
import com.renrevia.app.purbasha.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    override
    /**
     * Steps back through the WebView's history while any exists; at the first page it asks for
     * confirmation instead of closing at once.
     */
    fun onBackPressed()
    {
        if (findViewById<WebView>(R.id.Webview1).canGoBack())
        {
            findViewById<WebView>(R.id.Webview1).goBack()

        }
        else
        {

            runOnUiThread {
                // Skips the dialog once the activity is finishing, so no dialog is shown over a
                // closing screen.
                if (!isFinishing) {
                    SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure you want to exit?")
                        .setContentText("Won't be able to recover this file!")
                        .setConfirmText("Yes,close it!")
                        .setConfirmClickListener(object :
                            SweetAlertDialog.OnSweetClickListener {
                            override fun onClick(sDialog: SweetAlertDialog) {
                                finish()
                            }
                        })
                        .show()

                }

            }
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Shared by the observer, which shows it, and the WebViewClient callbacks below, which
        // dismiss it on finish or error.
        val progressDialog = ProgressDialog(this)
        val binding = DataBindingUtil.setContentView<ActivityMainBinding>(this, R.layout.activity_main)
        val model = ViewModelProviders.of(this).get(MainActivityViewModel::class.java)
        binding.mainactivityviewmodel = model
        // Forces the flag to true so the observer below runs setup, even when a retained ViewModel
        // already holds false from an earlier activity instance.
        model.response.value = true
        binding.lifecycleOwner = this
        println("AlexDoe OnCreateView")
        // Early exit when no network reports CONNECTED: the WebView is hidden and the user goes to
        // NoInternetActivity before any observer is registered.
        if (!isInternetConnection()) {
            val toast = Toast.makeText(applicationContext, "No Internet Available.", Toast.LENGTH_LONG)
            toast.show()
            binding.Webview1.visibility = View.INVISIBLE
            val intent = Intent(this, NoInternetActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            // LiveData delivers the current true value at once, so setup runs. respo() then sets
            // false, which calls this observer again with false and does nothing, so setup runs
            // once per activity instance.
            model.response.observe(this,
                Observer<Boolean> { response ->
                    println("AlexDoe  observer " + response)
                    if (response == true) {
                        model.respo()


                            // Not cancelable, so the dialog stays until onPageFinished or an error
                            // callback dismisses it.
                            progressDialog.setMessage("Please Wait....")
                            progressDialog.setCancelable(false)

                            progressDialog.show()


                        try {
                            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                            val activeNetwork = connectivityManager.activeNetworkInfo

                            // A second, stricter check on the active network only: it must be both
                            // connected and available, otherwise the user goes to
                            // NoInternetActivity.
                            if (activeNetwork != null && activeNetwork.isConnected && activeNetwork.isAvailable) {


                                    // Scrollbars overlay the content, and both zoom controls and
                                    // zoom support are turned off.
                                    binding.Webview1.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY)
                                    binding.Webview1.settings.setBuiltInZoomControls(false)
                                    binding.Webview1.loadUrl("https://shop.example")
                                    binding.Webview1.settings.javaScriptEnabled = true

                                    binding.Webview1.settings.setSupportZoom(false)
                                    // Consumes Back only on key release and only when history
                                    // exists, so one press steps back one page; otherwise the key
                                    // falls through to the activity.
                                    binding.Webview1.setOnKeyListener(
                                        object : View.OnKeyListener {
                                            override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
                                                // Check if the key event was the Back button and if there's history
                                                return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && binding.Webview1.canGoBack()) {
                                                    binding.Webview1.goBack()
                                                    true
                                                } else false
                                                // If it wasn't the Back key or there's no web page history, bubble up to the default
                                                // system behavior (probably exit the activity)
                                            }
                                        })



                                    // Keeps link navigation, visibility and error handling inside
                                    // this activity; both error callbacks hide the view, dismiss
                                    // the dialog and finish after starting NoInternetActivity.
                                    binding.Webview1.webViewClient = object : WebViewClient() { // prevents open other browser
                                        // handle clicked links here (links must not open in another app, they
                                        // should be managed by your WebView).
                                        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

                                            // Rechecks connectivity on every link click; when
                                            // offline it blanks the page and leaves for
                                            // NoInternetActivity instead of loading.
                                            if (!isInternetConnection()) {
                                                view!!.visibility = View.INVISIBLE
                                                view.loadUrl("about:blank")
                                                Toast.makeText(applicationContext, "No Internet Available.", Toast.LENGTH_LONG).show()
                                                val intent = Intent(this@MainActivity, NoInternetActivity::class.java)
                                                startActivity(intent)
                                                finish()
                                            } else {
                                                // When online, the clicked URL is loaded into this
                                                // same WebView, so links stay in the app.
                                                view!!.loadUrl(request!!.getUrl().toString())

                                            }
                                            // Returning false lets the WebView handle the request
                                            // itself rather than passing it to another app.
                                            return false
                                        }

                                        override fun onLoadResource(view: WebView?, url: String?) {
                                            super.onLoadResource(view, url)
                                            // Any loaded resource makes the view visible again,
                                            // undoing an INVISIBLE set earlier.
                                            view!!.visibility = View.VISIBLE
                                        }

                                        override fun onPageFinished(view: WebView?, url: String?) {
                                            super.onPageFinished(view, url)
                                            view!!.visibility = View.VISIBLE
                                            // Normal end of a load: closes the progress dialog
                                            // shown during setup.
                                            progressDialog.dismiss()
                                        }

                                        // Every load error is handled the same way; the error code
                                        // and failing URL are not inspected.
                                        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                                            view.visibility = View.INVISIBLE
                                            progressDialog.dismiss()
                                            val intent = Intent(this@MainActivity, NoInternetActivity::class.java)
                                            startActivity(intent)
                                            finish()
                                        }

                                        //handle any errors you get.

                                        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                                            super.onReceivedHttpError(view, request, errorResponse)
                                            // Only main-frame failures redirect, so HTTP errors
                                            // for images, scripts and other subresources are
                                            // ignored. A null request does not compare equal to
                                            // false, so it also redirects.
                                            if (request?.isForMainFrame == false) return
                                            view!!.visibility = View.INVISIBLE
                                            progressDialog.dismiss()
                                            val intent = Intent(this@MainActivity, NoInternetActivity::class.java)
                                            startActivity(intent)
                                            finish()
                                        }
                                    }




                            } else {

                                val intent = Intent(this, NoInternetActivity::class.java)
                                startActivity(intent)
                                finish()

                            }

                        } catch (ex: Exception) {

                        }

                    }
                })
        }
    }
    private fun Context.toast(message: CharSequence) = Toast.makeText(this, message.toString(), Toast.LENGTH_SHORT).show()

    /**
     * Scans each network the system reports and returns true as soon as one is CONNECTED; a null
     * or empty list gives false. Unlike the check in the observer, this one ignores availability.
     */
    internal fun isInternetConnection(): Boolean {
        val connectivity = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivity.allNetworkInfo
        if (info != null)
            for (i in info.indices)
                if (info[i].state == NetworkInfo.State.CONNECTED) {
                    return true
                }
        return false

    }




}
