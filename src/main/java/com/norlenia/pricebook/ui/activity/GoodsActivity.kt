/*
 * Shows a paged grid of goods for the category and brand ids passed in the intent. It adds keyword
 * search, a drawer of selectable filter values, and a switch between portrait and landscape.
 * Locally stored rows for the same ids are shown first. Then showList posts Goods/goodslist with
 * the current page, filter and keywords, saves or updates each returned goods row with LitePal,
 * and hands the list to GoodsAdapter. The fields mPage, filter and keyWords hold the shared
 * request state: every search, filter change or refresh resets mPage to 1 before calling showList,
 * and load-more increments it. Adapter callbacks open the goods detail, an AttrDialog for adding
 * to the cart, or a QR code popup.
 */
package com.norlenia.pricebook.ui.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager

import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norlenia.pricebook.Constant
import com.norlenia.pricebook.R
import com.norlenia.pricebook.ZXingUtils
import com.norlenia.pricebook.adapter.FilterExpandableListAdapter
import com.norlenia.pricebook.adapter.GoodsAdapter
import com.norlenia.pricebook.base.BaseActivity
import com.norlenia.pricebook.bean.ChildFilterBean
import com.norlenia.pricebook.bean.GoodsBean
import com.norlenia.pricebook.bean.GroupFilterBean
import com.norlenia.pricebook.utils.AttrDialog
import com.norlenia.pricebook.utils.BaseXUtils
import com.norlenia.pricebook.utils.GlideUtil
import com.norlenia.pricebook.utils.LogUtil
import com.norlenia.pricebook.widget.ClearEditText
import com.norlenia.pricebook.widget.RecyclerItemDecoration
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.activity_goods.*

import org.json.JSONException
import org.json.JSONObject
import org.litepal.LitePal

class GoodsActivity : BaseActivity() {
    /**
     * Both ids are read from the intent extras "id" and "bid" and default to -1 when missing. They
     * are sent with both requests and are used as the catid and brandid in getDb's local query.
     */
    private var id = -1
    private var bid = -1
    /**
     * One-based page number for Goods/goodslist. It is rolled back by one when a page after the
     * first fails to load.
     */
    private var mPage = 1
    private var goodsList = ArrayList<GoodsBean>()
    private var adapter: GoodsAdapter? = null
    private var keyWords = ""
    /**
     * Ids of the selected filter values joined by "." in group, then child, order, or empty for no
     * filter; for example, selected ids 4 and 17 give "4.17".
     */
    private var filter = ""
    /**
     * Parallel to childAllList: entry i of childAllList holds the values of group i. Both lists
     * are handed to FilterExpandableListAdapter, and notifyDataSetChanged is called after they
     * change.
     */
    private var groupList = ArrayList<GroupFilterBean>()
    private var childAllList = ArrayList<ArrayList<ChildFilterBean>>()
    var filterAdapter: FilterExpandableListAdapter? = null
    /**
     * Three columns, used in landscape; vLayoutManager has two columns and is used in portrait.
     */
    var gridLayoutManager: GridLayoutManager? = null
    var vLayoutManager: GridLayoutManager? = null
    /**
     * One parameter map shared by showFilter and showList. Each of them clears it before filling
     * it.
     */
    private var map: HashMap<String, Any>? = null
    var attrDialog: AttrDialog? = null
    var specDialog: AlertDialog? = null
    private var popupWindow: PopupWindow? = null
    /**
     * True while the QR popup is showing. The popup's dismiss listener resets it, so the next QR
     * click opens a new popup instead of only closing the old one.
     */
    private var isPopShow = false
    private val TAG = "GoodsActivity"

    override fun setLayoutId(): Int {
        return R.layout.activity_goods
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .transparentStatusBar() //透明状态栏
                .titleBar(findViewById<LinearLayout>(R.id.ll_main_content))
                .statusBarDarkFont(true) //状态栏字体深色
                .navigationBarColor(R.color.color_ffffff)
                .navigationBarDarkIcon(true) //底部导航栏图标变暗
                .init()
    }

    override fun onResume() {
        super.onResume()
        // The badge is hidden at zero and shows "99+" above 99; for example, 120 shows "99+" and
        // 42 shows "42". It is re-read on every resume so that counts changed in other screens
        // appear on return.
        tv_cart_num.visibility = if (sh!!.getIntParam("cart_num") == 0) View.GONE else View.VISIBLE
        tv_cart_num.text = "" + if (sh!!.getIntParam("cart_num") > 99) "99+" else sh!!.getIntParam("cart_num")
        GlideUtil.LoadCircleUnBorderImage(this, sh!!.getStringParam("avatar"), iv_avatar)
    }

    override fun initView() {
        super.initView()
        id = intent.getIntExtra("id", -1)
        bid = intent.getIntExtra("bid", -1)
        ll_search.visibility = View.VISIBLE
        // The icon is chosen from the current orientation, by the same rule that
        // onConfigurationChanged uses.
        iv_orientation.setImageResource(if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) R.mipmap.ic_ori_pg else R.mipmap.ic_ori_lg)
        val statusHeight = ImmersionBar.getStatusBarHeight(this)
        val topViewHeight = top_view.height
        Log.e("height=", "=$statusHeight==$topViewHeight")
    }

    override fun initData() {
        super.initData()
        // Refresh goes back to page 1 and load-more moves to the next page. Load-more passes
        // isLoading false to the request.
        srl_goods.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPage++
                showList(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPage = 1
                showList(true)
            }
        })

        adapter = GoodsAdapter(mContext)
        // The decoration is added only when none exists, so running this again does not stack the
        // spacing.
        if (rv_goods.itemDecorationCount == 0) rv_goods.addItemDecoration(RecyclerItemDecoration(this, 0, 5, 5, 5, 5, 0))
        gridLayoutManager = GridLayoutManager(this, 3)
        vLayoutManager = GridLayoutManager(this, 2)
        Log.d(TAG, "initVp: " + this.resources.configuration.orientation)
        // The column count is chosen from the orientation at start; onConfigurationChanged swaps
        // the manager later.
        if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rv_goods.layoutManager = gridLayoutManager
        } else {
            rv_goods.layoutManager = vLayoutManager
        }

        adapter!!.setOnItemClickListener(object : GoodsAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, goods: GoodsBean?) {
                startActivity(Intent(this@GoodsActivity, GoodsDetailActivity::class.java).putExtra("bid", bid).putExtra("cid", id)
                        .putExtra("good_id", goods!!.goodsId))
            }

            override fun onToCartItemClick(position: Int, goods: GoodsBean?) {
                // The dialog and its add-to-cart listener are created only on the first click.
                // Later clicks reuse it, setting only the new goodsId and showing it again for
                // that goods.
                if (attrDialog == null) {
                    attrDialog = AttrDialog(mContext, sh!!.getStringParam("token"), sh!!)
                    attrDialog!!.goodsId = goods!!.goodsId
                    specDialog = attrDialog!!.showParamPopupWindow(goods)
                    attrDialog!!.setOnClickListener(object : AttrDialog.OnClickListener {
                        override fun onAddCartClick(num: Int) {
                            // Adds num to the stored cart count, then shows the badge with the
                            // same "99+" rule as onResume.
                            sh!!.putIntParam("cart_num", sh!!.getIntParam("cart_num") + num)
                            tv_cart_num.text = "" + if (sh!!.getIntParam("cart_num") > 99) "99+" else sh!!.getIntParam("cart_num")
                            tv_cart_num.visibility = View.VISIBLE
                        }
                    })
                } else {
                    attrDialog!!.goodsId = goods!!.goodsId
                    specDialog = attrDialog!!.showParamPopupWindow(goods)
                }
            }

            override fun onQRCodeItemClick(v: View?, x: Int, y: Int, centerY: Float, codeStr: String) {
                Log.e("位置：", "kuan=" + x + "gao=" + y)
                // The click toggles the popup: if one is showing, the click only dismisses it.
                if (isPopShow) {
                    popupWindow!!.dismiss()
                    isPopShow = false
                } else {
                    showPopupWindow(v, x, y, centerY, codeStr)
                }
            }

            override fun onChangeNum(position: Int, goodsNum: Int, goodsInventory: Int) {

            }
        })

        rv_goods.adapter = adapter
        filterAdapter = FilterExpandableListAdapter(groupList, childAllList, this)
        exlv_goods_filter.setAdapter(filterAdapter)

        // Toggles the clicked value and clears the other values of its group, so at most one value
        // per group stays selected, while other groups keep their choice. The filter is then
        // rebuilt from every group; for example, with id 17 selected in group 1, clicking id 9 in
        // group 0 gives "9.17", and clicking 9 again gives "17".
        exlv_goods_filter.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            filter = ""
            if (childAllList.isNotEmpty()) {
                for (i in childAllList.indices) {
                    for (j in childAllList[i].indices) {
                        if (i == groupPosition) childAllList[i][j].selected = if (childPosition != j) false else !childAllList[i][j].selected
                        if (childAllList[i][j].selected) {
                            if (filter == "") {
                                filter = childAllList[i][j].id.toString()
                            } else {
                                filter = "$filter.${childAllList[i][j].id}"
                            }
                        }
                    }
                }
            }
            filterAdapter!!.notifyDataSetChanged()
            mPage = 1
            // The "all types" label is highlighted only when no filter value is selected.
            tv_all_type.setTextColor(Color.parseColor(if (filter == "") "#37d4c5" else "#1a1a1a"))
            showList(true)
            return@setOnChildClickListener true
        }

        //本地数据库中的商品
        getDb()
        //网络请求获取商品列表
        showList(true)
        // The filter list is requested once at start; the filter button asks again only while
        // groupList is still empty.
        showFilter()
    }

    override fun setListener() {
        super.setListener()
        iv_back.setOnClickListener {
            finish()
        }
        iv_jump_search.setOnClickListener {
            // Request code 1 is matched in onActivityResult, which also needs result code 1 before
            // it reads the keywords.
            startActivityForResult(Intent(this, SearchActivity::class.java), 1)
        }
        rl_to_cart.setOnClickListener {
            val intent = Intent(this, UserInfoActivity::class.java)
            intent.putExtra("index", 2)
            startActivity(intent)
        }
        iv_avatar.setOnClickListener {
            startActivity(Intent(this, UserInfoActivity::class.java))
        }
        iv_filter.setOnClickListener {
            // Opening the drawer retries loading the filters if none have arrived yet.
            if (dl_goods.isDrawerOpen(ll_filter)) {
                dl_goods.closeDrawer(ll_filter)
            } else {
                dl_goods.openDrawer(ll_filter)
                if (groupList.size == 0) {
                    showFilter()
                }
            }
        }
        iv_drawer_back.setOnClickListener {
            dl_goods.closeDrawer(ll_filter)
        }
        // Only ACTION_DOWN of Enter runs the search, so one key press searches once; the current
        // filter is kept.
        et_search.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    hideSoftKeyBoard()
                    keyWords = et_search.text.toString()
                    mPage = 1
                    showList(true)
                    return@setOnKeyListener true
                }
            }
            false
        }
        // Clears every selected value in all groups and reloads page 1; the keywords are kept.
        tv_all_type.setOnClickListener {
            filter = ""
            tv_all_type.setTextColor(Color.parseColor("#37d4c5"))
            if (childAllList.isNotEmpty()) {
                for (i in childAllList.indices) {
                    for (j in childAllList[i].indices) {
                        childAllList[i][j].selected = false
                    }
                }
            }
            filterAdapter!!.notifyDataSetChanged()
            mPage = 1
            showList(true)
        }
        iv_orientation.setOnClickListener {
            changeOrientation()
        }
        // Applies orientation values posted on "orien", including those posted by
        // changeOrientation here. A null value, or any value other than portrait, requests
        // landscape.
        LiveEventBus
                .get("orien", Int::class.java)
                .observe(this, Observer<Int> {
                    if (it == null || it != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    } else {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                })
    }

    //搜索页返回的关键字，同搜索框一样筛选
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == 1 && data != null) {
            et_search.setText(data.getStringExtra("keywords"))
            keyWords = et_search.text.toString()
            mPage = 1
            showList(true)
        }
    }

    /**
     * Swaps in the layout manager for the new orientation, so the grid has 3 columns in landscape
     * and 2 in portrait, and rebinds the items.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        iv_orientation.setImageResource(if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) R.mipmap.ic_ori_pg else R.mipmap.ic_ori_lg)
        if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rv_goods.layoutManager = gridLayoutManager
        } else {
            rv_goods.layoutManager = vLayoutManager
        }
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Flips the orientation based on the current one. It posts the new value on "orien" so that
     * observers apply it, and stores it under "orien" through sh.
     */
    private fun changeOrientation() {
        if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            LiveEventBus.get<Int>("orien").post(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            sh!!.putIntParam("orien", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            LiveEventBus.get<Int>("orien").post(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            sh!!.putIntParam("orien", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        }
    }

    private fun showFilter() {
        // Clearing removes page, filter and keywords left over from a goods request.
        if (map == null) this.map = HashMap()
        map!!.clear()
        map!!["token"] = sh!!.getStringParam("token")
        map!!["id"] = id
        map!!["bid"] = bid
        BaseXUtils.post(this, "Goods/filterlist", map, object : BaseXUtils.GetDataCallback {
            public override fun success(result: String) {
                val jsonObject = JSONObject(result)
                // Status 1 means success. Each data entry is appended as a group and a list of
                // values, so a repeated call adds to the lists and does not replace them.
                if (1 == jsonObject.getInt("status")) {
                    val groupArray = jsonObject.getJSONArray("data")
                    for (i in 0 until groupArray.length()) {
                        Log.e("索引=", "=$i")
                        val groupObject = groupArray.getJSONObject(i)
                        groupList.add(GroupFilterBean(groupObject.getInt("attr_id"), groupObject.getInt("cat_id"), groupObject.getString("attr_name")))
                        val childAll = ArrayList<ChildFilterBean>()
                        try {
                            val childArray = groupObject.getJSONArray("values")
                            for (j in 0 until childArray.length()) {
                                val childObject = childArray.getJSONObject(j)
                                val childId = childObject.getInt("id")
                                val childValue = childObject.getString("value")
                                val childEd = childObject.getInt("ed")
                                val childFilter = childObject.getString("filter")
                                childAll.add(ChildFilterBean(childId, childValue, childEd, childFilter, false))
                            }
                            childAllList.add(childAll)
                        } catch (e: Exception) {
                            // A group whose values cannot be parsed still gets a list, holding
                            // whatever was read before the failure, so childAllList index i stays
                            // matched to group i.
                            childAllList.add(childAll)
                        }
                    }
                    if (childAllList.size == 0) toast!!.showLongToast(this@GoodsActivity, "暂无筛选条件")
                } else {
                    toast!!.showShortToast(this@GoodsActivity, jsonObject.getString("error_description"))
                }
                // Runs after both the success and the error branch.
                filterAdapter!!.notifyDataSetChanged()
            }

            // Only logged; the lists stay as they were, so opening the drawer retries while
            // groupList is empty.
            override fun failed(error: String) {
                Log.d("lalala", error)
            }
        }, true)
    }

    /**
     * The QR content is the JSON object {"type":"group","id":codeStr}, drawn as a 180dp square and
     * shown in a 148 by 129dp popup. Touching outside closes the popup, and its dismiss listener
     * clears isPopShow.
     */
    fun showPopupWindow(v: View?, x: Int, y: Int, centerY: Float, codeStr: String?) {
        val top = View.inflate(this, R.layout.dialog_qrcode, null)
        val iv_qrcode_zoom = top.findViewById<ImageView>(R.id.iv_qrcode)
        val obj = JSONObject()
        try {
            obj.put("type", "group")
            obj.put("id", codeStr)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val bitmap = ZXingUtils.createQRImage(obj.toString(), Constant.dp2px(mContext, 180f), Constant.dp2px(mContext, 180f))
        GlideUtil.LoadCenterCropImage(this, bitmap, iv_qrcode_zoom)

        popupWindow = PopupWindow(top, Constant.dp2px(mContext, 148f), Constant.dp2px(mContext, 129f))
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.setOnDismissListener { isPopShow = false }
        // The popup's right edge is placed at x and it is vertically centred on centerY.
        popupWindow!!.showAtLocation(v, Gravity.NO_GRAVITY, x - popupWindow!!.width, (centerY - popupWindow!!.height / 2).toInt())
        isPopShow = true
    }

    private fun showList(isLoading: Boolean) {
        // The request carries the current values of mPage, filter and keyWords at the moment of
        // the call.
        if (map == null) this.map = java.util.HashMap()
        map!!.clear()
        map!!["token"] = sh!!.getStringParam("token")
        map!!["id"] = id
        map!!["bid"] = bid
        map!!["page"] = mPage
        map!!["filter"] = filter
        map!!["keywords"] = keyWords
        LogUtil.e("id=$id" + "filter=$filter")
        BaseXUtils.post(this, "Goods/goodslist", map, object : BaseXUtils.GetDataCallback {
            public override fun success(result: String) {
                Log.d(TAG, "success: $result")
                val jsonObject = JSONObject(result)
                if (1 == jsonObject.getInt("status")) {
                    // Page 1 replaces the list, ends a refresh and allows load-more again; later
                    // pages append and end a load-more.
                    if (mPage == 1) {
                        goodsList.clear()
                        srl_goods.finishRefresh()
                        srl_goods.setNoMoreData(false)
                    } else {
                        srl_goods.finishLoadMore()
                    }
                    // Goods records are read from the nested data.data array.
                    val mArray = jsonObject.getJSONObject("data").getJSONArray("data")
                    for (i in 0 until mArray.length()) {
                        val mObject = mArray.getJSONObject(i)
                        // The bean is built with the current id and bid, the same values getDb
                        // queries by catid and brandid, so stored rows show on the next open
                        // before the network answers.
                        val goodsBean = GoodsBean(id, bid, mObject.getInt("goods_id"), mObject.getInt("type"),
                                mObject.getString("qrcode_id"), mObject.getString("name"),
                                mObject.getString("goods_img"), mObject.getString("market_price"))
                        // Upserts by goods id: rows with this goodsid are updated, otherwise a new
                        // row is saved.
                        val dbs = LitePal.where("goodsid=?", mObject.getInt("goods_id").toString())
                                .find(GoodsBean::class.java)
                        if (dbs.size > 0) {
                            goodsBean.updateAll("goodsid=?", mObject.getInt("goods_id").toString())
                        } else {
                            goodsBean.save()
                        }
                        goodsList.add(goodsBean)
                    }
                    // The toast fires only when the whole accumulated list is empty, not when only
                    // a later page is empty.
                    if (goodsList.size == 0) {
                        toast!!.showLongToast(this@GoodsActivity, "该品牌下暂无商品")
                    }
                    adapter!!.refreshList(goodsList)
                    // A page with fewer than 9 records is treated as the last one; for example, 9
                    // records allow another load-more and 5 stop it. Because this runs after
                    // setNoMoreData(false), a first page of 5 still ends in the no-more state.
                    if (mArray.length() < 9) {
                        srl_goods.finishLoadMoreWithNoMoreData()
                    }
                } else {
                    // Both indicators are finished because either a refresh or a load-more may be
                    // pending; a page that did not load is asked for again by the next load-more.
                    srl_goods.finishRefresh()
                    srl_goods.finishLoadMore()
                    if (mPage > 1) mPage--
                    toast!!.showShortToast(this@GoodsActivity, jsonObject.getString("error_description"))
                }
            }

            // Network failure uses the same rollback as a status error; for example, if page 3
            // fails, mPage returns to 2, and the next load-more asks for page 3 again.
            public override fun failed(error: String) {
                srl_goods.finishRefresh()
                srl_goods.finishLoadMore()
                if (mPage > 1) mPage--
                Log.d("lalala", error)
            }
        }, isLoading)
    }

    /**
     * Replaces goodsList with the stored rows for the current id and bid. The first network page
     * later clears the list and replaces them.
     */
    private fun getDb() {
        goodsList.clear()
        goodsList.addAll(LitePal.where("catid=? and brandid=?", id.toString(), bid.toString())
                .find(GoodsBean::class.java))
        adapter!!.refreshList(goodsList)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // On ACTION_DOWN, the keyboard is hidden when the touch falls outside the focused
        // ClearEditText, then normal dispatch follows. Other actions go straight to the window and
        // fall back to onTouchEvent.
        if (ev!!.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideInput(v, ev)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v!!.windowToken, 0)
            }
            return super.dispatchTouchEvent(ev)
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (window.superDispatchTouchEvent(ev)) {
            return true
        }
        return onTouchEvent(ev)
    }

    /**
     * Returns true only when the focused view is a ClearEditText and the touch falls outside its
     * window bounds; points exactly on an edge count as outside. For example, a field at (20,100)
     * sized 300 by 50 gives true for a touch at (400,120) and false for a touch at (50,120).
     */
    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is ClearEditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return false
    }
}
