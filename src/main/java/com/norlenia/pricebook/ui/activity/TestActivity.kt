/*
 * Shows the test layout with a status bar spacer and a title pushed below the status bar, then
 * wires a pull-to-refresh layout whose refresh and load-more gestures load nothing and simply end.
 */
package com.norlenia.pricebook.ui.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.norlenia.pricebook.R
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_test.*

class TestActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        ImmersionBar.with(this).statusBarView(findViewById(R.id.view)).init()
        ImmersionBar.setTitleBarMarginTop(this,tv_name)
        initData()

    }

    fun initData() {
        // Both callbacks pass 2000, the delay in milliseconds before the indicator closes, so each
        // gesture shows its spinner for two seconds.
        srl_test.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                refreshLayout.finishLoadMore(2000)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshLayout.finishRefresh(2000)
            }
        })
    }
}
