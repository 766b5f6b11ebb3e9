/*
 * Shows one brand's series as pages of six tiles in a ViewPager. The list comes from the server
 * when a network is present and from the LitePal store otherwise. initData picks showList or
 * getDb; both fill list, size the dot indicator through circleNum and rebuild the pages through
 * initVp. Server results are written to the local store keyed by series id, so later offline
 * visits can show them. The orientation button posts the new orientation on the "orien"
 * LiveEventBus channel and stores it through sh, and this activity observes that channel to apply
 * it.
 */
package com.norlenia.pricebook.ui.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norlenia.pricebook.CircleImageView
import com.norlenia.pricebook.Constant
import com.norlenia.pricebook.R
import com.norlenia.pricebook.adapter.SeriesAdapter
import com.norlenia.pricebook.base.BaseActivity
import com.norlenia.pricebook.brand.SeriesListBean
import com.norlenia.pricebook.utils.BaseXUtils
import com.norlenia.pricebook.utils.GlideUtil
import com.norlenia.pricebook.utils.NetUtil
import com.norlenia.pricebook.widget.BottomCircleLinearLayout
import com.norlenia.pricebook.widget.ClearEditText
import com.norlenia.pricebook.widget.MyViewPager

import org.json.JSONObject
import org.litepal.LitePal

class SeriesActivity : BaseActivity() {
    /**
     * Holds the text submitted with Enter; the request itself reads the search field directly.
     */
    var keyWords = ""

    /**
     * Every page reads from this one list: each SeriesAdapter gets the whole list plus its page
     * index, and tile clicks index into it.
     */
    private var list: ArrayList<SeriesListBean> = ArrayList()
    /**
     * Request parameters, created on first use and cleared before each request so no key from an
     * earlier call stays.
     */
    private var map: HashMap<String, Any>? = null
    private var vpList: ArrayList<View> = ArrayList()
    var gridLayoutManager: GridLayoutManager? = null
    var vLayoutManager: GridLayoutManager? = null
    var seriesAdapter: SeriesAdapter? = null
    var gridView: RecyclerView? = null
    /**
     * Brand id from the "bid" extra, or -1 when the extra is missing; both the server request and
     * the offline query use it.
     */
    private  var id: Int=-1
    private val TAG="SeriesActivity"

    override fun onResume() {
        super.onResume()

        // The badge hides at zero and caps its text at "99+", so 5 shows "5" and 120 shows "99+";
        // it runs in onResume so returning from the cart screen refreshes it.
        findViewById<TextView>(R.id.tv_cart_num).visibility =
            if (sh!!.getIntParam("cart_num") == 0) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_cart_num).text =
            (if (sh!!.getIntParam("cart_num") > 99) "99+" else sh!!.getIntParam("cart_num")).toString() + ""
    }

    override fun setLayoutId(): Int = R.layout.activity_series
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarView(findViewById<View>(R.id.top_view))
            .transparentStatusBar()  //透明状态栏
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.color_ffffff)
            .navigationBarDarkIcon(true)
            .init()
    }

    override fun initView() {
        super.initView()
        // initData's request and database query both use this id.
        id = intent.getIntExtra("bid", -1)

        findViewById<ImageView>(R.id.iv_filter).visibility=View.GONE
        findViewById<LinearLayout>(R.id.ll_search).visibility= View.VISIBLE
        findViewById<ImageView>(R.id.iv_refresh).visibility=View.VISIBLE
        // The icon is picked from the current orientation; onConfigurationChanged repeats the same
        // choice when it flips.
        findViewById<ImageView>(R.id.iv_orientation).setImageResource(
            if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) R.mipmap.ic_ori_pg else R.mipmap.ic_ori_lg)

        GlideUtil.LoadCircleUnBorderImage(this,sh!!.getStringParam("avatar"),findViewById<CircleImageView>(R.id.iv_avatar))

    }

    override fun initData() {
        super.initData()
        // Online loads from the server; offline falls back to the rows stored for this brand.
        if (NetUtil.getNetWorkStart(this)) {
            showList()
        } else {
            getDb()
        }
    }

    private fun getDb() {
        val findList =
            LitePal.where("brandid=?", id.toString()).find(SeriesListBean::class.java)
        // An empty result leaves list untouched and skips initVp, so the pager shows nothing.
        if (findList.size > 0) {
            list.addAll(findList)
            // More than six items means more than one page, so the dots appear; for example 7
            // items give 2 dots.
            if (list.size > 6){
                findViewById<BottomCircleLinearLayout>(R.id.bottom_circle_layout).visibility=View.VISIBLE
                circleNum(list.size,6)
            }else{
                findViewById<BottomCircleLinearLayout>(R.id.bottom_circle_layout).visibility=View.GONE
            }
            initVp()
        }
    }

    override fun setListener() {
        super.setListener()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_refresh).setOnClickListener {
            // Refresh sends the request again with whatever is in the search field.
            showList()
        }
        findViewById<RelativeLayout>(R.id.rl_to_cart).setOnClickListener {
            startActivity(Intent(this, UserInfoActivity::class.java).putExtra("index", 2))
        }
        findViewById<CircleImageView>(R.id.iv_avatar).setOnClickListener {
            startActivity(Intent(this, UserInfoActivity::class.java))
        }
        findViewById<ClearEditText>(R.id.et_search).setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) { //修改回车键功能
                // Only the key-down of Enter is consumed; its key-up and all other keys return
                // false and go on to the field's default handling.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    hideSoftKeyBoard()
                    keyWords = findViewById<ClearEditText>(R.id.et_search).text.toString()
                    showList()
                    true
                } else false
            } else false
        }
        findViewById<ImageView>(R.id.iv_orientation).setOnClickListener {
            // The button flips to the other orientation, posts it on "orien" and stores it through
            // sh, so both the bus and the stored value carry the new choice.
            if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
               requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                LiveEventBus.get<Int>("orien").post(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                sh!!.putIntParam("orien", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            }else{
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                sh!!.putIntParam("orien", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                LiveEventBus.get<Int>("orien").post(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            }
        }
        // Bound to this activity's lifecycle; it also receives this activity's own post and sets
        // the same orientation again.
        LiveEventBus.get("orien", Int::class.java).observe(this, Observer {
            if (it == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //判断是横屏还是竖屏
        findViewById<ImageView>(R.id.iv_orientation).setImageResource(
            if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) R.mipmap.ic_ori_pg else R.mipmap.ic_ori_lg)
        // Pages are rebuilt because their tile sizes come from ll_series, whose size changes with
        // the rotation.
        initVp()
    }

    private fun showList() {

        if (null == map) {
            map = HashMap()
        } else {
            map!!.clear()
        }
        map!!["token"] = sh!!.getStringParam("token")
        map!!["id"] = id
        // The keyword is the trimmed field text, not keyWords.
        map!!["keyword"] = findViewById<ClearEditText>(R.id.et_search).text.toString().trim()
        // The lines after this call run as soon as post returns and redraw from the current list;
        // success clears and rebuilds it again from the response.
        BaseXUtils.post(this, "Index/SeriesList", map,
            object : BaseXUtils.GetDataCallback {
                override fun success(result: String) {
                    val rootObject = JSONObject(result)
                    // Status 1 means the data is usable; any other status shows error_description
                    // in a toast.
                    if (1 == rootObject.getInt("status")) {
                        // Clearing first makes each response replace the list instead of appending
                        // to it.
                        list.clear()
                        val dataArray = rootObject.getJSONArray("data")
                        // Since list was just cleared, this is true exactly when the array is
                        // empty; the toast shows and initVp then builds zero pages.
                        if(dataArray.length()==0 &&list.size ==0){
                            toast!!.showLongToast(this@SeriesActivity,"暂无品牌！")
                        }else {
                            (0 until dataArray.length()).map { dataArray.getJSONObject(it) }.forEach { data ->
                                val dataBean = SeriesListBean(
                                    data.getString("series_name"),
                                    data.getString("img"),
                                    data.getInt("id"),
                                    data.getInt("brand_id"),
                                    false,
                                    data.getInt("type")
                                )
                                // Rows are matched by seriesid: an existing row is updated and a
                                // new one saved, so the table keeps one row per series id.
                                val findList = LitePal.where(
                                    "seriesid=?", data.getInt("id").toString()
                                ).find(dataBean.javaClass)
                                if (findList.size > 0) {
                                    dataBean.updateAll("seriesid=?", data.getInt("id").toString());
                                } else {
                                    dataBean.save();
                                }
                                list.add(dataBean)
                            }
                            // Same dot rule as the offline path.
                            if (list.size > 6){
                                findViewById<BottomCircleLinearLayout>(R.id.bottom_circle_layout).visibility=View.VISIBLE
                                circleNum(list.size,6)
                            }else{
                                findViewById<BottomCircleLinearLayout>(R.id.bottom_circle_layout).visibility=View.GONE
                            }
                        }
                        initVp()
                    } else {
                        toast!!.showShortToast(
                            this@SeriesActivity,
                            (rootObject.getString("error_description"))
                        )
                    }
                }

                // Failures are only logged; list and the pages keep their earlier content.
                override fun failed(error: String) {
                    Log.d("lalala", error)
                }

            }, true
        )
        if (list.size > 6){
            findViewById<BottomCircleLinearLayout>(R.id.bottom_circle_layout).visibility=View.VISIBLE
            circleNum(list.size,6)
        }else{
            findViewById<BottomCircleLinearLayout>(R.id.bottom_circle_layout).visibility=View.GONE
        }
        initVp()
    }

    private fun initVp() {
        // Both the pager's views and vpList are emptied so a rebuild does not stack new pages onto
        // old ones.
        findViewById<ViewPager>(R.id.vp_series).removeAllViews()
        vpList.clear()

        // Ceiling division: 13 items give 2 + 1 = 3 pages, 12 give 2, and 0 give none.
        val page_count =
            if (list.size % 6 == 0) list.size / 6 else list.size / 6 + 1
        for (curIndex in 0 until page_count) {
            val gridView = View.inflate(this, R.layout.item_rv, null) as RecyclerView
            gridView.setBackgroundColor(Color.parseColor("#00ffffff"))
            // The space left in ll_series is smaller by 89dp plus 50px when the dots show and by
            // 70dp otherwise; h takes the larger side and w the smaller, so the adapter gets the
            // same pair in either orientation.
            val height = if(list.size>6)findViewById<LinearLayout>(R.id.ll_series).height - Constant.dp2px(this, 89F)-50 else findViewById<LinearLayout>(R.id.ll_series).height - Constant.dp2px(this, 70F)
            val width = if(list.size>6)findViewById<LinearLayout>(R.id.ll_series).width - Constant.dp2px(this, 89F)-50 else findViewById<LinearLayout>(R.id.ll_series).width - Constant.dp2px(this, 70F)
            val h = if (height>width) height else width
            val w = if (height<width) height else width

             // Both managers are made for each page; landscape uses 3 columns with 2 passed to the
             // adapter, portrait 2 columns with 3 passed, and both pass 6 as the page size.
             gridLayoutManager =
                GridLayoutManager(mContext, 3)
            vLayoutManager =
              GridLayoutManager(mContext, 2)
            Log.d(TAG, "initVp: "+resources.configuration.orientation)
            if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
                gridView.layoutManager = gridLayoutManager
                seriesAdapter = SeriesAdapter(list, this, curIndex, 2, 6,h,w)
            }else{
                gridView.layoutManager =vLayoutManager
                seriesAdapter = SeriesAdapter(list, this, curIndex, 3, 6,h,w)
            }
            seriesAdapter!!.setOnCategoryClickListener(object :
                SeriesAdapter.OnCategoryClickListener {
                // position indexes the full list, and the whole list is sent along with the chosen
                // series id and that position.
                override fun onChildClick(position: Int) {
                    startActivity(
                        Intent(this@SeriesActivity, MainActivity::class.java)
                            .putExtra("sid", list[position].seriesId)
                            .putExtra("position", position)
                            .putParcelableArrayListExtra("seriesList", list)
                    )
                }
            })
            gridView.adapter = seriesAdapter
            vpList.add(gridView)
        }
        // The pager's adapter is made from the views built above, one per page.
        findViewById<ViewPager>(R.id.vp_series).adapter = MyViewPager(vpList)
        // The listener of an earlier build goes, so one listener follows the pages.
        findViewById<ViewPager>(R.id.vp_series).clearOnPageChangeListeners()
        findViewById<ViewPager>(R.id.vp_series).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(p0: Int) {
                // The dots follow the selected page; the null check covers a layout without the
                // indicator.
                if (findViewById<BottomCircleLinearLayout>(R.id.bottom_circle_layout)!=null) findViewById<BottomCircleLinearLayout>(R.id.bottom_circle_layout).changePosition(
                    p0
                )
            }

        })
    }

    /**
     * itemCount is the item count and pageSize the page size. The indicator gets
     * ceil(itemCount / pageSize) dots, for example 8 items at 6 per page give 2.
     */
    private fun circleNum(itemCount: Int, pageSize: Int) {
        // Every caller runs this only when list holds more than six items, so the dot count here
        // is at least 2.
        findViewById<BottomCircleLinearLayout>(R.id.bottom_circle_layout).initViews(
            if (itemCount % pageSize == 0) itemCount / pageSize else itemCount / pageSize + 1,
            10,
            8
        )
    }
}
