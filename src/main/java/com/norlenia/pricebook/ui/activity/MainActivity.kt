/*
 * Shows one eyeglass series as swipeable pages: a picture page, plus a detail page when the series
 * has a price list. A left drawer switches series, and a button flips the orientation. The
 * starting series comes from the intent. Online, existsPriceList asks the server whether a price
 * list exists and then chains into showData, which loads landscape and portrait picture URLs,
 * writes them to the LitePal row for that series and calls initVp. Offline, or when that first
 * request fails, getDb reads the same row back. picList, shuPicList and existsPriceList are the
 * shared state that initVp turns into fragmentList, so initVp must run again after any of them
 * changes.
 */
package com.norlenia.pricebook.ui.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norlenia.pricebook.R
import com.norlenia.pricebook.adapter.EyeglassFilterAdapter
import com.norlenia.pricebook.adapter.MainVpAdapter
import com.norlenia.pricebook.adapter.PicPagerAdapter
import com.norlenia.pricebook.base.AFinalRecyclerViewAdapter
import com.norlenia.pricebook.base.BaseActivity
import com.norlenia.pricebook.brand.SeriesListBean
import com.norlenia.pricebook.ui.fragment.EyeglassDetailFragment
import com.norlenia.pricebook.ui.fragment.ImageFragment
import com.norlenia.pricebook.ui.fragment.ImageVpFragment
import com.norlenia.pricebook.utils.BaseXUtils
import com.norlenia.pricebook.utils.GlideUtil
import com.norlenia.pricebook.utils.NetUtil
import kotlinx.android.synthetic.main.activity_main.*
import org.json.JSONObject
import org.litepal.LitePal

class MainActivity : BaseActivity() {
    var picPagerAdapter: PicPagerAdapter? = null
    var eyeglassFilterAdapter: EyeglassFilterAdapter? = null

    /**
     * Pages of the pager in order: at most one picture page, then the detail page when
     * existsPriceList is true; each initVp rebuilds it from scratch.
     */
    var fragmentList = ArrayList<Fragment>()
    var seriesList = ArrayList<SeriesListBean>()
    var seriesListBean: SeriesListBean? = null
    /**
     * URLs from the "heng" array; in portrait they are also used when shuPicList is empty.
     */
    private var picList = ArrayList<String>()
    private var titleList = ArrayList<String>()
    /**
     * True when the current series has a non-empty GoodsList; initVp uses it to decide whether to
     * append the detail page and show rb_detail.
     */
    var existsPriceList = false
    /**
     * Created once and then reused with new arguments for each series.
     */
    var eyeglassFragment: EyeglassDetailFragment? = null

    /**
     * Request body shared by both posts; it is cleared and refilled before each one.
     */
    private var map: HashMap<String, Any>? = null

    private var shuPicList = ArrayList<String>()
    private var shuTitleList = ArrayList<String>()

    /**
     * Series id currently shown; -1 until initView reads "sid".
     */
    var id = -1
    /**
     * Position of the current series in seriesList; initVp and the callbacks index seriesList with
     * it.
     */
    var index = -1
    private var state = -1
    var type = 0

    private val TAG = "MainActivity"

    override fun setLayoutId() = R.layout.activity_main

    /**
     * Re-reads the cart count on each resume so changes made on other screens show: 0 hides the
     * badge, 5 shows "5", 150 shows "99+".
     */
    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this).titleBar(view).navigationBarColor(R.color.color_3e3a39)
            .navigationBarDarkIcon(true).init()
        tv_cart_num.visibility = if (sh!!.getIntParam("cart_num") == 0) View.GONE else View.VISIBLE
        tv_cart_num.text =
            "" + if (sh!!.getIntParam("cart_num") > 99) "99+" else sh!!.getIntParam("cart_num")
    }

    override fun initImmersionBar() {
    }

    override fun initView() {
        super.initView()
        // The intent must carry a valid position and seriesList; with the default -1,
        // seriesList.get would throw.
        id = intent.getIntExtra("sid", -1)
        index = intent.getIntExtra("position", -1)
        seriesList.clear()
        seriesList = intent.getParcelableArrayListExtra("seriesList")!!
        seriesListBean = seriesList.get(index)

        GlideUtil.LoadCircleUnBorderImage(this, sh!!.getStringParam("avatar"), iv_avatar)
        GlideUtil.LoadNoCenterImage(this@MainActivity, R.mipmap.ic_cart, iv_cart)
        GlideUtil.LoadNoCenterImage(this@MainActivity, R.mipmap.ic_filter_white, iv_filter)
        // The icon depends on the current orientation and is swapped again in
        // onConfigurationChanged.
        iv_orientation.setImageResource(
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) R.mipmap.ic_ori_p else R.mipmap.ic_ori_l
        )
    }

    override fun initData() {
        super.initData()
        //系列筛选
        rv_eyeglass_series.layoutManager = LinearLayoutManager(this)
        eyeglassFilterAdapter = EyeglassFilterAdapter(mContext)
        eyeglassFilterAdapter!!.setOnItemClickListener(object :
            AFinalRecyclerViewAdapter.OnItemClickListener<SeriesListBean> {
            // Marks only the tapped series as chosen and makes it current. It then shows that
            // series' cached pages through getDb before asking the server again through
            // existsPriceList.
            override fun onItemClick(view: View?, position: Int, model: SeriesListBean?) {
                //更新列表
                for (index in 0 until seriesList.size) {
                    seriesList[index].isChoose = false
                }
                seriesList[position].isChoose = true
                type = 0
                state = seriesList[position].type
                eyeglassFilterAdapter!!.notifyDataSetChanged()

                id = seriesList[position].seriesId
                index = position
                getDb()
                existsPriceList(position)
            }

            override fun onItemLongClick(view: View?, position: Int, model: SeriesListBean?) {

            }
        })
        rv_eyeglass_series.setAdapter(eyeglassFilterAdapter)
        // The starting series is marked before the first refresh, so the list starts with it
        // chosen.
        state = seriesList[index].type
        seriesList[index].isChoose = true
        eyeglassFilterAdapter!!.refreshList(seriesList)
        // Online, the request chain builds the pages; offline only the cache can, so a series
        // never cached gets no pages.
        if (NetUtil.getNetWorkStart(this)) {
            existsPriceList(index)
        }else{
            getDb()
        }
        //图片ViewPage
        vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (fragmentList == null || fragmentList.size <= 0) {
                    //fragmentList is null or empty
                    return
                }
                // With a price list the detail page is the last one (at 1 after the pictures, at 0
                // without pictures), so the radio buttons follow the page.
                if (existsPriceList) {
                    rg_pic_choose.check(if (position == fragmentList.size - 1) R.id.rb_detail else R.id.rb_pic)
                } else {
                    rg_pic_choose.check(R.id.rb_pic)
                }
            }
        })
    }

    private fun getDb() {
        // Only the first cached row for this series id is used, in place of the pictures shown
        // before; with no row, nothing on screen changes.
        val find: List<SeriesListBean> = LitePal.where("seriesid=?", id.toString()).find(
            SeriesListBean::class.java, true
        )
        // The true argument asks LitePal for eager loading, so associated data is read together
        // with the row.
        if (find.size > 0) {
            val detailsJson = find.get(0).getSeriesInfo()
            // A row with no stored series info keeps the previous existsPriceList value.
            if (!detailsJson.isNullOrEmpty()) {
                val eyeglassJson = JSONObject(detailsJson)
                val goodsListAry = eyeglassJson.getJSONArray("GoodsList")
                existsPriceList = goodsListAry.length() != 0
            }
            picList.clear()
            shuPicList.clear()
            find.get(0).getHeng()?.let { picList.addAll(it) }
            find.get(0).getShu()?.let { shuPicList.addAll(it) }
            // Rebuilds the pages with the cached pictures and the flag as now set.
            initVp(id, index)
        }
    }

    /**
     * Sends the series id and stored token to Goods/newinfos. On success showData loads the
     * pictures for the series at mIndex; on failure the cache is used instead.
     */
    private fun existsPriceList(mIndex: Int) {
        if (map == null) {
            map = HashMap()
        }
        // The flag is reset before the request, so a failed request leaves no detail page for this
        // series unless its cache holds one.
        existsPriceList = false
        map!!.clear()
        map!!["token"] = sh!!.getStringParam("token")
        map!!["id"] = id
        Log.d(TAG, "existsPriceList: " + id)
        BaseXUtils.post(
            this, "Goods/newinfos", map, object : BaseXUtils.GetDataCallback {
                override fun success(result: String) {
                    val json = JSONObject(result)
                    // An error answer (status other than 1) carries no price list to read.
                    existsPriceList = 1 == json.getInt("status") &&
                        json.getJSONObject("data").getJSONArray("GoodsList").length() != 0
                    // The pictures are fetched only after the flag is known, so the initVp inside
                    // showData already sees it.
                    showData(seriesList[mIndex].seriesId, mIndex)
                }

                override fun failed(error: String) {
                    Log.d("lalala", error)
                    // The pages are rebuilt for this series from what its cache holds, or empty.
                    picList.clear()
                    shuPicList.clear()
                    // getDb refills the lists when a cached row exists; initVp then rebuilds
                    // either way, leaving no pages when nothing is cached and the flag is false.
                    getDb()
                    initVp(seriesList[mIndex].seriesId, mIndex)
                }
            }, false
        )
    }

    override fun setListener() {
        super.setListener()
        // The picture page, when it exists, is always at 0.
        rb_pic.setOnClickListener { vp.currentItem = 0 }
        rb_detail.setOnClickListener {
            // With a single page there is nothing to move to. With two pages, for example, the
            // detail page is at 1.
            if (fragmentList.size > 1) {
                vp.currentItem = fragmentList.size - 1
            }
        }
        iv_dl_dismiss.setOnClickListener {
            dl_eyeglass_series.closeDrawer(Gravity.LEFT)
        }
        iv_back.setOnClickListener { finish() }
        iv_avatar.setOnClickListener { startActivity(Intent(this, UserInfoActivity::class.java)) }
        // Opens the same screen as the avatar, but with index 2 in the intent.
        rl_to_cart.setOnClickListener {
            startActivity(Intent(this, UserInfoActivity::class.java).apply {
                putExtra("index", 2)
            })
        }
        iv_filter.setOnClickListener {
            if (dl_eyeglass_series.isDrawerOpen(Gravity.LEFT)) {
                dl_eyeglass_series.closeDrawer(Gravity.LEFT)
            } else {
                dl_eyeglass_series.openDrawer(Gravity.LEFT)
            }
        }
        //屏幕方向切换
        iv_orientation.setOnClickListener {
            // A tap both requests the new orientation and posts it on the "orien" channel.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏->竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                LiveEventBus.get<Int>("orien").post(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            } else {
                //竖屏->横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                LiveEventBus.get<Int>("orien").post(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            }
        }
        // Any post on "orien", including this activity's own, requests that orientation here;
        // LiveEventBus ties delivery to this activity's lifecycle.
        LiveEventBus.get("orien", Int::class.java).observe(this, Observer {
            if (it == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                //横屏->竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            } else {
                //竖屏->横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            }
        })
    }

    /**
     * Landscape and portrait use different picture lists, so the pages are rebuilt for the new
     * orientation without any request.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        iv_orientation.setImageResource(
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) R.mipmap.ic_ori_p else R.mipmap.ic_ori_l
        )
        initVp(seriesList[index].seriesId, index)
    }

    /**
     * Posts the id to Goods/infoList_ and rebuilds the pages from the answer; a failed request
     * leaves the screen as it was.
     */
    private fun showData(mId: Int, index: Int) {
        if (map == null) {
            map = HashMap()
        }
        map!!.clear()
        map!!["token"] = sh!!.getStringParam("token")
        map!!["id"] = mId
        Log.d(TAG, "showData: " + mId)
        BaseXUtils.post(
            this, "Goods/infoList_", map, object : BaseXUtils.GetDataCallback {
                override fun success(result: String) {
                    val json = JSONObject(result)
                    // The lists are cleared before the status check, so an error answer rebuilds
                    // with no picture page.
                    picList.clear()
                    shuPicList.clear()
                    if (1 == json.getInt("status")) {
                        val data = json.getJSONObject("data")
                        val heng = data.getJSONArray("heng")
                        val shu = data.getJSONArray("shu")
                        if (heng.length() > 0) {
                            // Each entry's img goes to the picture list and its title_img to the
                            // title list; a missing key makes getString throw.
                            for (item in (0 until heng.length()).map { heng.getJSONObject(it) }) {
                                picList.add(item.getString("img"))
                                titleList.add(item.getString("title_img"))
                            }
                        }
                        if (shu.length() > 0) {
                            for (item in (0 until shu.length()).map { shu.getJSONObject(it) }) {
                                shuPicList.add(item.getString("img"))
                                shuTitleList.add(item.getString("title_img"))
                            }
                        }
                        // Saves both lists on the series and writes them to every stored row with
                        // this seriesid, which is what getDb reads offline.
                        seriesList[index].apply {
                            this.setHeng(picList)
                            this.setShu(shuPicList)
                            this.updateAll("seriesid=?", mId.toString())
                        }
                        // Without landscape pictures the picture button is hidden and the detail
                        // button is checked instead.
                        rb_pic.visibility = if (picList.size == 0) View.GONE else View.VISIBLE
                        rg_pic_choose.check(if (picList.size == 0) R.id.rb_detail else R.id.rb_pic)
                        initVp(mId, index)
                    } else {
                        // The server's error text is shown, and the pages are rebuilt with the
                        // cleared picture lists.
                        toast!!.showShortToast(mContext, json.getString("error_description"))
                        rb_pic.visibility = View.GONE
                        rb_detail.isChecked = true
                        initVp(mId, index)
                    }
                }

                override fun failed(error: String) {}
            }, false
        )
    }


    /**
     * Rebuilds fragmentList from scratch. In landscape it adds one ImageVpFragment over picList if
     * that list has any URL; in portrait it uses shuPicList, or picList when shuPicList is empty.
     * The detail page follows when existsPriceList is true. Example: portrait, 0 portrait URLs, 3
     * landscape URLs and a price list give 2 pages, pictures from picList at 0 and detail at 1.
     */
    private fun initVp(mid: Int, index: Int) {
        Log.d(TAG, "initVp: ")
        fragmentList.clear()
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            if (picList.size != 0) {
                for (i in picList.indices) {
                    val imgFragment = ImageFragment.newInstance()
                    val bundle = Bundle()
                    Log.e("TAG", "pic_url=" + picList[i])
                    bundle.putString("pic", picList[i])
                    imgFragment.arguments = bundle
                }
                val imageVpFragment = ImageVpFragment.newInstance()
                val bundle = Bundle()
                bundle.putStringArrayList("piclist", picList)
                imageVpFragment.arguments = bundle
                fragmentList.add(imageVpFragment)
            }
        } else if (picList.isNotEmpty() || shuPicList.isNotEmpty()) {
            //竖屏 (without any picture there is no picture page, as in landscape)
            if (shuPicList.size < 1) {//没有竖屏的图复用横屏的照片
                for (i in picList.indices) {
                    val imgFragment = ImageFragment.newInstance()
                    val bundle = Bundle()
                    Log.e("TAG", "pic_url=" + picList[i])
                    bundle.putString("pic", picList[i])
                    imgFragment.arguments = bundle
                }
                val imageVpFragment = ImageVpFragment.newInstance()
                val bundle = Bundle()
                bundle.putStringArrayList("piclist", picList)
                imageVpFragment.arguments = bundle
                fragmentList.add(imageVpFragment)
            } else {
                //竖屏显示
                for (i in shuPicList.indices) {
                    val imgFragment = ImageFragment.newInstance()
                    val bundle = Bundle()
                    Log.e("TAG", "pic_url=" + shuPicList[i])
                    bundle.putString("pic", shuPicList[i])
                    imgFragment.arguments = bundle
                }
                val imageVpFragment = ImageVpFragment.newInstance()
                val bundle = Bundle()
                bundle.putStringArrayList("piclist", shuPicList)
                imageVpFragment.arguments = bundle
                fragmentList.add(imageVpFragment)
            }
        }
        if (existsPriceList) {
            // Later calls hand the new series to the same fragment through updateArguments, so the
            // cart listener below is attached only once.
            if (eyeglassFragment == null) {
                eyeglassFragment = EyeglassDetailFragment.newInstance(
                    mid,
                    index,
                    seriesList[index].type,
                    seriesList[index].seriesName
                )
                eyeglassFragment!!.setOnCartNumChangeListener(object :
                    EyeglassDetailFragment.OnCartNumChangeListener {
                    // num is not read; the badge text comes from the stored cart_num, capped at
                    // "99+" as in onResume, and the badge is made visible.
                    override fun onNumChange(num: Int) {
                        tv_cart_num.text =
                            "" + if (sh!!.getIntParam("cart_num") > 99) "99+" else sh!!.getIntParam(
                                "cart_num"
                            )
                        tv_cart_num.visibility = View.VISIBLE
                    }
                })
            } else {
                eyeglassFragment!!.updateArguments(
                    mid,
                    index,
                    seriesList[index].type,
                    seriesList[index].seriesName
                )
            }
            fragmentList.add(eyeglassFragment!!)
        }
        // The detail button exists only while the detail page does.
        rb_detail.visibility = if (existsPriceList) View.VISIBLE else View.GONE

        picPagerAdapter = PicPagerAdapter(fragmentList, supportFragmentManager)
        // A new adapter is set on each rebuild so the pager shows the new fragmentList.
        vp.adapter = MainVpAdapter(this, fragmentList)
        // With the limit at the page count, every page stays created off screen.
        vp.offscreenPageLimit = fragmentList.size
        picPagerAdapter!!.notifyDataSetChanged()
        Log.e("TAG", "list size = " + fragmentList.size)
    }
}
