/*
 * Shows the brands of one category at a time as a paged grid of twelve per page in four columns,
 * filtered by a style that is "all", "off" or another value. A horizontal category row sets cid,
 * and then showList fetches that category's brands, flags those already stored locally through
 * LitePal, and fills the shared list that initVp turns into pager pages. A brand's switch or
 * download button goes to changeBrandState or offline, and edit mode lets the user select several
 * brands for batch shelf changes through the same changeBrandState. Both requests end by
 * refreshing the pager, and switchCategory decides whether the pager reopens on the first page or
 * on mCurrentItem.
 */
package com.norlenia.pricebook.ui.fragment

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.norlenia.pricebook.R
import com.norlenia.pricebook.ShareHelper
import com.norlenia.pricebook.adapter.UserBrandAdapter
import com.norlenia.pricebook.adapter.UserCategoryAdapter
import com.norlenia.pricebook.base.AFinalRecyclerViewAdapter
import com.norlenia.pricebook.base.BaseVpLazyFragment
import com.norlenia.pricebook.bean.BrandsBean
import com.norlenia.pricebook.bean.CategoryBean
import com.norlenia.pricebook.bean.GoodsBean
import com.norlenia.pricebook.bean.ParamBean
import com.norlenia.pricebook.brand.SeriesListBean
import com.norlenia.pricebook.utils.BaseXUtils
import com.norlenia.pricebook.utils.GlideUtil
import com.norlenia.pricebook.utils.LogUtil
import com.norlenia.pricebook.utils.NetUtil
import com.norlenia.pricebook.utils.StyledDialogUtils
import com.norlenia.pricebook.widget.MyViewPager
import kotlinx.android.synthetic.main.fragment_brand_manage.*
import org.json.JSONObject
import org.litepal.LitePal

class BrandManageFragment : BaseVpLazyFragment() {
    override fun setLayoutId(): Int = R.layout.fragment_brand_manage

    override fun isLazyLoad(): Boolean = true
    /**
     * Edit-mode flag. initView and each initVp rebuild read it, so new page adapters get the
     * current mode; only the edit button changes it.
     */
    var isEdit: Boolean = false
    private var categoryAdapter: UserCategoryAdapter?=null
    /**
     * Page to reopen when initVp runs with switchCategory false. Every page change updates it, and
     * so does a single brand's shelf switch just before its request.
     */
    var mCurrentItem: Int = 0
    /**
     * Request parameters shared by offline, changeBrandState and showList. Each of them clears and
     * refills it before posting, so keys from an earlier request are not sent again.
     */
    var map: HashMap<String, Any>? = null
    /**
     * One RecyclerView per pager page, rebuilt from scratch on every initVp call.
     */
    private var viewPagerList = ArrayList<View>()
    private var categoryList = ArrayList<CategoryBean>()
    /**
     * Brands of the current category and style. Every page adapter is built over this same list,
     * and the select, putaway and save flags live on its items, so a change to an item shows after
     * the next initVp.
     */
    private var list = java.util.ArrayList<BrandsBean>()
    /**
     * Stays -1 until a category list loads. After that it is sent as cid or id with each brand
     * request and serves as the catid key for LitePal rows.
     */
    var cid:Int = -1
    /**
     * Does nothing when the style is unchanged. Otherwise it forces the pager back to its first
     * page and reloads for the new style.
     */
    fun setBrandStyle(style:String) {
        if(style!=mBrandStyle){
            switchCategory=true
            mBrandStyle = style
            // With no categories loaded, cid has no usable value yet, so the categories load first
            // and showCategoryList then picks the first one and calls showList itself.
            if(categoryList.size==0){
                showCategoryList()
            }else{
                // The last category with isSelect set wins. If none is set, cid keeps its current
                // value.
                for(i in 0 until categoryList.size){
                    if(categoryList[i].isSelect){
                        cid = categoryList[i].cat_id
                    }
                }
                showList()
            }
        }
    }

    /**
     * Sent to the server as style. The value "all" also changes how changeBrandState refreshes
     * after a shelf change and which empty-list message appears.
     */
    var mBrandStyle: String = "all"
    /**
     * True makes the next initVp move the page indicator to the first page. False makes it restore
     * mCurrentItem, which is how a search, a shelf change or a download keeps the user's page.
     */
    var switchCategory:Boolean=true
    override fun onResume() {
        super.onResume()
        // Refreshes mActivity, which every request, dialog and toast here takes as its context.
        mActivity = activity
    }
    override fun initView() {
        super.initView()
        // Draws the edit icon to match isEdit on creation; the edit button redraws it on each
        // toggle.
        GlideUtil.LoadNoCenterImage(context, if (isEdit) R.mipmap.ic_brand_edit_selected else R.mipmap.ic_brand_edit_unselected, iv_edit)
    }
    override fun initData() {
        super.initData()
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rv_category.layoutManager = linearLayoutManager
        categoryAdapter = UserCategoryAdapter(context)
        rv_category.adapter = categoryAdapter
        // A category tap switches cid to that category and reloads its brands from the first page.
        categoryAdapter!!.setOnItemClickListener(object : AFinalRecyclerViewAdapter.OnItemClickListener<CategoryBean> {
            override fun onItemClick(view: View?, position: Int, model: CategoryBean?) {

                cid = model!!.cat_id
                switchCategory=true
                showList()
            }

            override fun onItemLongClick(view: View?, position: Int, model: CategoryBean?) {
            }

        })
    }

    override fun loadData() {
        super.loadData()
        // The lazy first load starts from the categories. showList runs only once a first category
        // exists, because cid is still -1 before that.
        showCategoryList()
    }

    override fun setListener() {
        super.setListener()


        //搜索
        iv_search.setOnClickListener {
            // A search reloads the same category and style but keeps the current page.
            switchCategory=false
            showList()
        }
        //全选
        tv_all_brand.setOnClickListener {
            // The label is a separate view, so it toggles the box itself. Every brand's select
            // flag then follows the new state, and the pages are rebuilt so the adapters show it.
            cb_all_brand.isChecked = !cb_all_brand.isChecked
            for (i in 0 until list.size) {
                list[i].select = cb_all_brand.isChecked
            }
            initVp()
        }
        //编辑
        iv_edit.setOnClickListener {
            // Entering or leaving edit mode swaps the category row for the edit bar. It also
            // clears every selection and the select-all box, so a batch never carries over earlier
            // picks.
            isEdit = !isEdit
            GlideUtil.LoadNoCenterImage(context, if (isEdit) R.mipmap.ic_brand_edit_selected else R.mipmap.ic_brand_edit_unselected, iv_edit)
            rv_category.visibility = if (isEdit) View.GONE else View.VISIBLE
            ll_edit_brand.visibility = if (isEdit) View.VISIBLE else View.GONE
            cb_all_brand.isChecked = false
            for (i in 0 until list.size) {
                list[i].select = false
            }
            initVp()


        }
        //编辑页面全选
        cb_all_brand.setOnClickListener {
            // The CheckBox has already toggled itself when this listener runs, so its state is
            // copied as it is, unlike in the label's listener above.
            for (i in 0 until list.size) {
                list[i].select = cb_all_brand.isChecked
            }
            initVp()
        }
        //批量上架
        ll_put_way.setOnClickListener {

            // Joins the selected ids with commas, so selected brands 5 and 9 give "5,9". With
            // nothing selected, the empty string is still passed on.
            var strIds = ""
            for (i in 0 until list.size) {
                if (list[i].select) {
                    if (strIds == "") {
                        strIds += list[i].brandId
                    } else {
                        strIds += ",${list[i].brandId}"
                    }
                }
            }
            // State 0 puts the brands on the shelf. Index -1 tells changeBrandState to update
            // every selected item rather than one position.
            changeBrandState(strIds, 0, -1)
        }
        //批量下架
        ll_sold_out.setOnClickListener {

            var strIds = ""
            for (i in 0 until list.size) {
                if (list[i].select) {
                    if (strIds == "") {
                        strIds += list[i].brandId
                    } else {
                        strIds += ",${list[i].brandId}"
                    }
                }
            }
            // Same join as above; state 1 takes the brands off the shelf.
            changeBrandState(strIds, 1, -1)

        }
    }

    /**
     * Rebuilds every page from list and replaces the pager adapter. Each caller runs it after
     * changing list or its flags, because the adapters are created here with the edit mode and
     * list as they stand.
     */
    private fun initVp() {
        // The dot indicator appears only when there is more than one page, that is, more than 12
        // brands.
        if (list.size > 12) {
            bottom_circle_layout.visibility = View.VISIBLE
            circleNum(list.size, 12)
        } else {
            bottom_circle_layout.visibility = View.GONE
        }
        vp_brand.removeAllViews()
        viewPagerList.clear()
        LogUtil.e("BrandManageFragment->", "listsize=" + list.size)
        // One page per twelve brands, rounded up. For example, 25 brands give ceil(25/12) = 3
        // pages holding 12, 12 and 1 brands; an empty list gives no pages.
        for (i in 0 until Math.ceil(list.size * 1.0 / 12).toInt()) {
            val gridView = View.inflate(context, R.layout.item_rv, null) as RecyclerView
            gridView.layoutManager = GridLayoutManager(context, 4)
            // Each page adapter gets the whole list plus its page index and the page size 12, not
            // a sublist.
            val brandAdapter = UserBrandAdapter(list, context, i, 12)
            brandAdapter.setEdit(isEdit)
            brandAdapter.setOnCategoryClickListener(object : UserBrandAdapter.OnCategoryClickListener {
                override fun onCbBrandClick(position: Int, model: BrandsBean?) {

                }

                override fun onSwitchBrandClick(position: Int, model: BrandsBean, isChecked: Boolean) {
                    // Remembers the page so the rebuild that follows the request can return to it.
                    mCurrentItem = vp_brand.currentItem
                    // The brand's current putaway is sent as the new state. On success,
                    // changeBrandState stores putaway 1 for state 0 and 0 for state 1, so putaway
                    // 1 sends 1 and takes the brand off the shelf, and putaway 0 sends 0 and puts
                    // it on.
                    changeBrandState(list[position].brandId.toString(), list[position].putaway, position)

                }

                override fun onDownload(position: Int, brandsBean: BrandsBean?) {
                    // Downloads this brand's goods and series for the current category into the
                    // local database.
                    offline(list[position].brandId.toString(),position)
                }
            })
            gridView.adapter = brandAdapter
            viewPagerList.add(gridView)
        }
        vp_brand.adapter = MyViewPager(viewPagerList)
        // The listener of an earlier build goes, so one listener follows the pages.
        vp_brand.clearOnPageChangeListeners()
        vp_brand.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                mCurrentItem = position
                if (bottom_circle_layout != null) {
                    bottom_circle_layout.changePosition(position)
                }
            }



            override fun onPageScrollStateChanged(state: Int) {}
        })
       // A new pager adapter starts on its first page, so only the indicator needs resetting. When
       // the page is kept, both the pager and the indicator move to mCurrentItem.
       if(switchCategory){
           if (bottom_circle_layout.visibility == View.VISIBLE) {
               bottom_circle_layout.changePosition(0)
           }
       }else{
           vp_brand.currentItem = mCurrentItem
           if (bottom_circle_layout != null) {
               bottom_circle_layout.changePosition(mCurrentItem)
           }
       }
    }
    /**
     * Fetches one brand of category cid in full and replaces its local copy: old brand and goods
     * rows are deleted, then new goods, their parameters, the series and the brand are saved, and
     * finally the list is reloaded.
     */
    private fun offline(bid: String, index: Int) {
        if (map == null) {
            map = HashMap()
        }
        // The loading dialog closes at the end of the success path; on failure, failed replaces it
        // with an error.
        StyledDialogUtils.getInstance().loading(mActivity)
        map!!.clear()
        map!!["token"] = sh!!.getStringParam("token")
        map!!["bid"] = bid
        map!!["cid"] = cid
        BaseXUtils.post(mActivity, "offline/catBrandGoodsInfosSingle", map, object : BaseXUtils.GetDataCallback {
            override fun success(result: String) {
                Log.d(TAG, "success: $result")
                var jsonObject = JSONObject(result)
                val data = jsonObject.optJSONObject("data")
                val brandinfo = data.optJSONObject("brand_info")
                // Both deletes key on cid and the brand_id from the response rather than on bid,
                // so the rows replaced are the ones for the brand the server returned.
                LitePal.deleteAll(BrandsBean::class.java, "catid=? and brandid=?", cid.toString(), brandinfo.optInt("brand_id").toString())
                LitePal.deleteAll(GoodsBean::class.java, "catid=? and brandid=?", cid.toString(), brandinfo.optInt("brand_id").toString())
                val goodslist = arrayListOf<GoodsBean>()
                val shuxing1list = arrayListOf<ParamBean>()
                val shuxing2list = arrayListOf<ParamBean>()
                val shuxing3list = arrayListOf<ParamBean>()
                val shuxing4list = arrayListOf<ParamBean>()
                val imglist = arrayListOf<String>()
                // Brand row built from brand_info with catid cid and a final constructor argument
                // fixed at 1. Its goods and series lists are attached just before it is saved.
                val brandsBean = BrandsBean(cid, brandinfo.optInt("brand_id"),
                        brandinfo.optString("brand_name"), brandinfo.optString("brand_logo"), false, 1)
                val goods = data.optJSONArray("goods")
                if (goods != null) {
                    (0 until goods.length()).map { goods.optJSONObject(it) }.forEach { item ->
                        shuxing1list.clear()
                        shuxing2list.clear()
                        shuxing3list.clear()
                        shuxing4list.clear()
                        imglist.clear()
                        // Missing goods fields fall back to 0 or an empty string through optInt
                        // and optString, and a missing goods_gallery to no pictures. info must be
                        // present, or the callback throws.
                        val info = item.optJSONObject("info").optJSONObject("info")
                        val shuxin1 = item.optJSONObject("info").optJSONArray("shuxin1")
                        val shuxin2 = item.optJSONObject("info").optJSONArray("shuxin2")
                        val shuxin3 = item.optJSONObject("info").optJSONArray("shuxin3")
                        val shuxin4 = item.optJSONObject("info").optJSONArray("shuxin4")
                        val goods_gallery = item.optJSONObject("info").optJSONArray("goods_gallery")
                        // Category and brand ids come from the inner info object, while goods id,
                        // type, QR code, name, image and market price come from the item itself.
                        val goodsBean = GoodsBean(
                                info.optInt("top_cat_id"),
                                info.optInt("brand_id"),
                                item.optInt("goods_id"),
                                item.optInt("type"),
                                item.optString("qrcode_id"),
                                item.optString("name"),
                                item.optString("goods_img"),
                                item.optString("market_price"))
                        goodsBean.shopPrice = info.optString("shop_price")
                        goodsBean.desc = info.optString("goods_desc")
                        // Each parameter row is saved as soon as it is built. The final argument 1
                        // to 4 records which of the shuxin1 to shuxin4 arrays it came from.
                        if (shuxin1 != null) {
                            (0 until shuxin1.length()).map { shuxin1.optJSONObject(it) }.forEach {
                                val shuxing1Bean = ParamBean(it.optInt("goods_id"),
                                        it.optString("name"),
                                        it.optString("img"),
                                        it.optString("value"),
                                        1)
                                shuxing1Bean.save()
                                shuxing1list.add(
                                        shuxing1Bean
                                )
                            }
                        }
                        if (shuxin2 != null) {
                            (0 until shuxin2.length()).map { shuxin2.optJSONObject(it) }.forEach {
                                val shuxing2Bean = ParamBean(it.optInt("id"),
                                        it.optString("name"),
                                        it.optString("img"),
                                        it.optString("value"),
                                        2)
                                shuxing2Bean.save()
                                shuxing2list.add(
                                        shuxing2Bean
                                )
                            }
                        }
                        if (shuxin3 != null) {
                            (0 until shuxin3.length()).map { shuxin3.optJSONObject(it) }.forEach {
                                val shuxing3Bean = ParamBean(it.optInt("id"),
                                        it.optString("name"),
                                        it.optString("img"),
                                        it.optString("value"),
                                        3)
                                shuxing3Bean.save()
                                shuxing3list.add(
                                        shuxing3Bean
                                )
                            }
                        }
                        if (shuxin4 != null) {
                            (0 until shuxin4.length()).map { shuxin4.optJSONObject(it) }.forEach {
                                val shuxing4Bean = ParamBean(it.optInt("id"),
                                        it.optString("name"),
                                        it.optString("img"),
                                        it.optString("value"),
                                        4)
                                shuxing4Bean.save()
                                shuxing4list.add(
                                        shuxing4Bean
                                )
                            }
                        }
                        // Only each gallery entry's img_url string is kept.
                        if (goods_gallery != null) {
                            (0 until goods_gallery.length()).map { goods_gallery.optJSONObject(it) }.forEach {
                                imglist.add(
                                        it.optString("img_url")
                                )
                            }
                        }
                        goodsBean.shuxing1BeanList = shuxing1list
                        goodsBean.shuxing2BeanList = shuxing2list
                        goodsBean.shuxing3BeanList = shuxing3list
                        goodsBean.shuxing4BeanList = shuxing4list
                        goodsBean.imgList = imglist
                        // Saved after all its parameter rows, with the four lists and image list
                        // attached.
                        goodsBean.save()
                        goodslist.add(goodsBean)
                    }
                }
                // A missing series array leaves the brand with an empty series list.
                val series = data.optJSONArray("series")
                val seriesList = arrayListOf<SeriesListBean>()
                if (series != null) {
                    (0 until series.length()).map { series.optJSONObject(it) }.forEach {
                        // Series fields are read with getString and getInt, so a series missing
                        // any of these keys throws JSONException. Without series_img it has no
                        // pictures.
                        val seriesListBean = SeriesListBean(it.getString("series_name"),
                                it.getString("img"), it.getInt("id"),
                                it.getInt("brand_id"), false,
                                it.getInt("type"))
                        // The safe calls make heng and shu null when series_img is absent, so both
                        // image lists stay empty.
                        val series_img = it.optJSONObject("series_img")
                        val heng = series_img?.optJSONArray("heng")
                        val shu = series_img?.optJSONArray("shu")
                        val hengList = arrayListOf<String>()
                        if (heng != null) {
                            (0 until heng.length()).map { heng.optJSONObject(it) }.forEach { item ->
                                hengList.add(item.optString("img"))
                            }
                        }
                        val shuList = arrayListOf<String>()
                        if (shu != null) {
                            (0 until shu.length()).map { shu.optJSONObject(it) }.forEach { item ->
                                shuList.add(item.optString("img"))
                            }
                        }
                        // The nested series object is stored as its raw JSON text, and only when
                        // present.
                        val seriesinfo = it.optJSONObject("series")
                        if (seriesinfo != null) {
                            seriesListBean.seriesInfo = seriesinfo.toString()
                        }
                        seriesListBean.heng = hengList
                        seriesListBean.shu = shuList
                        seriesList.add(seriesListBean)
                        seriesListBean.save()
                    }
                }
                brandsBean.goodsBeanList = goodslist
                brandsBean.seriesBeanList = seriesList
                // The brand is saved last, once its goods and series lists are set.
                brandsBean.save()
                StyledDialogUtils.getInstance().dismissLoading()
                // Reloading the list marks this brand as saved, because showList checks the local
                // database for each brand; the user's page stays.
                switchCategory=false
                showList()
            }

            override fun failed(error: String) {
                // On failure the local rows are left as they were before the request, since
                // deleting only starts in success.
                StyledDialogUtils.getInstance().loadingError(mActivity, error)
            }
        }, false)
    }
    //上架下架
    private fun changeBrandState(bid: String, state: Int, index: Int) {
        // Sends a shelf change for one id or a comma-joined batch of ids, then mirrors it into
        // list. index -1 means a batch over the selected items; any other value is a position in
        // list.
        if (map == null) {
            map = HashMap()
        }
        map!!.clear()
        map!!["token"] = sh!!.getStringParam("token")
        map!!["bid"] = bid
        map!!["cid"]=cid
        // State 0 is put on the shelf and 1 is take off, as the success toasts and the putaway
        // update below show.
        map!!["state"] = state
        BaseXUtils.post(mActivity, "Cart/open_brand", map, object : BaseXUtils.GetDataCallback {
            override fun success(result: String) {
                //更新本地数据
                val json = JSONObject(result)
                val status = json.getInt("status")
                if (1 == status) {
                    // A batch updates every item whose select flag is set, so the selection must
                    // still match the ids that were sent.
                    if(index==-1){
                        for(i in 0 until list.size){
                            if( list[i].select){
                                // putaway becomes the opposite of state: state 0 gives 1 and state
                                // 1 gives 0.
                                list[i].putaway=if (state == 0) 1 else 0
                            }  }
                    }else{
                        list[index].putaway=if (state == 0) 1 else 0
                    }
                    toast!!.showShortToast(mActivity, if (state == 0) "上架成功！" else "下架成功！")
                    // Taking a brand off the shelf also drops its downloaded copy and its goods
                    // for this category from the local database, for each id of a batch's list.
                    if(state == 1 ){
                        for (one in bid.split(",")) {
                            LitePal.deleteAll(BrandsBean::class.java,"catid=? and brandid=?",cid.toString(),one)
                            LitePal.deleteAll(GoodsBean::class.java,"catid=? and brandid=?",cid.toString(),one)
                        }
                    }
                    switchCategory=false
                    // Under a filtered style the changed brand no longer matches the filter. With
                    // the edit bar hidden, the single item is dropped from list locally; in edit
                    // mode, the whole list is fetched again.
                    if(!"all".equals(mBrandStyle)){
                        if(ll_edit_brand.visibility==View.GONE){
                            // Only the single-switch path passes a real position, so this removal
                            // relies on index not being -1 here.
                            list.removeAt(index)
                            initVp()
                        }else{
                            showList()
                        }
                    }else{
                        // Under "all" every brand stays listed, so a rebuild is enough to show the
                        // new putaway values.
                        initVp()
                    }
                } else {
                    // A rejected change leaves putaway unchanged, and the rebuild redraws each
                    // switch from the stored values.
                    initVp()
                    val msg = json.getString("error_description")
                    toast!!.showShortToast(mActivity, msg)
                }
            }

            override fun failed(error: String) {
                Log.d("lalala", error)
                // The same rebuild on a network failure redraws the switches from the unchanged
                // list.
                initVp()
            }
        }, true)
    }

    //获取分类品牌
    private fun getList() {
        NetUtil.getNetWorkStart(mActivity)
        if (sh == null) {
            sh = ShareHelper(mActivity)
        }
        BaseXUtils.post(mActivity!!, "Login/catBrand", sh!!.getStringParam("token"),
                object : BaseXUtils.GetDataCallback {
                    override fun success(result: String) {
                        val json = JSONObject(result)
                        val status = json.getInt("status")
                        if (1 == status) {
                            categoryList.clear()
                            val data = json.getJSONArray("data")
                            if (data.length() == 0) {
                                toast.showLongToast(mActivity, "暂无分类！")
                            }
                            val brandsList = ArrayList<BrandsBean>()
                            (0 until data.length()).map {
                                data.getJSONObject(it)
                            }.forEach {
                                categoryList.add(CategoryBean(it.getString("cat_name"), it.getString("thumb"), it.getJSONObject("color_style").getString("shadow"), it.getJSONObject("color_style").getString("bg_color"), it.getInt("cat_id"), false))
                                val brands = it.getJSONArray("brand")
                                for (i in 0 until brands.length()) {
                                    val brand = brands.getJSONObject(i)
                                    brandsList.add(BrandsBean(it.getInt("cat_id"), brand.getInt("brand_id"), brand.getString("brand_name"),
                                            brand.getString("brand_logo"), false, brand.getInt("state")))
                                }

                            }
                            initCategory()

                        } else {
                            val msg = json.getString("error_description")
                            toast!!.showShortToast(mActivity, msg)
                        }
                    }

                    override fun failed(error: String) {
                    }
                })


    }

    private fun initCategory() {
        showList()
    }
    /*获取上架品牌分类*/
    private fun showCategoryList() {
        // Fetches the category list, selects and stores the first category as cid, and loads its
        // brands from the first page. showCategoryList assigns sh here if it is still null;
        // offline, changeBrandState and showList use sh with !! and never assign it.
        if (sh == null) {
            sh = ShareHelper(mActivity)
        }
        BaseXUtils.post(mActivity!!, "Index/catlist", sh!!.getStringParam("token"),
                object : BaseXUtils.GetDataCallback {
                    override fun success(result: String) {
                        val json = JSONObject(result)
                        val status = json.getInt("status")
                        if (1 == status) {
                            categoryList.clear()
                            val data = json.getJSONArray("data")
                            if (data.length() == 0) {
                                toast.showLongToast(mActivity, "暂无分类！")
                            }

                            (0 until data.length()).map { data.getJSONObject(it) }.forEach {
                                // Each category needs cat_name, thumb, color_style.shadow,
                                // color_style.bg_color and cat_id, or getString, getJSONObject or
                                // getInt throws inside the callback.
                                categoryList.add(CategoryBean(it.getString("cat_name"), it.getString("thumb"), it.getJSONObject("color_style").getString("shadow"), it.getJSONObject("color_style").getString("bg_color"), it.getInt("cat_id"), false))

                            }
                            // The first category is marked selected both for the adapter's display
                            // and for setBrandStyle's search for the selected one.
                            if (categoryList.size > 0) {
                                categoryList[0].isSelect = true
                            }
                            categoryAdapter!!.refreshList(categoryList)
                            // An empty category list stops here after its toast, so cid and the
                            // brand pages keep their earlier state.
                            if (categoryList.size > 0) {
                                cid = categoryList[0].cat_id
                                switchCategory=true
                                showList()
                            }
                        } else {
                            val msg = json.getString("error_description")
                            toast!!.showShortToast(mActivity, msg)
                        }
                    }

                    override fun failed(error: String) {
                        Log.d("lalala", error)
                    }
                })
    }
     private fun getBrandList(){
         list.clear()
        val brands=ArrayList<BrandsBean>()
         if("all".equals(mBrandStyle)){
            brands.addAll(
                    LitePal.where("catid=? ",cid.toString())
                    .find(BrandsBean::class.java)
            )

         }else{
           brands.addAll(
                    LitePal.where("catid=? and putaway=?",cid.toString(),if("off".equals(mBrandStyle))"0" else "1")
                    .find(BrandsBean::class.java)
                ) }
         if(brands.size==0&&list.size==0){
             toast.showLongToast(mActivity, if(mBrandStyle == "all") "该分类下暂无品牌！" else "该分类下暂无可操作品牌！")}
         else{
             list.addAll(
                    brands
            ) }
         initVp()
    }

    //获取品牌列表
    private fun showList() {
        // Loads the brand list for cid and mBrandStyle from the server into list, then rebuilds
        // the pager. Callers set switchCategory beforehand to choose which page the rebuild shows.
        if (map == null) {
            map = HashMap()
        }
        map!!.clear()
        map!!["token"] = sh!!.getStringParam("token")
        map!!["id"] = cid
        map!!["style"]=mBrandStyle
        map!!["nopage"] = 1
        BaseXUtils.post(mActivity, "goods/allBrandList", map, object : BaseXUtils.GetDataCallback {
            override fun success(result: String) {
                val json = JSONObject(result)
                val status = json.getInt("status")
                if (1 == status) {
                    // list is cleared just above, so the size check is always true and the toast
                    // depends only on an empty data array.
                    list.clear()
                    val data = json.getJSONArray("data")
                    if (data.length() == 0&&list.size==0) {
                        toast.showLongToast(mActivity, if(mBrandStyle == "all") "该分类下暂无品牌！" else "该分类下暂无可操作品牌！")
                    }else{

                    (0 until data.length()).map { data.getJSONObject(it) }.forEach {
                      // A brand id falls back to 0 through optInt, but a missing brand_name,
                      // brand_logo or state throws from getString or getInt.
                      val element =  BrandsBean(cid, it.optInt("brand_id"),
                                it.getString("brand_name"),
                                it.getString("brand_logo"),
                                false, it.getInt("state"))
                        // A brand counts as downloaded when a local row exists for this category
                        // and brand id, which is the row offline writes.
                        val find = LitePal.where("catid=? and brandid=?", cid.toString(), element.brandId.toString()).find(BrandsBean::class.java)
                        if (find.size > 0) {
                            element.save = true
                        }
                        list.add(element)
                    } }
                    initVp()
                } else {
                    // On a rejected request the pager is emptied before the error toast.
                    list.clear()
                    initVp()
                    val msg = json.getString("error_description")
                    toast!!.showShortToast(mActivity, msg)
                }
            }

            override fun failed(error: String) {
                // A network failure also leaves an empty pager rather than the previous brands.
                list.clear()
                initVp()
                Log.d("lalala", error)

            }
        }, true)
    }

    private fun circleNum(itemCount: Int, pageSize: Int) {
        // Page count by rounded-up division: 25 items with a page size of 12 give 2 + 1 = 3 dots,
        // and 24 items give exactly 2.
        bottom_circle_layout.initViews(if (itemCount % pageSize == 0) itemCount / pageSize else itemCount / pageSize + 1, 10, 8)
    }
    /**
     * Log tag for the offline response.
     */
    private val TAG = "BrandManageFragment"
}
