/*
 * Settings screen that wires five rows to actions: changing the password in a dialog, logging out,
 * refreshing offline data, and opening the user agreement and privacy policy pages. setListener
 * attaches every handler. The password dialog calls stillShowDialog on confirm so it stays on
 * screen while editPsd waits for the server, and only dismissDialog plus dismiss close it. The
 * refresh path runs through getData, which downloads one nested JSON tree and rebuilds the LitePal
 * category, brand, goods, series and attribute tables from it. mActivity, sh and toast come from
 * the base fragment and are shared by all handlers.
 */
package com.norlenia.pricebook.ui.fragment

import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.norlenia.pricebook.R
import com.norlenia.pricebook.ShareHelper
import com.norlenia.pricebook.base.BaseVpLazyFragment
import com.norlenia.pricebook.bean.BrandsBean
import com.norlenia.pricebook.bean.CategoryBean
import com.norlenia.pricebook.bean.GoodsBean
import com.norlenia.pricebook.bean.ParamBean
import com.norlenia.pricebook.brand.SeriesListBean
import com.norlenia.pricebook.ui.activity.AgreementActivity
import com.norlenia.pricebook.ui.activity.LoginActivity
import com.norlenia.pricebook.utils.BaseXUtils
import com.norlenia.pricebook.utils.StyledDialogUtils
import java.lang.reflect.Field
import org.json.JSONArray
import org.json.JSONObject
import org.litepal.LitePal

/**
 * Both request and getData create sh when it is null. The logout handler and editPsd use sh
 * without that check.
 */
class SettingFragment : BaseVpLazyFragment() {

    /**
     * Request body reused by editPsd. It is created on the first call and cleared before each
     * later one, so no keys carry over between password attempts.
     */
    var map: HashMap<String, Any>? = null
    /**
     * The base fragment inflates the screen from the layout id returned here.
     */
    override fun setLayoutId(): Int {

        return R.layout.fragment_setting
    }

    override fun initView() {
        super.initView()
    }

    override fun initData() {
        super.initData()
    }

    /**
     * Each row is looked up on the fragment's root view, which must already exist when this runs
     * because view is read with !!.
     */
    override fun setListener() {
        super.setListener()
        // The password row builds a fresh dialog view on every tap, so earlier input is never
        // kept.
        view!!.findViewById<LinearLayout>(R.id.ll_edit_psd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                var dialogView: View = LayoutInflater.from(mActivity).inflate(R.layout.changepwd, null);
                // The layout fields new_name, new_cname and new_phone are read as the old
                // password, the new password and the confirmation, in that order, and passed to
                // editPsd in that order.
                var oldPassword = dialogView.findViewById<EditText>(R.id.new_name)
                var newPassword = dialogView.findViewById<EditText>(R.id.new_cname)
                var confirmPassword = dialogView.findViewById<EditText>(R.id.new_phone)
                // The platform AlertDialog is used here because its direct superclass is
                // android.app.Dialog, the class in which stillShowDialog and dismissDialog look
                // for the mShowing field.
                val passwordDialog: android.app.AlertDialog = android.app.AlertDialog.Builder(mActivity)
                    .setView(dialogView)
                    .setNegativeButton(
                        "取消",
                        object : DialogInterface.OnClickListener {

                            // Cancel first sets mShowing back to true. A failed confirm may have
                            // left it false, and the automatic close after a button click only
                            // takes effect while the flag is true.
                            override fun onClick(p0: DialogInterface?, p1: Int) {
                                dismissDialog(p0!!)
                            }
                        }
                    )
                    .setPositiveButton(
                        "确定", object : DialogInterface.OnClickListener {

                            // Setting mShowing to false before the request means the automatic
                            // close after this button click leaves the dialog on screen. A wrong
                            // or rejected password can then be corrected without retyping the
                            // other fields.
                            override fun onClick(dialog: DialogInterface?, p1: Int) {
                                stillShowDialog(dialog!!)
                                editPsd(
                                    oldPassword.text.toString(),
                                    newPassword.text.toString(),
                                    confirmPassword.text.toString(),
                                    dialog
                                )

                            }
                        }
                    ).create()
                passwordDialog.show()

            }
        })
        // Logout asks for confirmation first; cancel only closes the prompt.
        view!!.findViewById<LinearLayout>(R.id.ll_login_out).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val alert: AlertDialog = AlertDialog.Builder(mActivity)
                    .setTitle("提示").setMessage("是否退出登录")
                    .setNegativeButton(
                        "取消"
                    ) { p0, p1 -> p0!!.dismiss() }
                    .setPositiveButton(
                        "确定",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, p1: Int) {
                                // The token and the login flag are cleared before the tables are
                                // emptied and the login screen is opened.
                                sh.putStringParam("token", "")
                                sh.setLogin(false)
                                // Rows of every offline model except categories are removed here.
                                // getData deletes categories when it refreshes.
                                LitePal.deleteAll(BrandsBean::class.java)
                                LitePal.deleteAll(GoodsBean::class.java)
                                LitePal.deleteAll(SeriesListBean::class.java)
                                LitePal.deleteAll(ParamBean::class.java)
                                // These three tables are emptied by name. Each name pairs a model
                                // with a list field that getData fills: imgList on goods, and heng
                                // and shu on series.
                                LitePal.deleteAll("goodsbean_imglist")
                                LitePal.deleteAll("serieslistbean_heng")
                                LitePal.deleteAll("serieslistbean_shu")
                                // The login screen is started before this activity finishes, so
                                // the task is never left without a screen.
                                startActivity(Intent(mActivity, LoginActivity::class.java))
                                activity!!.finish()
                                dialog!!.dismiss()
                            }
                        }
                    )
                    .create()
                alert.show()
            }
        })
        // The refresh row asks for confirmation before getData replaces the offline tables.
        view!!.findViewById<LinearLayout>(R.id.ll_download).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val alert: AlertDialog = AlertDialog.Builder(mActivity)
                    .setTitle("提示").setMessage("是否更新离线内容")
                    .setNegativeButton(
                        "取消"
                    ) { p0, p1 -> p0!!.dismiss() }
                    .setPositiveButton(
                        "确定",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, p1: Int) {
                                // The confirmation is closed first, so the loading dialog opened
                                // by getData is the only one showing.
                                dialog!!.dismiss()
                                getData()
                            }
                        }
                    )
                    .create()
                alert.show()
            }
        })
        // Both agreement rows open the same activity. Only the title extra differs between them.
        view!!.findViewById<LinearLayout>(R.id.ll_user_agreement).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(Intent(mActivity, AgreementActivity::class.java).putExtra("title","用户协议"))
            }
        })
        view!!.findViewById<LinearLayout>(R.id.ll_privacy_policy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(Intent(mActivity, AgreementActivity::class.java).putExtra("title","隐私政策"))

            }
        })

    }

    /**
     * Sends the stored token to index/visit_log and only logs the response. It creates sh first
     * when it is null.
     */
    private fun request() {
        if (null == sh) {
            sh = ShareHelper(mActivity!!)
        }
        // This overload takes the token string directly, while editPsd passes a map and getData
        // passes an extra false flag.
        BaseXUtils.post(
            mActivity!!,
            "index/visit_log",
            sh!!.getStringParam("token"),
            object : BaseXUtils.GetDataCallback {
                override fun success(result: String) {
                    Log.d("SettingFragment", "success: " + result)
                }

                // A failure is ignored, and nothing is shown to the user.
                override fun failed(error: String) {

                }
            }
        )
    }

    /**
     * Downloads the category, brand, goods and series tree, then rewrites the category, brand,
     * goods, series and attribute tables from it.
     */
    fun getData() {
        // sh is created here when the base fragment has not set it, since the token is read from
        // it just below.
        if (null == sh) {
            sh = ShareHelper(mActivity!!)
        }
        // The loading dialog stays up until success calls dismissLoading (whatever the status) or
        // failed replaces it with loadingError.
        StyledDialogUtils.getInstance().loading(mActivity)
        // The token goes to offline/catBrandGoodsInfos. The reply holds data.cat_list, in which
        // each category nests its brands, and each brand nests goods_list and series.
        BaseXUtils.post(
            mActivity!!,
            "offline/catBrandGoodsInfos",
            sh!!.getStringParam("token"),
            false,
            object : BaseXUtils.GetDataCallback {
                override fun success(result: String) {
                    var jsonObject = JSONObject(result)
                    // optInt also turns a string "1" into 1, so status 1 and status "1" both take
                    // this branch.
                    if (1 == jsonObject.optInt("status")) {
                        // Existing category, brand, goods, series and attribute rows are deleted
                        // only after the server reports status 1. A failed or rejected download
                        // keeps the previous offline data.
                        var catDeleted: Int = LitePal.deleteAll(CategoryBean::class.java)
                        var brandsDeleted: Int = LitePal.deleteAll(BrandsBean::class.java)
                        var goodsDeleted: Int = LitePal.deleteAll(GoodsBean::class.java)
                        var seriesDeleted: Int = LitePal.deleteAll(SeriesListBean::class.java)
                        LitePal.deleteAll(ParamBean::class.java)
                        // Only the category and goods counts are logged. The brand and series
                        // counts are kept in locals but not printed.
                        Log.d(
                            "SettingFragment",
                            "success: " + "${catDeleted}---------------${goodsDeleted}"
                        )
                        val categorybeanList: ArrayList<CategoryBean> =
                            arrayListOf<CategoryBean>()
                        var jsonArray: JSONArray =
                            jsonObject.optJSONObject("data").optJSONArray("cat_list")
                        // An empty cat_list only shows a toast. The tables deleted above then stay
                        // empty, because the loop below saves nothing.
                        if (jsonArray.length() == 0) {
                            toast!!.showLongToast(mActivity!!, "暂无分类！")
                        }
                        // These lists are created once and reused. brandlist is cleared for each
                        // category, goodslist for each brand, and the four attribute lists and
                        // imglist for each goods. Each bean is saved while its list still holds
                        // only its own children, so a save must happen before the next clear.
                        var brandlist: ArrayList<BrandsBean> =
                            arrayListOf<BrandsBean>()
                        var goodslist: ArrayList<GoodsBean> =
                            arrayListOf<GoodsBean>()
                        var shuxing1list: ArrayList<ParamBean> =
                            arrayListOf<ParamBean>()
                        var shuxing2list: ArrayList<ParamBean> =
                            arrayListOf<ParamBean>()

                        var shuxing3list: ArrayList<ParamBean> =
                            arrayListOf<ParamBean>()
                        var shuxing4list: ArrayList<ParamBean> =
                            arrayListOf<ParamBean>()

                        var imglist: ArrayList<String> =
                            arrayListOf<String>()
                        if (null != jsonArray) {
                            var categorybeans: List<JSONObject> =
                                (0 until jsonArray.length()).map {
                                    jsonArray.optJSONObject(it)
                                }

                            // In this block it is the category object. Brand fields that need the
                            // category read it from here.
                            categorybeans.forEach {
                                var category_name: String =
                                    it.optString("cat_name")
                                var category_image: String =
                                    it.optString("thumb")
                                // shadow and bg_color are both read from the category's
                                // color_style object.
                                var shadow: String =
                                    it.optJSONObject("color_style")
                                        .optString("shadow")
                                var bg_color: String =
                                    it.optJSONObject("color_style")
                                        .optString("bg_color")
                                var cat_id: Int =
                                    it.optInt("cat_id")
                                var categoryBean: CategoryBean =
                                    CategoryBean(
                                        category_name,
                                        category_image,
                                        shadow,
                                        bg_color,
                                        cat_id,
                                        false
                                    )
                                categorybeanList.add(
                                    categoryBean
                                )
                                var brand_array: JSONArray? =
                                    it.optJSONArray("brand")
                                // Cleared per category, so categoryBean.brandsBeanList ends up
                                // holding only this category's brands when the category is saved.
                                brandlist.clear()
                                if (null != brand_array) {
                                    // The range runs from 0 to length - 1. A 3-entry array gives
                                    // 0..2, and an empty array gives 0..-1, which runs zero times.
                                    for (i: Int in 0..brand_array.length() - 1) {
                                        // Inside this loop jsonObject is the brand entry, not the
                                        // response object of the same name outside the loop.
                                        var jsonObject: JSONObject =
                                            brand_array.optJSONObject(i)
                                        // The brand's category id comes from the enclosing
                                        // category object, not from the brand entry.
                                        var brandsBean: BrandsBean =
                                            BrandsBean(
                                                it.optInt("cat_id"),
                                                jsonObject.optInt("brand_id"),
                                                jsonObject.optString(
                                                    "brand_name"
                                                ),
                                                jsonObject.optString(
                                                    "brand_logo"
                                                ),
                                                false,
                                                jsonObject.optInt("state")
                                            )
                                        brandlist.add(brandsBean)
                                        // Cleared per brand, so brandsBean.goodsBeanList holds
                                        // only this brand's goods when the brand is saved.
                                        goodslist.clear()

                                        var goods_list: JSONArray? =
                                            jsonObject.optJSONArray("goods_list")
                                        if (null != goods_list) {
                                            var goodsBeanArray: List<JSONObject> =
                                                (0 until goods_list.length()).map {
                                                    goods_list.optJSONObject(
                                                        it
                                                    )

                                                }
                                            // Inside this forEach it is the goods entry and hides
                                            // the category object, so category fields are out of
                                            // reach here.
                                            goodsBeanArray.forEach {
                                                // Each goods starts with empty attribute and picture
                                                // lists, so nothing leaks from the previous goods.
                                                shuxing1list.clear()
                                                shuxing2list.clear()
                                                shuxing3list.clear()
                                                shuxing4list.clear()
                                                imglist.clear()
                                                // The goods entry holds an info object, which in
                                                // turn holds another info object. Category id, brand
                                                // id, shop_price and goods_desc come from the inner
                                                // one. The attribute and gallery arrays hang off the
                                                // outer one.
                                                var info: JSONObject =
                                                    it.optJSONObject("info").optJSONObject("info")
                                                var shuxin1: JSONArray? =
                                                    it.optJSONObject("info")
                                                        .optJSONArray("shuxin1")
                                                var shuxin2: JSONArray? =
                                                    it.optJSONObject("info")
                                                        .optJSONArray("shuxin2")
                                                var shuxin3: JSONArray? =
                                                    it.optJSONObject("info")
                                                        .optJSONArray("shuxin3")
                                                var shuxin4: JSONArray? =
                                                    it.optJSONObject("info")
                                                        .optJSONArray("shuxin4")

                                                // Like the shuxin arrays, goods_gallery may be
                                                // missing: the goods then has no pictures.
                                                var goods_gallery: JSONArray? =
                                                    it.optJSONObject("info")
                                                        .optJSONArray("goods_gallery")
                                                // Goods id, type, qrcode_id, name, goods_img and
                                                // market_price are read from the goods entry itself,
                                                // not from info.
                                                var goodsbean: GoodsBean =
                                                    GoodsBean(
                                                        info.optInt("top_cat_id"),
                                                        info.optInt("brand_id"),
                                                        it.optInt("goods_id"),
                                                        it.optInt("type"),
                                                        it.optString("qrcode_id"),
                                                        it.optString("name"),
                                                        it.optString("goods_img"),
                                                        it.optString("market_price")
                                                    )
                                                goodsbean.shopPrice =
                                                    info.optString("shop_price")
                                                goodsbean.desc =
                                                    info.optString("goods_desc")
                                                // The four shuxin arrays become ParamBean rows,
                                                // whose last constructor argument is the group
                                                // number 1 to 4. In every group, each entry is saved
                                                // on its own and then added to the list that is
                                                // later attached to the goods.
                                                if (null != shuxin1) {

                                                    var shuxin1Array: List<JSONObject> =
                                                        (0 until shuxin1.length()).map {
                                                            shuxin1.optJSONObject(it)
                                                        }


                                                    // The loop variable reuses the name shuxin1, so
                                                    // inside the loop it refers to one entry, not the
                                                    // array.
                                                    for (shuxin1 in shuxin1Array) {

                                                        var shuxing1Bean: ParamBean =
                                                            ParamBean(
                                                                shuxin1.optInt("goods_id"),
                                                                shuxin1.optString("name"),
                                                                shuxin1.optString("img"),
                                                                shuxin1.optString("value"),
                                                                1
                                                            )
                                                        // The attribute row is written before the goods row
                                                        // that refers to it is saved.
                                                        shuxing1Bean.save()
                                                        shuxing1list.add(shuxing1Bean)

                                                    }


                                                }
                                                if (null != shuxin2) {

                                                    var shuxin2Array: List<JSONObject> =
                                                        (0 until shuxin2.length()).map {
                                                            shuxin2.optJSONObject(it)
                                                        }


                                                    for (shuxin2 in shuxin2Array) {

                                                        var shuxing2Bean: ParamBean =
                                                            ParamBean(
                                                                shuxin2.optInt("id"),
                                                                shuxin2.optString("name"),
                                                                shuxin2.optString("img"),
                                                                shuxin2.optString("value"),
                                                                2
                                                            )
                                                        shuxing2Bean.save()
                                                        shuxing2list.add(shuxing2Bean)

                                                    }


                                                }
                                                if (null != shuxin3) {

                                                    var shuxin3Array: List<JSONObject> =
                                                        (0 until shuxin3.length()).map {
                                                            shuxin3.optJSONObject(it)
                                                        }


                                                    for (shuxin3 in shuxin3Array) {

                                                        var shuxing3Bean: ParamBean =
                                                            ParamBean(
                                                                shuxin3.optInt("id"),
                                                                shuxin3.optString("name"),
                                                                shuxin3.optString("img"),
                                                                shuxin3.optString("value"),
                                                                3
                                                            )
                                                        shuxing3Bean.save()
                                                        shuxing3list.add(shuxing3Bean)

                                                    }


                                                }
                                                if (null != shuxin4) {

                                                    var shuxin4Array: List<JSONObject> =
                                                        (0 until shuxin4.length()).map {
                                                            shuxin4.optJSONObject(it)
                                                        }


                                                    for (shuxin4 in shuxin4Array) {

                                                        var shuxing4Bean: ParamBean =
                                                            ParamBean(
                                                                shuxin4.optInt("id"),
                                                                shuxin4.optString("name"),
                                                                shuxin4.optString("img"),
                                                                shuxin4.optString("value"),
                                                                4
                                                            )
                                                        shuxing4Bean.save()
                                                        shuxing4list.add(shuxing4Bean)

                                                    }


                                                }
                                                // One img_url string per gallery entry is collected
                                                // into imglist.
                                                if (null != goods_gallery) {
                                                    var imgArray: List<JSONObject> =
                                                        (0 until goods_gallery.length()).map {
                                                            goods_gallery.optJSONObject(
                                                                it
                                                            )
                                                        }
                                                    for (imgobject in imgArray) {
                                                        imglist.add(imgobject.optString("img_url"))
                                                    }
                                                }
                                                // The goods receives references to the shared lists,
                                                // not copies. After later clears the in-memory bean
                                                // no longer shows its own values, and only the saved
                                                // row keeps them.
                                                goodsbean.shuxing1BeanList =
                                                    shuxing1list
                                                goodsbean.shuxing2BeanList =
                                                    shuxing2list
                                                goodsbean.shuxing3BeanList =
                                                    shuxing3list
                                                goodsbean.shuxing4BeanList =
                                                    shuxing4list
                                                goodsbean.imgList =
                                                    imglist
                                                // Saved per goods before the next iteration clears
                                                // the shared lists, so the stored row gets this
                                                // goods' attributes and pictures.
                                                goodsbean.save()
                                                goodslist.add(
                                                    goodsbean
                                                )

                                            }
                                        }
                                        // A new series list is made for every brand, so unlike the
                                        // goods lists it is never shared between brands.
                                        var series: JSONArray? =
                                            jsonObject.optJSONArray("series")

                                        val seriesListBeanList: ArrayList<SeriesListBean> =
                                            arrayListOf<SeriesListBean>()
                                        if (null != series) {

                                            var seriesBeanList: List<JSONObject> =
                                                (0 until series.length()).map {
                                                    series.optJSONObject(it)
                                                }
                                            seriesBeanList?.forEach {

                                                // getString and getInt throw JSONException when a
                                                // key is missing, so every series entry must carry
                                                // series_name, img, id, brand_id and type.
                                                var seriesListBean: SeriesListBean =
                                                    SeriesListBean(
                                                        it.getString("series_name"),
                                                        it.getString("img"),
                                                        it.getInt("id"),
                                                        it.getInt("brand_id"),
                                                        false,
                                                        it.getInt("type")
                                                    )
                                                // Without series_img the series has no pictures.
                                                var seriesImgObject: JSONObject? =
                                                    it.optJSONObject("series_img")
                                                // The safe calls leave heng and shu null when
                                                // series_img is missing, and the image lists below
                                                // then stay empty.
                                                var sumHeng: JSONArray? =
                                                    seriesImgObject?.optJSONArray("heng")
                                                var sumShu: JSONArray? =
                                                    seriesImgObject?.optJSONArray("shu")
                                                var seriesheng: ArrayList<String> =
                                                    arrayListOf<String>()
                                                if (null != sumHeng) {
                                                    var sumHengImgModel: List<JSONObject> =
                                                        (0 until sumHeng.length()).map {
                                                            sumHeng.optJSONObject(it)
                                                        }

                                                    // One img string is taken per heng entry; the shu
                                                    // loop below does the same.
                                                    sumHengImgModel.forEach {
                                                        seriesheng.add(it.optString("img"))
                                                    }
                                                }
                                                var seriesshu: ArrayList<String> =
                                                    arrayListOf<String>()
                                                if (null != sumShu) {
                                                    var sumShuImgModel: List<JSONObject> =
                                                        (0 until sumShu.length()).map {
                                                            sumShu.optJSONObject(it)
                                                        }

                                                    sumShuImgModel.forEach {
                                                        seriesshu.add(it.optString("img"))
                                                    }
                                                }
                                                // The nested series object is stored as its JSON
                                                // text. Without it, seriesInfo is left unset.
                                                var seriesinfo: JSONObject? =
                                                    it.optJSONObject("series")
                                                if (null != seriesinfo) {

                                                    seriesListBean.seriesInfo =
                                                        seriesinfo.toString()
                                                }
                                                seriesListBean.heng = seriesheng
                                                seriesListBean.shu = seriesshu
                                                seriesListBeanList.add(
                                                    seriesListBean
                                                )
                                                // Each series is saved as soon as its lists are
                                                // filled, before the brand that refers to it.
                                                seriesListBean.save()

                                            }
                                        }
                                        // The brand is saved only after all of its goods and
                                        // series have been saved, so the rows it refers to already
                                        // exist.
                                        brandsBean.goodsBeanList = goodslist
                                        brandsBean.seriesBeanList = seriesListBeanList
                                        brandsBean.save()
                                    }
                                }
                                // The category is saved last, after every brand in brandlist has
                                // been written.
                                categoryBean.brandsBeanList = brandlist
                                categoryBean.save()

                            }
                        }
                    } else {
                        // A status other than 1 leaves every table untouched and shows the
                        // server's error_description.
                        toast!!.showShortToast(
                            mActivity!!, jsonObject.optString(
                                "error_description"
                            )
                        )
                    }
                    // Reached after both the status-1 rebuild and the error toast, so the loading
                    // dialog closes in both cases.
                    StyledDialogUtils.getInstance().dismissLoading()
                    Log.d(
                        "SettingFragment",
                        "success: " + result
                    )
                }

                // A transport failure turns the loading dialog into an error display and does not
                // touch the tables.
                override fun failed(error: String) {
                    StyledDialogUtils.getInstance().loadingError(mActivity, error)
                    Log.e("SettingFragment", "failed: " + error)
                }
            })
    }

    /**
     * Sets the private mShowing field of the dialog's superclass to false. While the Dialog base
     * class sees it as false, it treats the dialog as already closed, and the automatic close
     * after a button click does nothing. The dialog stays on screen until dismissDialog resets the
     * flag.
     */
    fun stillShowDialog(dialog: DialogInterface) {
        try {
            // Only the direct superclass is searched. This works for the platform AlertDialog
            // built in setListener, whose parent is Dialog.
            val field: Field = dialog.javaClass.superclass!!.getDeclaredField("mShowing")
            field.isAccessible = true
            // 将mShowing变量设为false，表示对话框已关闭
            field.set(dialog, false)
        } catch (e: Exception) {
            // If the field is not found or cannot be set, the error is only printed. The button
            // click then closes the dialog as usual.
            e.printStackTrace()
        }
    }

    /**
     * Sets mShowing back to true so that the next dismiss, whether explicit or automatic after a
     * button click, really closes the dialog.
     */
    fun dismissDialog(dialog: DialogInterface) {
        try {
            val field: Field = dialog.javaClass.superclass!!.getDeclaredField("mShowing")
            field.isAccessible = true
            // 将mShowing变量设为true，表示对话框已打开
            field.set(dialog, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts the old password, the new one and the confirmation to user/editpassword. A successful
     * change logs the user out and opens the login screen.
     */
    private fun editPsd(
        old: String,
        pass: String,
        passs: String,
        dialog: DialogInterface
    ) {
        // The map is created lazily and emptied on every call, so a previous attempt never leaves
        // keys behind.
        if (map == null) {
            map = HashMap<String, Any>()
        }

        map!!.clear()
        // The body keys are token, old, pass and passs, in that order. The token is read from sh,
        // which must already exist.
        map!!["token"] = sh!!.getStringParam("token")
        map!!["old"] = old
        map!!["pass"] = pass
        map!!["passs"] = passs
        // This overload takes the map as the body and ends with an extra true flag.
        BaseXUtils.post(
            mActivity!!,
            "user/editpassword",
            map!!,
            object : BaseXUtils.GetDataCallback {
                // On failure the dialog stays open with mShowing false. Cancel restores the flag
                // before closing it.
                override fun failed(error: String) {
                    toast!!.showShortToast(mActivity!!, error)

                }

                override fun success(result: String) {
                    var jsonObject: JSONObject = JSONObject(result)
                    // get returns the parsed value, and equals(1) holds only for an Integer 1. For
                    // {"status":1} it is true; for {"status":"1"} it is false and the else branch
                    // runs. get also throws when status is absent.
                    if (jsonObject.get("status").equals(1)) {
                        toast!!.showShortToast(
                            mActivity!!,
                            "修改成功！"
                        )
                        // The dialog flag is restored so that the dialog really closes, and the
                        // login flag cleared before leaving, since a successful change sends the
                        // user to the login screen.
                        dismissDialog(dialog)
                        // After dismissDialog the flag is true, so this dismiss really closes the
                        // dialog before the activity finishes.
                        dialog.dismiss()
                        sh!!.setLogin(false)
                        startActivity(Intent(mActivity, LoginActivity::class.java))
                        activity!!.finish()
                    } else {
                        // On rejection the dialog stays open with its fields intact, so the user
                        // can edit and confirm again.
                        toast!!.showShortToast(mActivity!!, jsonObject.optString("error_description"))
                    }
                }
            }, true
        )

    }
}
