/*
 * Shows one goods item and keeps its data in a local LitePal cache. initData sets up the WebView
 * and five parameter lists, then getDb draws any cached row keyed by the intent's category, brand
 * and goods ids. getGood then posts to Goods/goodsinfo and redraws the same views from the
 * response before writing it back to the cache. Both paths fill the shared picList and four
 * ParamBean lists, which the image pager and the adapters read. The screen also handles the cart
 * badge, an add-to-cart spec dialog, a QR dialog, a toggle for the HTML detail page, and
 * orientation switching shared through the orien preference and LiveEventBus channel.
 */
package com.norlenia.pricebook.ui.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norlenia.pricebook.Constant
import com.norlenia.pricebook.R
import com.norlenia.pricebook.ZXingUtils
import com.norlenia.pricebook.adapter.ParamColorAdapter
import com.norlenia.pricebook.adapter.ParamListAdapter
import com.norlenia.pricebook.base.AFinalRecyclerViewAdapter
import com.norlenia.pricebook.base.BaseActivity
import com.norlenia.pricebook.bean.GoodsBean
import com.norlenia.pricebook.bean.ParamBean
import com.norlenia.pricebook.utils.AttrDialog
import com.norlenia.pricebook.utils.BaseXUtils
import com.norlenia.pricebook.utils.GlideUtil
import com.norlenia.pricebook.utils.LogUtil
import com.norlenia.pricebook.widget.RecyclerItemDecoration

import kotlinx.android.synthetic.main.activity_goods_detail.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.litepal.LitePal

class GoodsDetailActivity : BaseActivity() {
    /**
     * Brand and category ids from the intent. Together with mGoodId they form the
     * catid/brandid/goodsid key used to read and write the cached GoodsBean.
     */
    var mBid = 0
    var mCid = 0
    /**
     * Request body for getGood. It is created on first use and cleared before each request, so no
     * key from an earlier call is sent again.
     */
    var map: HashMap<String, Any>? = null
    /**
     * Last goods shown, from the cache or the network. The add-to-cart click reads it with !!, so
     * getDb or getGood must have set it before ll_join_cart is tapped.
     */
    var goodBean: GoodsBean? = null
    var dialog: AlertDialog? = null
    var specDialog: AlertDialog? = null
    private var popupWindow: PopupWindow? = null
    var colorParamAdapter: ParamColorAdapter? = null
    var otherParamAdapter: ParamListAdapter? = null
    var eyeglassParamAdapter: ParamColorAdapter? = null
    var bracketParamAdapter: ParamColorAdapter? = null
    var peopleParamAdapter: ParamColorAdapter? = null
    /**
     * QR payload id of the goods now shown; initDialog encodes it.
     */
    var goodQRCode = ""
    var attrDialog: AttrDialog? = null
    var mGoodId = 0
    /**
     * Gallery image URLs written by getDb and getGood. The pager adapter from initVp reads this
     * list directly in getCount and instantiateItem.
     */
    var picList = java.util.ArrayList<String>()
    /**
     * Parameter lists for the four shuxin groups. getGood clears all four before refilling them,
     * while getDb only appends and runs once, before they hold anything.
     */
    var colorParamsList: java.util.ArrayList<ParamBean> = java.util.ArrayList()
    var otherParamsList: java.util.ArrayList<ParamBean> = java.util.ArrayList()
    var mirrorBracketList: java.util.ArrayList<ParamBean> = java.util.ArrayList()
    var fitPeopleList: java.util.ArrayList<ParamBean> = java.util.ArrayList()
    private var goodIndex = -8
    override fun setLayoutId(): Int {
        return R.layout.activity_goods_detail
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).fitsSystemWindows(true)
            .statusBarColor(R.color.color_ffffff).statusBarDarkFont(true)
            .navigationBarColor(R.color.color_ffffff).navigationBarDarkIcon(true).init()
    }

    /**
     * Re-reads the stored cart count on every resume. Zero hides the badge and anything above 99
     * shows 99+, so 150 shows "99+" and 42 shows "42".
     */
    override fun onResume() {
        super.onResume()
        tv_cart_num.visibility = if (sh!!.getIntParam("cart_num") == 0) View.GONE else View.VISIBLE
        tv_cart_num.text = "${if (sh!!.getIntParam("cart_num") > 99) "99+" else sh!!.getIntParam("cart_num")}"
    }

    override fun initView() {
        super.initView()
        super.initView()
        iv_jump_search.visibility = View.GONE
        iv_filter.visibility = View.GONE
        GlideUtil.LoadCircleUnBorderImage(this,sh!!.getStringParam("avatar"),iv_avatar)
        // Missing extras become -1, and that value goes into the cache query and the goods_id
        // request field as it is.
        mGoodId = intent.getIntExtra("good_id", -1)
        mBid = intent.getIntExtra("bid", -1)
        mCid = intent.getIntExtra("cid", -1)
        // The icon is chosen from the current orientation: landscape gives ic_ori_pg, anything
        // else gives ic_ori_lg. onConfigurationChanged repeats the same choice.
        iv_orientation.setImageResource(if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) R.mipmap.ic_ori_pg else R.mipmap.ic_ori_lg)
    }

    override fun initData() {
        super.initData()
        // JavaScript is on, and wide viewport with overview mode lets HTML laid out for a wider
        // page be scaled down to the view's width.
        val mSettings = wv_detail.settings
        mSettings.javaScriptEnabled = true
        mSettings.javaScriptCanOpenWindowsAutomatically = true
        mSettings.useWideViewPort = true
        mSettings.loadWithOverviewMode = true
        // The adapters must exist before getDb and getGood run, because both call refreshList on
        // them through !!.
        colorRv()
        otherRv()
        eyeglassRv()
        mirrorBracketRv()
        fitPeopleRv()
        // getDb draws cached data at once when a row matches, then getGood requests fresh data and
        // redraws the same views. If the request fails, the cached view stays on screen.
        getDb()
        getGood()
    }

    override fun setListener() {
        super.setListener()
        // The AttrDialog is built once and then reused. Each click points it at the current
        // goodsId and rebuilds the spec dialog from goodBean, so a goods chosen in the colour row
        // is picked up.
        ll_join_cart.setOnClickListener {
            if (attrDialog == null) {
                attrDialog = AttrDialog(mContext, sh!!.getStringParam("token"), sh!!)
                attrDialog!!.goodsId = goodBean!!.goodsId
                specDialog = attrDialog!!.showParamPopupWindow(goodBean!!)
                attrDialog!!.setOnClickListener(object : AttrDialog.OnClickListener {
                    // Adds the chosen quantity to the stored cart_num and redraws the badge with
                    // the same 99+ rule as onResume. The badge is made visible here with no zero
                    // check.
                    override fun onAddCartClick(num: Int) {
                        sh!!.putIntParam("cart_num", sh!!.getIntParam("cart_num") + num)
                        tv_cart_num.text =
                            "${if (sh!!.getIntParam("cart_num") > 99) "99+" else sh!!.getIntParam("cart_num")}"
                        tv_cart_num.visibility = View.VISIBLE
                    }
                })
            } else {
                attrDialog!!.goodsId = goodBean!!.goodsId
                specDialog = attrDialog!!.showParamPopupWindow(goodBean!!)
                // On reopening, the dialog is shown, given a transparent window background and
                // sized to 360dp wide with its height wrapping the content.
                specDialog!!.show()
                specDialog!!.setCancelable(true)
                specDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                specDialog!!.window!!.setLayout(
                    Constant.dp2px(mContext, 360f),
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            }
        }
        tv_show_pic.setOnClickListener {
            LogUtil.e("值==", "top=" + ll_detail_pic.top)
            // Toggles the HTML detail WebView. The label text and the tv_point selection then
            // follow the new state.
            wv_detail.visibility = if (wv_detail.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            if (wv_detail.visibility == View.VISIBLE) {
                tv_point.isSelected = true
                tv_show_pic.text = "隐藏详情页"
            } else {
                tv_point.isSelected = false
                tv_show_pic.text = "查看详情页"
            }
            if (wv_detail.visibility == View.VISIBLE) {
                // Posted so the scroll runs after the layout pass that follows the visibility
                // change, when ll_detail_pic.top reflects the new layout.
                nsv_detail.post {
                    nsv_detail.fling(0)
                    nsv_detail.smoothScrollTo(0, ll_detail_pic.top)
                }
            }
        }
        ll_sao_code.setOnClickListener { initDialog() }
        iv_back.setOnClickListener { finish() }
        // Opens UserInfoActivity with index 2. The avatar click below opens the same screen with
        // no index.
        rl_to_cart.setOnClickListener {
            startActivity(
                Intent(
                    this@GoodsDetailActivity,
                    UserInfoActivity::class.java
                ).putExtra("index", 2)
            )
        }
        iv_avatar.setOnClickListener { startActivity(Intent(this,UserInfoActivity::class.java)) }
        // Posted in the same way as the detail scroll, so it runs after any pending layout.
        iv_to_top.setOnClickListener { nsv_detail.post {
            nsv_detail.fling(0)
            nsv_detail.smoothScrollTo(0, 0)
        } }
        // Switches between portrait and landscape, stores the choice under orien and posts it on
        // the orien channel. This activity's own observer below also receives the post and sets
        // the same value again.
        iv_orientation.setOnClickListener {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                LiveEventBus.get<Int>("orien").post(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                sh!!.putIntParam("orien", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                sh!!.putIntParam("orien", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                LiveEventBus.get<Int>("orien").post(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            }
        }
        // Any orien event other than portrait, null included, forces landscape. The observer is
        // tied to this activity's lifecycle.
        LiveEventBus
            .get("orien", Int::class.java)
            .observe(
                this,
                Observer<Int?> {
                    if (it == null || it != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        requestedOrientation =
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    } else {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                })
    }

    /**
     * 其他参数列表
     */
    private fun otherRv(){
        // Seven-column grid used for goods whose type is neither 7 nor 8. The decoration is added
        // only when none exists yet, so repeated calls do not stack spacing.
        rv_good_params.layoutManager = GridLayoutManager(mContext, 7)
        if (rv_good_params.itemDecorationCount == 0) {
            rv_good_params.addItemDecoration(RecyclerItemDecoration(mContext, 0, 0, 20, 0, 0, 0))
        }
        otherParamAdapter = ParamListAdapter(mContext)
        otherParamAdapter!!.setOnItemClickListener(object : AFinalRecyclerViewAdapter.OnItemClickListener<ParamBean> {
            // Shows the parameter's name in a bubble above the item. getLocationInWindow gives the
            // item's window x and y, and adding half its width gives the horizontal centre: x 100
            // and width 60 give leftCenter 130.
            override fun onItemClick(v: View?, position: Int, model: ParamBean) {
                val location = IntArray(2)
                v!!.getLocationInWindow(location) //获取在当前窗口内的绝对坐标
                val left: Int = location[0]
                val top: Int = location[1]
                val leftCenter = location[0] + (v.right - v.left) / 2
                showPopupWindow(v,left,top,leftCenter.toFloat(),model.name)
            }

            override fun onItemLongClick(v: View?, position: Int, model: ParamBean) {

            }
        })
        rv_good_params.adapter = otherParamAdapter
    }

    /**
     * 颜色
     */
    private fun colorRv(){
        // Horizontal colour row. getDb and getGood hide it when colorParamsList is empty.
        rv_good_color.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(mContext,androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL,false)
        colorParamAdapter = ParamColorAdapter(mContext)
        colorParamAdapter!!.setItemsPerRow(7)
        colorParamAdapter!!.setOnItemClickListener(object : AFinalRecyclerViewAdapter.OnItemClickListener<ParamBean> {
            override fun onItemClick(v: View?, position: Int, model: ParamBean) {
                // A colour item's goodsid is a goods id (its id is LitePal's row key). Choosing one
                // switches mGoodId and reloads that goods from the network. The cache is not read
                // for it, and the new response is saved under the new id.
                mGoodId = model.goodsid

                getGood()
            }

            override fun onItemLongClick(v: View?, position: Int, model: ParamBean) {

            }
        })
        rv_good_color.adapter = colorParamAdapter
    }

    /**
     * Row for shuxin2 items on goods of type 7 or 8. It reads the same otherParamsList as the
     * grid, which is shown instead for other types.
     */
    private fun eyeglassRv(){
        rv_eyeglass_param.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(mContext,androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL,false)
        eyeglassParamAdapter = ParamColorAdapter(mContext)
        eyeglassParamAdapter!!.setItemsPerRow(7)
        eyeglassParamAdapter!!.setOnItemClickListener(object : AFinalRecyclerViewAdapter.OnItemClickListener<ParamBean> {
            // Same bubble placement as the grid items in otherRv.
            override fun onItemClick(v: View?, position: Int, model: ParamBean) {
                val location = IntArray(2)
                v!!.getLocationInWindow(location) //获取在当前窗口内的绝对坐标
                val left: Int = location[0]
                val top: Int = location[1]
                val leftCenter = location[0] + (v.right - v.left) / 2
                showPopupWindow(v,left,top,leftCenter.toFloat(),model.name)
            }

            override fun onItemLongClick(v: View?, position: Int, model: ParamBean) {

            }
        })
        rv_eyeglass_param.adapter = eyeglassParamAdapter
    }

    /**
     * Row for shuxin3 items; getGood fills mirrorBracketList only for goods of type 7 or 8.
     */
    private fun mirrorBracketRv(){
        rv_mirror_bracket_param.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(mContext,androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL,false)
        bracketParamAdapter = ParamColorAdapter(mContext)
        bracketParamAdapter!!.setItemsPerRow(7)
        bracketParamAdapter!!.setOnItemClickListener(object : AFinalRecyclerViewAdapter.OnItemClickListener<ParamBean> {
            override fun onItemClick(v: View?, position: Int, model: ParamBean) {
                val location = IntArray(2)
                v!!.getLocationInWindow(location) //获取在当前窗口内的绝对坐标
                val left: Int = location[0]
                val top: Int = location[1]
                val leftCenter = location[0] + (v.right - v.left) / 2
                showPopupWindow(v,left,top,leftCenter.toFloat(),model.name)
            }

            override fun onItemLongClick(v: View?, position: Int, model: ParamBean) {

            }
        })
        rv_mirror_bracket_param.adapter = bracketParamAdapter
    }

    /**
     * Row for shuxin4 items; getGood fills fitPeopleList only for goods of type 7 or 8.
     */
    private fun fitPeopleRv(){
        rv_fit_people.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(mContext,androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL,false)
        peopleParamAdapter = ParamColorAdapter(mContext)
        peopleParamAdapter!!.setItemsPerRow(7)
        peopleParamAdapter!!.setOnItemClickListener(object : AFinalRecyclerViewAdapter.OnItemClickListener<ParamBean> {
            override fun onItemClick(v: View?, position: Int, model: ParamBean) {
                val location = IntArray(2)
                v!!.getLocationInWindow(location) //获取在当前窗口内的绝对坐标
                val left: Int = location[0]
                val top: Int = location[1]
                val leftCenter = location[0] + (v.right - v.left) / 2
                showPopupWindow(v,left,top,leftCenter.toFloat(),model.name)
            }

            override fun onItemLongClick(v: View?, position: Int, model: ParamBean) {

            }
        })
        rv_fit_people.adapter = peopleParamAdapter
    }

    private fun initDialog() {
        // The dialog is built once per loaded goods, with the QR payload
        // {"type":"group","id":goodQRCode}; loading another goods drops it. The image is 200dp
        // square.
        if (dialog == null) {
            val builder = AlertDialog.Builder(this)
            val inflate: View = View.inflate(this, R.layout.dialog_detail_qrcode, null)
            val img = inflate.findViewById<ImageView>(R.id.iv_qrcode)
            val iv_dismiss = inflate.findViewById<ImageView>(R.id.iv_dismiss)
            val json = JSONObject()
            try {
                json.put("type", "group")
                json.put("id", goodQRCode)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val bitmap = ZXingUtils.createQRImage(
                json.toString(),
                Constant.dp2px(mContext, 200f),
                Constant.dp2px(mContext, 200f)
            )
            GlideUtil.LoadCenterCropImage(this,bitmap,img)
            iv_dismiss.setOnClickListener { dialog!!.dismiss() }
            Log.e("kuan", "" + inflate.width + "-" + inflate.height)
            builder.setView(inflate)
            dialog = builder.create()
        }
        // Show, cancelable, transparent background and the 250dp width are applied on every open,
        // including when the existing dialog is reused.
        dialog!!.show()
        dialog!!.setCancelable(true)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.setLayout(
            Constant.dp2px(mContext, 250f),
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Reads the cached goods for the current key. Passing true to find asks LitePal for eager
     * loading, so associated data is loaded along with the row. Only the first match is used, and
     * with no match nothing is drawn until getGood answers.
     */
    private fun getDb(){
        var dbGood: List<GoodsBean?> = LitePal
            .where("catid=? and brandid=? and goodsid=?", "$mCid", "$mBid", "$mGoodId")
            .find(GoodsBean::class.java, true)
        if (dbGood.size > 0) {
            val bean = dbGood[0]
            tv_good_name.text = bean!!.goodsName
            tv_good_price.text = bean.marketPrice
            goodQRCode = bean.qrId
            wv_detail.loadDataWithBaseURL(null, bean.desc, "text/html", "utf-8", null)
            picList.addAll(bean.imgList)
            goodBean = bean
            // Each cached list is filtered by type: 1 in shuxing1BeanList, 2 in shuxing2BeanList,
            // 3 and 4 in the last two. These are the last values getGood passes when it builds the
            // ParamBeans.
            for (item in bean.shuxing1BeanList) {
                if (item.type==1){
                    colorParamsList.add(item)
                }
            }
            for (item in bean.shuxing2BeanList) {
                if (item.type==2){
                    otherParamsList.add(item)
                }
            }
            for (item in bean.shuxing3BeanList) {
                if (item.type==3){
                    mirrorBracketList.add(item)
                }
            }
            for (item in bean.shuxing4BeanList) {
                if (item.type==4){
                    fitPeopleList.add(item)
                }
            }
            initVp()
            rv_good_color.visibility = if (colorParamsList.size==0) View.GONE else View.VISIBLE
            colorParamAdapter!!.refreshList(colorParamsList)
            // Types 7 and 8 show three separate rows, with otherParamsList feeding the eyeglass
            // row, while any other type shows the single grid. Each row is then hidden if its list
            // is empty, overriding the VISIBLE set just above it.
            if (8==bean.type || 7==bean.type)
            {
                ll_eyeglass_param.visibility = View.VISIBLE
                ll_mirror_bracket_param.visibility = View.VISIBLE
                ll_fit_people.visibility = View.VISIBLE
                rv_good_params.visibility = View.GONE
                eyeglassParamAdapter!!.refreshList(otherParamsList)
                bracketParamAdapter!!.refreshList(mirrorBracketList)
                peopleParamAdapter!!.refreshList(fitPeopleList)
                ll_eyeglass_param.visibility = if (otherParamsList.size==0) View.GONE else View.VISIBLE
                ll_mirror_bracket_param.visibility = if (mirrorBracketList.size==0) View.GONE else View.VISIBLE
                ll_fit_people.visibility = if (fitPeopleList.size==0) View.GONE else View.VISIBLE
            }else{
                ll_eyeglass_param.visibility = View.GONE
                ll_mirror_bracket_param.visibility = View.GONE
                ll_fit_people.visibility = View.GONE
                rv_good_params.visibility = View.VISIBLE
                rv_good_params.visibility = if (otherParamsList.size==0) View.GONE else View.VISIBLE
                otherParamAdapter!!.refreshList(otherParamsList)
            }
            ll_detail_pic.visibility = View.VISIBLE
        }
    }

    /**
     * Posts token and goods_id to Goods/goodsinfo. On status 1 it rebuilds the whole screen from
     * the response and then writes it to the cache. Any other status shows error_description as a
     * toast, and a transport failure is only logged, leaving whatever getDb drew.
     */
    private fun getGood() {
        if (map == null) map = HashMap()
        map!!.clear()
        map!!["token"] = sh!!.getStringParam("token")
        map!!["goods_id"] = mGoodId
        BaseXUtils.post(this, "Goods/goodsinfo", map, object : BaseXUtils.GetDataCallback {
            override fun success(result: String) {
                val jsonObject = JSONObject(result)
                if (1 == jsonObject.getInt("status")) {
                    // The lists are cleared before parsing, so a reload after a colour tap
                    // replaces the previous goods' data rather than adding to it.
                    picList.clear()
                    colorParamsList.clear()
                    otherParamsList.clear()
                    fitPeopleList.clear()
                    mirrorBracketList.clear()
                    // The response must carry data.info and the arrays goods_gallery and shuxin1
                    // to shuxin4. getJSONArray throws when a key is absent, and all five arrays
                    // are read here even for types that never use shuxin3 or shuxin4.
                    val data = jsonObject.getJSONObject("data")
                    val info: JSONObject = data.getJSONObject("info")
                    val jsonArray: JSONArray = data.getJSONArray("goods_gallery")
                    val color_list: JSONArray = data.getJSONArray("shuxin1")
                    val other_list: JSONArray = data.getJSONArray("shuxin2")
                    val bracket_list: JSONArray = data.getJSONArray("shuxin3")
                    val people_list: JSONArray = data.getJSONArray("shuxin4")
                    tv_good_name.text = info.getString("goods_name")
                    tv_good_price.text = info.getString("shop_price")
                    goodQRCode = info.getString("qrcode_id")
                    dialog = null
                    wv_detail.loadDataWithBaseURL(
                        null,
                        info.getString("goods_desc"),
                        "text/html",
                        "utf-8",
                        null
                    )
                    for (i in 0 until jsonArray.length()) {
                        val galleryItem = jsonArray.getJSONObject(i)
                        picList.add(galleryItem.getString("img_url"))
                    }

                    // The cover image is the first gallery URL. The bean takes category and brand
                    // from the intent but goods_id from the response's info.
                    goodBean = GoodsBean(
                        mCid,
                        mBid,
                        info.getInt("goods_id"),
                        data.getInt("type"),
                        info.getString("qrcode_id"),
                        info.getString("goods_name"),
                        if (picList.size > 0) picList[0] else "",
                        info.getString("shop_price")
                    )
                    goodBean!!.desc = info.getString("goods_desc")
                    // initVp runs after picList is filled, so the pager and the indicator are
                    // sized from the new image count.
                    initVp()
                    for (i in 0 until color_list.length()) {
                        val param = color_list.getJSONObject(i)
                        // Colour items keep their server id and may have no name. The trailing 1
                        // is the value getDb filters this list by.
                        colorParamsList.add(
                            ParamBean(
                                param.getInt("id"),
                                if (param.has("name")) param.getString("name") else "",
                                param.getString("img"),
                                param.getString("value"),
                                1
                            )
                        )
                    }
                    rv_good_color.visibility = if (colorParamsList.size==0) View.GONE else View.VISIBLE
                    colorParamAdapter!!.refreshList(colorParamsList)
                    // Types 7 and 8 fill three lists, each item keeping its server id. Other types
                    // fill only otherParamsList, give every item id -1, and leave
                    // mirrorBracketList and fitPeopleList empty.
                    if (8==data.getInt("type") || 7==data.getInt("type"))
                    {
                        ll_eyeglass_param.visibility = View.VISIBLE
                        ll_mirror_bracket_param.visibility = View.VISIBLE
                        ll_fit_people.visibility = View.VISIBLE
                        rv_good_params.visibility = View.GONE
                        for (i in 0 until other_list.length()) {
                            val param = other_list.getJSONObject(i)
                            otherParamsList.add(
                                ParamBean(
                                    param.getInt("id"),
                                    param.getString("name"),
                                    param.getString("img"),
                                    param.getString("value"),
                                    2
                                )
                            )
                        }
                        for (i in 0 until bracket_list.length()) {
                            val param = bracket_list.getJSONObject(i)
                            mirrorBracketList.add(
                                ParamBean(
                                    param.getInt("id"),
                                    param.getString("name"),
                                    param.getString("img"),
                                    param.getString("value"),
                                    3
                                )
                            )
                        }
                        for (i in 0 until people_list.length()) {
                            val param = people_list.getJSONObject(i)
                            fitPeopleList.add(
                                ParamBean(
                                    param.getInt("id"),
                                    param.getString("name"),
                                    param.getString("img"),
                                    param.getString("value"),
                                    4
                                )
                            )
                        }
                        eyeglassParamAdapter!!.refreshList(otherParamsList)
                        bracketParamAdapter!!.refreshList(mirrorBracketList)
                        peopleParamAdapter!!.refreshList(fitPeopleList)
                        ll_eyeglass_param.visibility = if (otherParamsList.size==0) View.GONE else View.VISIBLE
                        ll_mirror_bracket_param.visibility = if (mirrorBracketList.size==0) View.GONE else View.VISIBLE
                        ll_fit_people.visibility = if (fitPeopleList.size==0) View.GONE else View.VISIBLE
                    }else{
                        ll_eyeglass_param.visibility = View.GONE
                        ll_mirror_bracket_param.visibility = View.GONE
                        ll_fit_people.visibility = View.GONE
                        rv_good_params.visibility = View.VISIBLE
                        for (i in 0 until other_list.length()) {
                            val param = other_list.getJSONObject(i)
                            otherParamsList.add(
                                ParamBean(
                                    -1,
                                    param.getString("name"),
                                    param.getString("img"),
                                    param.getString("value"),
                                    2
                                )
                            )
                        }
                        rv_good_params.visibility = if (otherParamsList.size==0) View.GONE else View.VISIBLE
                        otherParamAdapter!!.refreshList(otherParamsList)
                    }
                    ll_detail_pic.visibility = View.VISIBLE
                    // The bean takes the freshly filled lists before it is stored, so a later
                    // getDb for this key can rebuild every row.
                    goodBean!!.imgList = picList
                    goodBean!!.shuxing1BeanList = colorParamsList
                    goodBean!!.shuxing2BeanList = otherParamsList
                    goodBean!!.shuxing3BeanList = mirrorBracketList
                    goodBean!!.shuxing4BeanList = fitPeopleList
                    // An existence check without eager loading decides the write. updateAll
                    // rewrites every row that matches the key, and save inserts a new one. The key
                    // uses mGoodId, the id that was requested.
                    var dbGood: List<GoodsBean?> = LitePal
                        .where("catid=? and brandid=? and goodsid=?", "$mCid", "$mBid", "$mGoodId")
                        .find(GoodsBean::class.java)
                    if (dbGood.size > 0) {
                        goodBean!!.updateAll(
                            "catid=? and brandid=? and goodsid=?",
                            "$mCid",
                            "$mBid",
                            "$mGoodId"
                        )
                    } else {
                        goodBean!!.save()
                    }
                } else {
                    toast!!.showShortToast(this@GoodsDetailActivity,jsonObject.getString("error_description"))
                }
            }

            override fun failed(error: String) {
                Log.d("lalala", error)
            }
        }, true)
    }

    /**
     * Rebuilds the image pager and its indicator from picList. getDb calls it and then getGood
     * calls it again, each time setting a new adapter.
     */
    private fun initVp() {
        bottom_circle_layout.visibility = View.VISIBLE
        vp_good_img.adapter = object : PagerAdapter() {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough here.
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            override fun getCount(): Int {
                return picList.size
            }

            // One ImageView is created per URL when the pager asks for it, loaded through Glide
            // and attached to the container. destroyItem detaches it again.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(this@GoodsDetailActivity)
                GlideUtil.LoadNoCenterImage(this@GoodsDetailActivity,picList[position],imageView)
                container.addView(imageView)
                return imageView

            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

        }
        bottom_circle_layout.setBackgroundColor(Color.parseColor("#00FFFFFF"))
        bottom_circle_layout.setDefaultBg(R.drawable.bg_circle_unselected_gray)
        // The indicator is sized from picList.size, the same count getCount returns.
        bottom_circle_layout.initViews(picList.size, 15, 8)
        vp_good_img.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                if (bottom_circle_layout != null) {
                    //轮播图滑动时 改变底部指示图标
                    bottom_circle_layout.changePosition(position)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * Re-picks the orientation icon after a rotation, using the same rule as initView.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        iv_orientation.setImageResource(if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) R.mipmap.ic_ori_pg else R.mipmap.ic_ori_lg)
    }

    /**
     * 展示参数名字气泡
     */
    private fun showPopupWindow(v: View?, left: Int, top: Int, leftCenter: Float, paramName: String?) {
        // Each call creates a new PopupWindow and stores it in the field. Outside touch together
        // with a background drawable lets a tap outside dismiss it.
        val popupView: View = View.inflate(this, R.layout.dialog_hint_param, null)
        val tv_param_name = popupView.findViewById<View>(R.id.tv_param_name) as TextView
        tv_param_name.text = paramName
        popupWindow = PopupWindow(popupView, Constant.dp2px(mContext,120f), Constant.dp2px(mContext,51f))
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.isTouchable = true
        popupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Centres the bubble on leftCenter, moves it 3 more pixels left, and places its bottom at
        // the item's top. With leftCenter 130, a popup 240 by 102 pixels and top 500, it shows at
        // x 7 and y 398.
        popupWindow!!.showAtLocation(v, Gravity.NO_GRAVITY, (leftCenter - popupWindow!!.width / 2 - 3).toInt(), top - popupWindow!!.height)
    }

}
