/*
 * Shows an agreement page in a WebView under a title passed in by the caller. The "title" extra
 * fills the header and also picks which of two pages is loaded. The back icon closes the screen,
 * and the WebView is torn down when the activity is destroyed.
 */
package com.norlenia.pricebook.ui.activity

import android.webkit.WebSettings

import com.gyf.immersionbar.ImmersionBar
import com.norlenia.pricebook.R
import com.norlenia.pricebook.base.BaseActivity
import kotlinx.android.synthetic.main.activity_agreement.*

class AgreementActivity : BaseActivity() {

    override fun initImmersionBar() {
        ImmersionBar.with(this).apply {
            fitsSystemWindows(true)
            statusBarColor(R.color.color_ffffff)
            statusBarDarkFont(true)
            navigationBarColor(R.color.color_ffffff)
            navigationBarDarkIcon(true)
            keyboardEnable(true)
        }.init()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_agreement
    }

    override fun initView() {
        super.initView()
        tv_title_name.text = intent.getStringExtra("title")
        val webSettings: WebSettings = wv.settings
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = true
        webSettings.setSupportZoom(true)
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        webSettings.displayZoomControls = false
        // Only an exact match of the title with this literal loads the first page; any other
        // title, including a missing one, loads the second.
        val agreement: String = if (intent.getStringExtra("title") == "用户协议") {
            "http://pricebook.example/public/user.html"
        } else {
            "http://pricebook.example/public/text.html"
        }
        wv.loadUrl(agreement)
    }

    override fun setListener() {
        super.setListener()
        iv_back.setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        // Stops loading, drops cache and history, detaches child views and destroys the WebView
        // before the activity is finished.
        if (wv != null) {
            wv.stopLoading()
            wv.onPause()
            wv.clearCache(true)
            wv.clearHistory()
            wv.removeAllViews()
            wv.destroy()
            super.onDestroy()
        }
    }
}
