/*
 * Builds the user page from a header filled with the stored avatar, phone and username, and a
 * pager holding the settings page, the brand list when auth is not 0, and the cart. A side menu of
 * text items moves the pager without animation and recolors the items through changeTvColor, which
 * highlights one index at a time. The brand entry toggles three filter items under a rotating
 * arrow, and the chosen filter code is kept in state and handed to the brand fragment as a string.
 * setListener dereferences brandManageFragment, so initData must have created it first.
 */
package com.norlenia.pricebook.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Color
import android.util.Log
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.gyf.immersionbar.ImmersionBar
import com.norlenia.pricebook.R
import com.norlenia.pricebook.base.BaseActivity
import com.norlenia.pricebook.ui.fragment.BrandManageFragment
import com.norlenia.pricebook.ui.fragment.CartFragment
import com.norlenia.pricebook.ui.fragment.SettingFragment
import com.norlenia.pricebook.utils.GlideUtil
import kotlinx.android.synthetic.main.activity_user_info.*

class UserInfoActivity : BaseActivity() {

    // Page positions follow the order in which items are added here, since the adapter reads this
    // list by index.
    private var fragmentList = arrayListOf<Fragment>()
    private var brandManageFragment: BrandManageFragment? = null
    // Last chosen filter: 5 is all, 3 is off and 4 is on. These are the same numbers as the
    // changeTvColor indices, so the code can be passed straight there to highlight the filter
    // again.
    private var state = 5
    private var isFilterShown = false

    override fun setLayoutId(): Int {
        return R.layout.activity_user_info
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.color_00ffffff)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.color_ffffff)
            .navigationBarDarkIcon(true)
            .init();
    }

    override fun initView() {
        super.initView()
        GlideUtil.LoadCircleUnBorderImage(this, sh!!.getStringParam("avatar"), iv_avatar)
        tv_user_mobile.text = sh!!.getStringParam("phone")
        tv_user_name.text = sh!!.getStringParam("username")
    }

    override fun initData() {
        super.initData()
        val settingFragment = SettingFragment()
        brandManageFragment = BrandManageFragment()
        fragmentList.add(settingFragment)
        // With auth 0 the brand page is left out and the brand entry row is hidden, so the cart
        // (always the last page) is page 1 instead of 2.
        if (sh!!.getIntParam("auth") != 0) {
            fragmentList.add(brandManageFragment!!)
            line_one.visibility = View.VISIBLE
        } else {
            line_one.visibility = View.GONE
            ll_brand_manage_parent.visibility = View.GONE
        }
        fragmentList.add(CartFragment())
        // getCount follows the list size, so there are two pages with auth 0 and three otherwise.
        ns_vp.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }
        }
        // Only index 0 skips this block; a missing extra gives -1 and still runs it. An index
        // equal to the page count moves back one: with auth 0 there are two pages, so index 2 opens
        // the cart at page 1.
        if (intent.getIntExtra("index", -1) != 0) {
            changeTvColor(intent.getIntExtra("index", -1))
            if (intent.getIntExtra("index", -1) == fragmentList.size)
                ns_vp.setCurrentItem(intent.getIntExtra("index", -1) - 1, false)
            else
                ns_vp.setCurrentItem(intent.getIntExtra("index", -1), false)
        }
    }

    override fun setListener() {
        super.setListener()
        // With one target value, each animator rotates iv_show from its current angle over 300 ms:
        // to 90 degrees to open the filters and back to 0 to close them. isFilterShown changes
        // only when a rotation ends.
        val plusAnimator = ObjectAnimator.ofFloat(iv_show, "rotation", 90f)
        plusAnimator.duration = 300
        plusAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                Log.d("爬minus", "End")
                isFilterShown = true
            }
        })
        val minusAnimator = ObjectAnimator.ofFloat(iv_show, "rotation", 0f)
        minusAnimator.duration = 300
        minusAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                Log.d("爬minus", "End")
                isFilterShown = false
            }
        })

        iv_back.setOnClickListener { finish() }
        // Passing 0 to changeTvColor matches no index, so every item returns to its default color,
        // and any open filters are folded away before page 0 is shown.
        rl_user.setOnClickListener {
            changeTvColor(0)
            if (isFilterShown) {
                minusAnimator.start()
                tv_all.visibility = View.GONE
                tv_no_putaway.visibility = View.GONE
                tv_yes_putaway.visibility = View.GONE
            }

            ns_vp.setCurrentItem(0, false)
        }
        // Opening replays the stored filter before showing page 1: for example, state 3 colors
        // tv_no_putaway and sends "off" to the brand fragment. Closing only hides the filters and
        // leaves the current page as it is.
        ll_brand_manage.setOnClickListener {
            if (isFilterShown) {
                minusAnimator.start()
                tv_all.visibility = View.GONE
                tv_no_putaway.visibility = View.GONE
                tv_yes_putaway.visibility = View.GONE
            } else {
                plusAnimator.start()
                tv_all.visibility = View.VISIBLE
                tv_no_putaway.visibility = View.VISIBLE
                tv_yes_putaway.visibility = View.VISIBLE
                changeTvColor(state)
                brandManageFragment!!.setBrandStyle(getState(state))
                ns_vp.setCurrentItem(1, false)
            }
        }
        tv_cart.setOnClickListener {
            changeTvColor(2)
            ns_vp.setCurrentItem(2, false)
        }
        // The three filter items share one pattern: store the code, highlight it, pass the
        // matching string to the brand fragment and show page 1.
        tv_all.setOnClickListener {
            state = 5
            changeTvColor(5)
            brandManageFragment!!.setBrandStyle("all")
            ns_vp.setCurrentItem(1, false)
        }
        tv_no_putaway.setOnClickListener {
            state = 3
            changeTvColor(3)
            brandManageFragment!!.setBrandStyle("off")
            ns_vp.setCurrentItem(1, false)
        }
        tv_yes_putaway.setOnClickListener {
            state = 4
            changeTvColor(4)
            brandManageFragment!!.setBrandStyle("on")
            ns_vp.setCurrentItem(1, false)
        }

    }

    // Maps a filter code to the string the brand fragment takes, and any code other than 3, 4 or 5
    // falls back to "all".
    private fun getState(state: Int): String {
        when (state) {
            5 -> return "all"
            3 -> return "off"
            4 -> return "on"
            else -> return "all"
        }
    }

    // Each item turns teal only when index equals its own number from 1 to 5; otherwise the two
    // menu entries go dark and the filters go gray. For example, 4 colors only tv_yes_putaway.
    private fun changeTvColor(index: Int) {
        tv_brand_manage.setTextColor(if (index == 1) Color.parseColor("#37d4c5") else Color.parseColor("#1a1a1a"))
        tv_cart.setTextColor(if (index == 2) Color.parseColor("#37d4c5") else Color.parseColor("#1a1a1a"))
        tv_no_putaway.setTextColor(if (index == 3) Color.parseColor("#37d4c5") else Color.parseColor("#666666"))
        tv_yes_putaway.setTextColor(if (index == 4) Color.parseColor("#37d4c5") else Color.parseColor("#666666"))
        tv_all.setTextColor(if (index == 5) Color.parseColor("#37d4c5") else Color.parseColor("#666666"))
    }

}
