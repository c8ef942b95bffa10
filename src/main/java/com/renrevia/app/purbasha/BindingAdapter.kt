/*
 * Lets layouts bind a URL to a WebView, loading it and enabling JavaScript.
 */
package com.renrevia.app.purbasha

import android.webkit.WebView
import androidx.databinding.BindingAdapter

@BindingAdapter("loadUrl")
fun WebView.loadUrl(url: String)
{
    this.loadUrl(url)
    this.settings.javaScriptEnabled = true
}
