package com.renrevia.app.purbasha

import android.webkit.WebView
import androidx.databinding.BindingAdapter

@BindingAdapter("loadUrl")
fun WebView.loadUrl()
{
    this.loadUrl("http://portal.example")
    this.settings.javaScriptEnabled = true
}
