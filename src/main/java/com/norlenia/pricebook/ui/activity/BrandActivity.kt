/*
 * Shows the brands of one category as swipeable pages of up to 12 grid cards, with a side drawer
 * of filter options, a keyword search, a cart badge and an orientation toggle. initData reads the
 * category id and sets up the filter drawer. It then loads brands from the server when online and
 * from the LitePal table when offline. Filter taps, the "all" label, the search box, the search
 * screen's result and the refresh icon all update the shared fields filter, type and keyWords,
 * then call showList. showList refills list, mirrors each brand into the database and calls initVp
 * to rebuild the pages. Category id 6 takes its own path throughout: a fixed source filter sent as
 * "type", a different endpoint, and SeriesActivity instead of GoodsActivity on click.
 */
package com.norlenia.pricebook.ui.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norlenia.pricebook.CircleImageView
import com.norlenia.pricebook.Constant
import com.norlenia.pricebook.R
import com.norlenia.pricebook.adapter.BrandAdapter
import com.norlenia.pricebook.adapter.FilterExpandableListAdapter
import com.norlenia.pricebook.base.BaseActivity
import com.norlenia.pricebook.bean.BrandsBean
import com.norlenia.pricebook.bean.ChildFilterBean
import com.norlenia.pricebook.bean.GroupFilterBean
import com.norlenia.pricebook.utils.BaseXUtils
import com.norlenia.pricebook.utils.GlideUtil
import com.norlenia.pricebook.utils.NetUtil
import com.norlenia.pricebook.widget.BottomCircleLinearLayout
import com.norlenia.pricebook.widget.ClearEditText
import com.norlenia.pricebook.widget.MyViewPager
import com.norlenia.pricebook.widget.NoScrollExpandableListView

import org.json.JSONObject
import org.litepal.LitePal

import kotlin.math.ceil

/*
品牌的Activity
 */
class BrandActivity : BaseActivity() {
    var adapter: BrandAdapter? = null
    var filterAdapter: FilterExpandableListAdapter? = null
    var gridLayoutManager: GridLayoutManager? = null
    var gridView: RecyclerView? = null
    /**
     * Request parameters shared by showList and showFilter; each of them clears it and refills it
     * before posting.
     */
    var map: HashMap<String, Any>? = null
    /**
     * Grid of 3 spans used in portrait; gridLayoutManager, with 4 spans, is used in landscape.
     */
    var vLayoutManager: GridLayoutManager? = null
    /**
     * Brands currently shown; initVp pages over it and the card click listener indexes it by
     * position.
     */
    private var list = ArrayList<BrandsBean>()
    /**
     * One RecyclerView per page, cleared and refilled by every initVp call.
     */
    private var vpList = ArrayList<View>()
    /**
     * Kept parallel to childAllList: childAllList[i] holds the options of groupList[i].
     */
    private var groupList = ArrayList<GroupFilterBean>()
    private var childAllList = ArrayList<ArrayList<ChildFilterBean>>()
    /**
     * Dot-joined ids of the selected options, for example "5.12"; it is sent only for categories
     * other than 6.
     */
    private var filter = ""//过滤条件
    /**
     * For category 6 this holds the selected option's filter string, or "all" when nothing is
     * selected.
     */
    private var type = "all"
    private var keyWords = ""
    /**
     * Category id from the intent, or -1 if absent; the value 6 switches endpoints, filters and
     * the click target.
     */
    var id = -1 //分类的ID
    var mPid = -100            //父id
    private val TAG = BrandActivity::class.java.simpleName

    override fun setLayoutId(): Int {
        return R.layout.activity_brand
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).statusBarView(findViewById(R.id.top_view)).transparentStatusBar()
                .statusBarDarkFont(true).navigationBarColor(R.color.color_ffffff).navigationBarDarkIcon(true).init()
    }


    override fun initView() {
        super.initView()
        findViewById<LinearLayout>(R.id.ll_search).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_refresh).visibility = View.VISIBLE
        // The icon is picked from the current orientation; onConfigurationChanged repeats this
        // after a rotation.
        findViewById<ImageView>(R.id.iv_orientation).setImageResource(if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) R.mipmap.ic_ori_pg else R.mipmap.ic_ori_lg)
    }

    override fun onResume() {
        super.onResume()
        // Read again on each resume, so cart changes made on other screens show on return; the
        // badge is hidden at 0 and capped at "99+".
        findViewById<TextView>(R.id.tv_cart_num).visibility = if (sh!!.getIntParam("cart_num") == 0) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_cart_num).text = "" + if (sh!!.getIntParam("cart_num") > 99) "99+" else sh!!.getIntParam("cart_num")
        GlideUtil.LoadCircleUnBorderImage(this, sh!!.getStringParam("avatar"), findViewById(R.id.iv_avatar))
    }

    override fun initData() {
        super.initData()
        // The id must be set before showFilter and showList, because both branch on id == 6.
        id = intent.getIntExtra("cat_id", -1)
        // The adapter wraps the same list objects that showFilter fills, so notifyDataSetChanged
        // is enough to refresh the drawer.
        filterAdapter = FilterExpandableListAdapter(groupList, childAllList, this@BrandActivity)
        findViewById<NoScrollExpandableListView>(R.id.exlv_brand_filter).setAdapter(filterAdapter)
        showFilter()
        //获取网络
        if (NetUtil.getNetWorkStart(this)) {
            showList()
        } else {
            // Offline fallback: brands saved by earlier successful showList calls are read back
            // from the database.
            getDbList()
        }

    }

    //获取数据库中的数据
    private fun getDbList() {
        //根据catid来筛选
        val data = LitePal.where("catid=? and putaway=?", id.toString(), "1").find(BrandsBean::class.java)
        Log.d(TAG, "showList: " + data.size)
        // list is not cleared here, so database rows are appended after any brands already in it.
        if (data.size != 0 || list.size != 0) {
            for (itm in data) {
                list.add(BrandsBean(id, itm.brandId, itm.brandName, itm.brandLogo, false, 1))
            }
            // Above 12 brands a second page exists, so the dot indicator is shown; 13 brands give
            // 2 dots.
            if (list.size > 12) {
                findViewById<BottomCircleLinearLayout>(R.id.bottom_circle_layout).visibility = View.VISIBLE
                circleNum(list.size, 12)
            } else {
                findViewById<BottomCircleLinearLayout>(R.id.bottom_circle_layout).visibility = View.GONE
            }
        }
        // Runs even when nothing was found, leaving an empty pager.
        initVp()
    }

    override fun setListener() {
        super.setListener()
        //刷新
        findViewById<ImageView>(R.id.iv_refresh).setOnClickListener {
            // Reloads with whatever filter, type and keyWords are currently set.
            showList()
        }
        //返回
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        //搜索
        findViewById<ImageView>(R.id.iv_jump_search).setOnClickListener {
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(Intent(this, SearchActivity::class.java), 1)
        }
        //购物车
        findViewById<RelativeLayout>(R.id.rl_to_cart).setOnClickListener {
            val intent = Intent(this, UserInfoActivity::class.java)
            intent.putExtra("index", 2)
            startActivity(intent)
        }
        //筛选框
        findViewById<NoScrollExpandableListView>(R.id.exlv_brand_filter).setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            findViewById<TextView>(R.id.tv_all_type).setTextColor(Color.parseColor("#1a1a1a"))
            // Both rebuilt from scratch on every tap, so they always match the current selection state.
            filter = ""
            type = "all"
            for (i in 0 until childAllList.size) {
                for (j in 0 until childAllList[i].size) {
                    // Only the tapped group changes: the tapped child flips and its siblings are
                    // cleared, so each group holds at most one selection while the other groups
                    // keep theirs.
                    if (i == groupPosition) {
                        // Tapping an already selected child sets it to false, which leaves its
                        // group with no selection.
                        childAllList[i][j].selected = childPosition == j && !childAllList[i][j].selected
                    }
                    if (childAllList[i][j].selected) {
                        // Category 6 keeps the filter string of the last selected option in
                        // iteration order; other categories join the ids of all selected options
                        // across groups, such as ids 5 then 12 giving "5.12".
                        if (id == 6) {
                            type = childAllList[i][j].filter
                        } else {
                            if (filter == "") {
                                filter += childAllList[i][j].id
                            } else {
                                filter += "." + childAllList[i][j].id
                            }
                        }
                    }
                }
            }
            filterAdapter!!.notifyDataSetChanged()
            showList()
            // Returning true marks the child click as handled.
            true
        }
        //用户
        findViewById<CircleImageView>(R.id.iv_avatar).setOnClickListener {
            startActivity(Intent(this, UserInfoActivity::class.java))
        }
        //筛选
        findViewById<ImageView>(R.id.iv_filter).setOnClickListener {
            if (findViewById<DrawerLayout>(R.id.dl_brand).isDrawerOpen(findViewById<LinearLayout>(R.id.ll_brand_filter))) {
                findViewById<DrawerLayout>(R.id.dl_brand).closeDrawer(findViewById<LinearLayout>(R.id.ll_brand_filter))
            } else {
                findViewById<DrawerLayout>(R.id.dl_brand).openDrawer(findViewById<LinearLayout>(R.id.ll_brand_filter))
                //拉取分类数据
                if (groupList.size == 0) {
                    showFilter()
                }
            }
        }
        //搜索
        findViewById<ClearEditText>(R.id.et_search)!!.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                hideSoftKeyBoard()
                // The typed text replaces any earlier keyword, and a blank box clears the keyword
                // search.
                keyWords = findViewById<ClearEditText>(R.id.et_search).text.toString()
                showList()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        findViewById<ImageView>(R.id.iv_drawer_back).setOnClickListener {
            findViewById<DrawerLayout>(R.id.dl_brand).closeDrawer(findViewById<LinearLayout>(R.id.ll_brand_filter))
        }
        //全部
        findViewById<TextView>(R.id.tv_all_type).setOnClickListener {
            // Highlights "all" while the child-click handler sets it back to dark text.
            findViewById<TextView>(R.id.tv_all_type).setTextColor(Color.parseColor("#37d4c5"))
            for (i in 0 until childAllList.size) {
                for (j in 0 until childAllList[i].size) {
                    childAllList[i][j].selected = false
                }
            }
            filterAdapter!!.notifyDataSetChanged()
            // Only the field that the current category sends is reset.
            if (id == 6) type = "all" else filter = ""
            showList()
            findViewById<DrawerLayout>(R.id.dl_brand).closeDrawer(findViewById<LinearLayout>(R.id.ll_brand_filter))
        }
        findViewById<ImageView>(R.id.iv_orientation).setOnClickListener {
            if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
                // Flips to the other orientation, posts the choice on the "orien" bus so other
                // observers can follow it, and stores it in sh.
                requestedOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                //横竖屏状态同步
                LiveEventBus.get<Int>("orien").post(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                sh!!.putIntParam("orien",ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            }else{
                requestedOrientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                //横竖屏状态同步
                LiveEventBus.get<Int>("orien").post(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                sh!!.putIntParam("orien",ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            }

        }
        // Also receives this screen's own posts; a null value or any value other than portrait
        // results in landscape.
        LiveEventBus.get("orien", Int::class.java).observe(this, Observer { it ->
            if(it==null) requestedOrientation= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else{
                if(it==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)  requestedOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else requestedOrientation= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        })
    }

    //搜索页返回的关键字，同搜索框一样筛选
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 1 equals Android's RESULT_FIRST_USER, not RESULT_OK; the keyword is written
        // into the box and read back, so the box and keyWords match.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            findViewById<ClearEditText>(R.id.et_search).setText(data.getStringExtra("keywords"))
            keyWords = findViewById<ClearEditText>(R.id.et_search).text.toString()
            showList()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        findViewById<ImageView>(R.id.iv_orientation).setImageResource(if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) R.mipmap.ic_ori_pg else R.mipmap.ic_ori_lg)
        // Pages are rebuilt because the span count and the cell sizes depend on the orientation
        // and on the container size.
        initVp()
    }

    private fun showList() {
        if (map == null)
            map = HashMap()
        map!!.clear()
        map!!["token"] = sh!!.getStringParam("token")
        map!!["id"] = id
        // Category 6 sends only id and type to Index/BrandList; other categories send nopage,
        // filter and keywords to Goods/brandlist.
        if (id == 6) {
            map!!["type"] = type
        } else {
            map!!["nopage"] = 1
            map!!["filter"] = filter
            map!!["keywords"] = keyWords
        }
        //品牌列表
        BaseXUtils.post(this, if (id == 6) "Index/BrandList" else "Goods/brandlist", map, object : BaseXUtils.GetDataCallback {
            override fun success(result: String) {
                val json = JSONObject(result)
                if (1 == json.getInt("status")) {
                    // Cleared only when status is 1, so an error response keeps the previous
                    // brands on screen.
                    list.clear()
                    val data = json.getJSONArray("data")
                    // list has just been cleared, so this fires whenever data is empty; initVp
                    // below still runs and empties the pager.
                    if (data.length() == 0 && list.size == 0) {
                        toast!!.showLongToast(this@BrandActivity, "暂无品牌！")
                    } else {
                        for (k in 0 until data.length()) {
                            val itm = data.getJSONObject(k)
                            val brandsBean = BrandsBean(id, itm.optInt("brand_id"), itm.getString("brand_name"), itm.getString("brand_logo"), false, 1)
                            list.add(brandsBean)
                            // Saves or updates a row keyed by category id and brand id, which
                            // getDbList later reads when offline.
                            val find = LitePal.where("catid=? and brandid=?", id.toString(), itm.getInt("brand_id").toString()).find(BrandsBean::class.java)
                            if (find.size > 0) {
                                //说明数据库中已经存在，需要更新一下数据库
                                brandsBean.id = find[0].id
                                brandsBean.updateAll("catid=? and brandid=?", id.toString(), itm.getInt("brand_id").toString())
                            } else {
                                //否则直接保存到本地数据库
                                brandsBean.save()
                            }
                        }
                        if (list.size > 12) {
                            findViewById<BottomCircleLinearLayout>(R.id.bottom_circle_layout).visibility = View.VISIBLE
                            circleNum(list.size, 12)
                        } else {
                            findViewById<BottomCircleLinearLayout>(R.id.bottom_circle_layout).visibility = View.GONE
                        }
                    }
                    initVp()
                } else {
                    toast!!.showShortToast(this@BrandActivity, json.getString("error_description"))
                }
            }

            override fun failed(error: String) {
                // Failures are only logged, so list and the pages stay as they were.
                Log.d("lalala", error)
            }
        }, true)
    }

    //拉取分类数据
    private fun showFilter() {
        // Both lists are cleared before the request, so the drawer stays empty until a response
        // arrives.
        groupList.clear()
        childAllList.clear()
        if (id != 6) {
            if (map == null)
                map = HashMap()
            map!!.clear()
            map!!["token"] = sh!!.getStringParam("token")
            BaseXUtils.post(this, "Album/brandScreen", map, object : BaseXUtils.GetDataCallback {
                override fun success(result: String) {
                    val json = JSONObject(result)
                    if (1 == json.getInt("status")) {
                        for (i in 0 until json.getJSONArray("data").length()) {
                            val data = json.getJSONArray("data").getJSONObject(i)
                            // This local id shadows the category id field inside the loop; it is
                            // the group's own id.
                            val id = data.getInt("id")
                            val name = data.getString("name")
                            groupList.add(GroupFilterBean(0, id, name))
                            val childList = ArrayList<ChildFilterBean>()
                            //多级分类
                            try {
                                val son = data.getJSONArray("son")
                                for (j in 0 until son.length()) {
                                    val item = son.getJSONObject(j)
                                    val itemId = item.getInt("id")
                                    val itemName = item.getString("name")
                                    val pid = item.getInt("pid")
                                    childList.add(ChildFilterBean(itemId, itemName, pid, "123", false))
                                }
                                childAllList.add(childList)
                            } catch (e: Exception) {
                                Log.e("error", e.message)
                                childAllList.add(childList)
                            }
                            if (childAllList.size == 0) {
                                toast!!.showLongToast(this@BrandActivity, "暂无筛选条件")
                            }
                        }
                    } else {
                        toast!!.showShortToast(this@BrandActivity, json.getString("error_description"))
                    }
                    filterAdapter!!.notifyDataSetChanged()
                }

                override fun failed(error: String) {
                    Log.d("lalala", error)
                }
            }, true)
        } else {
            // Category 6 gets one fixed "来源" (source) group with two options, domestic and
            // imported; their filter strings are what the child-click handler copies into type.
            groupList.add(GroupFilterBean(0, 0, "来源"))
            val childList = ArrayList<ChildFilterBean>()
            childList.add(ChildFilterBean(0, "国产", 0, "guochan", false))
            childList.add(ChildFilterBean(0, "进口", 0, "jinkou", false))
            childAllList.add(childList)
            filterAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * 分类viewPager
     */
    private fun initVp() {

        findViewById<ViewPager>(R.id.vp_brand).removeAllViews()
        vpList.clear()
        //每12个数据为一屏
        val itmCount = 12
        // The page count is rounded up: 25 brands give 3 pages, and an empty list gives 0 pages.
        val pageCount = ceil(list.size * 1.0 / itmCount).toInt()
        for (i in 0 until pageCount) {
            gridView = View.inflate(this, R.layout.item_rv, null) as RecyclerView
            gridView!!.isNestedScrollingEnabled = false
            gridView!!.setHasFixedSize(true)
            // Cell bounds come from the container's current size minus margins, with larger
            // margins when the dot indicator is visible. For example, if ll_brand is 1920 x 1000
            // px, 13 brands are shown and 89 dp is 267 px, then h = 683 and w = 1603.
            val h = if (list.size > 12) findViewById<LinearLayout>(R.id.ll_brand).height - Constant.dp2px(this, 89f) - 50 else findViewById<LinearLayout>(R.id.ll_brand).height - Constant.dp2px(this, 70f)
            val w = if (list.size > 12) findViewById<LinearLayout>(R.id.ll_brand).width - Constant.dp2px(this, 89f) - 50 else findViewById<LinearLayout>(R.id.ll_brand).width - Constant.dp2px(this, 70f)
            // The larger of the two is passed as the length and the smaller as the width, so the
            // same pair results whichever way the screen is turned.
            val heightItmLength = if (h > w) h else w
            val widthItmLength = if (h < w) h else w
            gridLayoutManager = GridLayoutManager(mContext, 4)
            vLayoutManager = GridLayoutManager(mContext, 3)
            Log.d(TAG, "initVp: " + resources.configuration.orientation)
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                gridView!!.layoutManager = gridLayoutManager
                // Every page adapter gets the whole list together with its page index i and the
                // page size.
                adapter = BrandAdapter(list, this, i, 3, itmCount, heightItmLength, widthItmLength)
            } else {
                gridView!!.layoutManager = vLayoutManager
                adapter = BrandAdapter(list, this, i, 4, itmCount, heightItmLength, widthItmLength)
            }
            adapter!!.setOnCategoryClickListener { position ->
                //跳转到系列或商品
                startActivity(Intent(this, if (id == 6) SeriesActivity::class.java else GoodsActivity::class.java).putExtra("id", id).putExtra("bid", list[position].brandId))
            }
            gridView!!.adapter = adapter
            vpList.add(gridView!!)
        }
        // MyViewPager serves the freshly built page views from vpList.
        findViewById<ViewPager>(R.id.vp_brand).adapter = MyViewPager(vpList)
        // The listener of an earlier build goes, so one listener follows the pages.
        findViewById<ViewPager>(R.id.vp_brand).clearOnPageChangeListeners()
        findViewById<ViewPager>(R.id.vp_brand).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Keeps the dot indicator in step with the page being swiped to.
                if (findViewById<BottomCircleLinearLayout>(R.id.bottom_circle_layout) != null) {
                    findViewById<BottomCircleLinearLayout>(R.id.bottom_circle_layout).changePosition(position)
                }
            }
        })
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // On a finger-down outside the focused search box, the soft keyboard is hidden before
        // normal dispatch.
        if (ev!!.action == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View
            val v = currentFocus
            if (isShouldHideInput(v, ev)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v!!.windowToken, 0)
            }
            return super.dispatchTouchEvent(ev)
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)
    }

    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        // Returns true only when the focused view is a ClearEditText and the touch lies outside
        // its rectangle in window coordinates; touches exactly on an edge count as outside.
        if (v is ClearEditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        // 如果焦点不是EditText则忽略
        return false
    }

    //配置圆圈指示器
    private fun circleNum(itemCount: Int, pageSize: Int) {
        // Dot count is itemCount / pageSize rounded up: 25 brands at 12 per page give 3 dots.
        findViewById<BottomCircleLinearLayout>(R.id.bottom_circle_layout).initViews(if (itemCount % pageSize == 0) itemCount / pageSize else itemCount / pageSize + 1, 10, 8)
    }
}
