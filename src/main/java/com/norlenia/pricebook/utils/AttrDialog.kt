/*
 * Shows a product's specification picker in an AlertDialog, loads the product's attributes from
 * the server and posts the chosen combination to the cart. showParamPopupWindow builds the dialog
 * and its two lists. getAttr then fills either commonAttrList for ordinary goods or
 * eyeglassAttrList for lens goods, and shows the matching list. Lens rows open child popups
 * through showChildAttrPop, and picking a 球镜 value makes getColumnMirror load that side's options
 * into row 1. The confirm button turns the current selections into a JSON body for addToCart,
 * which on success notifies listener and closes commonParamDialog; the map field is shared by both
 * attribute requests and cleared before each one.
 */
package com.norlenia.pricebook.utils

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norlenia.pricebook.Constant
import com.norlenia.pricebook.CustomToast
import com.norlenia.pricebook.R
import com.norlenia.pricebook.ShareHelper
import com.norlenia.pricebook.adapter.ChildParamAdapter
import com.norlenia.pricebook.adapter.CommonParamAdapter
import com.norlenia.pricebook.adapter.EyeglassAdapter
import com.norlenia.pricebook.bean.AttrListBean
import com.norlenia.pricebook.bean.AttrTitleBean
import com.norlenia.pricebook.bean.EyeglassAttrBean
import com.norlenia.pricebook.bean.GoodsBean
import com.norlenia.pricebook.widget.AddSubView
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagFlowLayout
import org.json.JSONArray
import org.json.JSONObject

/**
 * mActivity is asserted non-null by nearly every method, so it must be set before
 * showParamPopupWindow is called; token is sent with every request this class makes.
 */
class AttrDialog(var mActivity: Activity?, var token: String, var sh: ShareHelper) {
    /**
     * Lens rows in the fixed order getAttr builds: index 0 named 球镜, 1 named 柱镜, 2 named 轴位, then
     * one row per extra spec. The confirm handler reads indices 0 to 2 directly and joins ids from
     * index 3 on, so the order must not change.
     */
    private var eyeglassAttrList = ArrayList<EyeglassAttrBean>()
    /**
     * One entry per ordinary attribute; each value's select flag records the user's choice, and
     * the row click handler keeps at most one selected per attribute.
     */
    private var commonAttrList = ArrayList<AttrTitleBean>()
    var commonParamAdapter: CommonParamAdapter? = null
    var eyeglassAdapter: EyeglassAdapter? = null
    var commonParamDialog: AlertDialog? = null
    /**
     * True for ordinary goods and false for lens goods, set from goods_type by a successful
     * getAttr reply; the confirm handler uses it to choose which list to turn into the request.
     * Until such a reply arrives it keeps its previous value, which is true on a new instance.
     */
    var goodsType = true
    /**
     * Request parameters reused by getAttr and getColumnMirror, created on first use and cleared
     * before each fill.
     */
    private var map: HashMap<String, Any>? = null
    /**
     * getColumnMirror sends this field as the id, not the goods id passed to showParamPopupWindow;
     * getAttr's failure path resets it to -1.
     */
    var goodsId = -1
    /**
     * Scratch flag string for the confirm handler: it gets "1" when the right side is included and
     * "2" when the left is, and is cleared before and after each use.
     */
    var toCartNum = ""
    /**
     * Eye-side spec ids filled by getAttr, index 0 for the right side and 1 for the left; on
     * confirm each is appended last to that side's spec string.
     */
    var eyeValue = IntArray(2)
    var toast = CustomToast()
    /**
     * Must be set through setOnClickListener before an add-to-cart succeeds, because addToCart
     * asserts it non-null.
     */
    var listener:OnClickListener?=null
    interface OnClickListener{
        /**
         * Receives the quantity from the AddSubView that was sent in the successful cart request.
         */
        fun onAddCartClick(num:Int)
    }

    fun setOnClickListener(listener: OnClickListener){
        this.listener =listener
    }
    /**
     * 规格参数弹窗
     */
    fun showParamPopupWindow(data: GoodsBean?): AlertDialog {
        // Builds the dialog, wires both adapters and both buttons, starts the attribute request
        // and shows the dialog; the request result decides which of the two lists becomes visible.
        // The dialog is also kept in commonParamDialog, which addToCart and the close button
        // dismiss.
        val builder = AlertDialog.Builder(mActivity!!)
        val view: View = View.inflate(mActivity, R.layout.dialog_common_param, null)
        val ivPic = view.findViewById<ImageView>(R.id.iv_pic)
        val viewCover = view.findViewById<View>(R.id.view_cover)
        val ivDismiss = view.findViewById<ImageView>(R.id.iv_dismiss)
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        val tvPrice = view.findViewById<TextView>(R.id.tv_price)
        val btnSure = view.findViewById<Button>(R.id.btn_sure)
        val rvCommonAttr = view.findViewById<RecyclerView>(R.id.rv_common_attr)
        val rvSpecAttr = view.findViewById<RecyclerView>(R.id.rv_spec_attr)
        val llSpecAttr = view.findViewById<LinearLayout>(R.id.ll_spec_attr)
        val llContent = view.findViewById<LinearLayout>(R.id.ll_content)
        val asvGood = view.findViewById<AddSubView>(R.id.asv_good)
        asvGood.setmActivity(mActivity!!)
        // Quantity changes need no handling here; the confirm handler reads asvGood.getNum() when
        // it builds the request.
        asvGood.setOnAddSubClickListener(object : AddSubView.OnAddSubClickListener {
            override fun subtract(num: Int) {

            }

            override fun etChange(num: Int) {

            }

            override fun add(num: Int) {

            }

        })
        // data is asserted non-null; its image, name and price fill the header, and getAttr
        // replaces them only when both name and price are empty.
        GlideUtil.LoadNoCenterImage(mActivity,data!!.goodsImg, ivPic)
        tvName.text = data.goodsName
        tvPrice.text = data.marketPrice
        //普通规格
        rvCommonAttr.setLayoutManager(LinearLayoutManager(mActivity))
        commonParamAdapter = CommonParamAdapter(mActivity)
        commonParamAdapter!!.setOnItemClickListener(object :
            CommonParamAdapter.OnItemClickListener {
            override fun onItemClick(
                firstPosition: Int,
                secondPosition: Int,
                valueId: Int
            ) {
                // Makes the tapped value the only selected one in its attribute row. Tapping the
                // third value of row 0 sets select true at index 2 and false on the rest, then
                // redraws only that row.
                val size: Int = commonAttrList.get(firstPosition).values.size
                for (i in 0 until size) {
                    if (i == secondPosition) {
                        commonAttrList.get(firstPosition).values.get(i).select = true
                    } else {
                        commonAttrList.get(firstPosition).values.get(i).select = false
                    }
                }
                Log.d("打印list=", commonAttrList.get(firstPosition).values.toString())
                commonParamAdapter!!.notifyItemChanged(firstPosition)
            }

        })
        rvCommonAttr.setAdapter(commonParamAdapter)
        //眼镜规格
        rvSpecAttr.setLayoutManager(LinearLayoutManager(mActivity))
        eyeglassAdapter = EyeglassAdapter(mActivity)
        eyeglassAdapter!!.setOnItemClickListener(object : EyeglassAdapter.OnItemClickListener {
            override fun onItemClick(
                position: Int,
                list: ArrayList<AttrListBean>?,
                type: Boolean
            ) {
                Log.e("宽=", "" + view.width + "--" + view.measuredWidth+"——"+view.height + "--" + view.measuredHeight)
                if (list == null) {
                    // Only the cylinder row arrives without a list. Its options are fetched after
                    // a sphere value is picked on the same side, so that side's sphere must be
                    // filled first; until they arrive the popup opens empty.
                    if (position == 1) {//柱镜
                        if (type) {
                            if (eyeglassAttrList.get(0).rightValue == "") {
                                toast.showShortToast(mActivity!!,"请先选择球镜")
                            } else {
                                showChildAttrPop(view, llContent, position, ArrayList(), type, viewCover)
                            }
                        } else {
                            if (eyeglassAttrList.get(0).leftValue == "") {
                                toast.showShortToast(mActivity!!,"请先选择球镜")
                            } else {
                                showChildAttrPop(view, llContent, position, ArrayList(), type, viewCover)
                            }
                        }
                    }
                } else {
                    showChildAttrPop(view, llContent, position, list, type, viewCover)
                }
            }

            override fun onItemAxialClick(position: Int, type: Boolean) {
                // Axis taps pass no option list; showChildAttrPop uses the typed-input layout when
                // position is 2.
                showChildAttrPop(view, llContent, position, null, type, viewCover)
            }

        })
        rvSpecAttr.setAdapter(eyeglassAdapter)
        // Loads the attributes and switches between llSpecAttr and rvCommonAttr according to
        // goods_type; the Boolean it returns is not used here.
        getAttr(data.goodsId,llSpecAttr,rvCommonAttr,data,ivPic,tvName,tvPrice)
        btnSure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // The body has the form {id, type, goods: {spe, member, and for lens goods
                // qiujing, zhujing, zhouwei}}, where spe and member hold one entry per cart line.
                val json = JSONObject()
                json.put("id", data.goodsId)
                json.put("type", "goods")
                val spe = JSONArray()
                val member = JSONArray()
                val goods = JSONObject()
                if (goodsType) {
                    member.put(asvGood.getNum())
                    // Ordinary goods make one cart line. An attribute with a single value adds its
                    // id whether or not it was tapped; otherwise only the selected value's id is
                    // added, and an attribute with nothing selected adds nothing. Values [5] and
                    // [8, 9 selected] give "5,9".
                    var str = ""
                    val size = commonAttrList.size
                    for (i in 0 until size){
                        val bean:ArrayList<AttrListBean> =commonAttrList.get(i).values
                        if (bean.size==1){
                            if (str==""){
                                str+=bean.get(0).id
                            }else{
                                str+=","+bean.get(0).id
                            }
                        }else{
                            val size1 = bean.size
                            for (i in 0  until size1){
                                if (bean.get(i).select){
                                    if (str==""){
                                        str+=bean.get(i).id
                                    }else{
                                        str+=","+bean.get(i).id
                                    }
                                }
                            }
                        }
                    }
                    spe.put(str)
                } else {
                    //检查是否有未填写信息
                    var isRightInput = ""
                    var isLeftInput = ""
                    val size = eyeglassAttrList.size
                    for (i in 0 until size) {
                        if (eyeglassAttrList.get(i).rightValue == "") {
                            isRightInput += "2"
                        } else {
                            isRightInput += "1"
                        }
                        if (eyeglassAttrList.get(i).leftValue == "") {
                            isLeftInput += "2"
                        } else {
                            isLeftInput += "1"
                        }
                    }
                    toCartNum = ""
                    // counter is a field that countStr increments and never resets, so it is
                    // zeroed before each count.
                    counter = 0
                    val rightNum = countStr(isRightInput, "2")
                    counter = 0
                    val leftNum = countStr(isLeftInput, "2")
                    LogUtil.e("输入==", "$isRightInput-$rightNum---$isLeftInput-$leftNum")
                    // A side is added only when it has no empty row; a side left entirely empty is
                    // skipped, and a partly filled side stops the submit with a toast. With four
                    // rows, right "1111" and left "2222" give toCartNum "1". If both sides are
                    // empty, neither is added and the request still goes out with empty spe and
                    // member.
                    if (rightNum < eyeglassAttrList.size && rightNum > 0) {
                        toast.showShortToast(mActivity!!,"请填写完整信息！")
                        return
                    } else if (rightNum != eyeglassAttrList.size) {
                        toCartNum += "1"
                    }
                    if (leftNum < eyeglassAttrList.size && leftNum > 0) {
                        toast.showShortToast(mActivity!!,"请填写完整信息！")
                        return
                    } else if (leftNum != eyeglassAttrList.size) {
                        toCartNum += "2"
                    }
                    val qiu = JSONArray()
                    val zhu = JSONArray()
                    val zw = JSONArray()
                    var str = ""
                    var str2 = ""
                    val size1 = eyeglassAttrList.size
                    // Rows from index 3 are the extra specs; their chosen ids are joined per side,
                    // so right ids 12 and 15 give "12,15".
                    for (i in 3 until size1) {
                        if (str=="") {
                            str+=eyeglassAttrList.get(i).rightId
                        }else {
                            str+=","+eyeglassAttrList.get(i).rightId
                        }
                        if (str2=="") {
                            str2+=eyeglassAttrList.get(i).leftId
                        } else {
                            str2+=","+eyeglassAttrList.get(i).leftId
                        }
                    }
                    // The eye-side id goes last: eyeValue[0] for the right string and eyeValue[1]
                    // for the left. With eyeValue[0] = 7, "12,15" becomes "12,15,7", or just "7"
                    // when there are no extra rows.
                    if (str=="") {
                        str+=eyeValue.get(0)
                    } else {
                        str+=","+eyeValue.get(0)
                    }
                    if (str2=="") {
                        str2+=eyeValue.get(1)
                    } else {
                        str2+=","+eyeValue.get(1)
                    }
                    // Right is appended before left, so spe, member and the three value arrays
                    // stay aligned by index; with both sides included each holds two entries.
                    if (toCartNum.contains("1")) {
                        spe.put(str)
                        qiu.put(eyeglassAttrList.get(0).rightValue)
                        zhu.put(eyeglassAttrList.get(1).rightValue)
                        zw.put(eyeglassAttrList.get(2).rightValue)
                        member.put(asvGood.getNum())
                    }
                    if (toCartNum.contains("2")) {
                        spe.put(str2)
                        qiu.put(eyeglassAttrList.get(0).leftValue)
                        zhu.put(eyeglassAttrList.get(1).leftValue)
                        zw.put(eyeglassAttrList.get(2).leftValue)
                        member.put(asvGood.getNum())
                    }
                    // These keys carry the values of rows 0, 1 and 2 for each included side, in
                    // the same right-then-left order.
                    goods.put("qiujing", qiu)
                    goods.put("zhujing", zhu)
                    goods.put("zhouwei", zw)
                    toCartNum = ""
                }
                goods.put("spe", spe)
                goods.put("member", member)
                json.put("goods", goods)
                // The quantity is passed separately so that the listener receives it on success.
                addToCart(json.toString(), asvGood.getNum())
            }

        })
        ivDismiss.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                commonParamDialog!!.  dismiss()
            }
        })
        builder.setView(view)
        commonParamDialog = builder.create()
        // Hides the dimming cover if the dialog closes while a child popup has it shown.
        commonParamDialog!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                viewCover.visibility = View.GONE
            }
        })
        commonParamDialog!!.show()
        commonParamDialog!!.setCancelable(true)
        // Transparent window background; the width is fixed at 360dp converted to pixels and the
        // height wraps the content.
        commonParamDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        commonParamDialog!!.window!!.setLayout(Constant.dp2px(mActivity, 360f), ViewGroup.LayoutParams.WRAP_CONTENT)
        return commonParamDialog!!
    }

    /**
     * Shared accumulator for countStr; callers must zero it before each call because the recursion
     * adds to it and never clears it.
     */
    var counter = 0
    /**
     * Counts non-overlapping occurrences of str2 in str1 by recursing on the text after each
     * match, then returns the shared counter. With counter at 0, countStr("212", "2") counts a
     * match, recurses on "12" and then on "", and returns 2. A str1 with no match returns 0
     * without changing counter.
     */
    fun countStr(str1: String, str2: String): Int {
        if (str1.indexOf(str2) == -1) {
            return 0
        } else if (str1.indexOf(str2) != -1) {
            counter++
            val tempStr = str1.substring(str1.indexOf(str2) + str2.length)
            countStr(tempStr, str2)
            return counter
        }
        return 0
    }

    /**
     * 打开子规格弹窗
     */
    private var childAttrPop: PopupWindow? = null
    /**
     * Opens a popup for one lens row on one side, where type true is the right side. Row 2 gets an
     * input box for the axis; every other row gets a single-choice tag list built from data. The
     * click handlers read the childAttrPop field when clicked, so they dismiss the popup created
     * most recently.
     */
    private fun showChildAttrPop(
        view: View,
        content: View,
        position: Int,
        data: ArrayList<AttrListBean>?,
        type: Boolean,
        viewCover: View
    ) {
        LogUtil.e("--$position")
        val pop_view = View.inflate(
            mActivity!!,
            if (position==2) R.layout.eyeglass_axial_view_dialog else R.layout.dialog_eyeglass_child_attr,
            null
        )
        if (position==2) {
            val btnDismiss= pop_view.findViewById<Button>(R.id.btn_dismiss)
            val btnSure= pop_view.findViewById<Button>(R.id.btn_sure)
            val etAxial= pop_view.findViewById<EditText>(R.id.et_axial)
            // Prefills the side's current axis value and puts the cursor at its end.
            if (type){
                etAxial.setText(eyeglassAttrList[position].rightValue)
            }else{
                etAxial.setText(eyeglassAttrList[position].leftValue)
            }
            etAxial.setSelection(etAxial.length())
            btnDismiss.setOnClickListener(object : View.OnClickListener{
                override fun onClick(it: View) {
                    childAttrPop!!.dismiss()
                }

            })
            btnSure.setOnClickListener(object : View.OnClickListener{
                override fun onClick(it: View) {
                    if (type){
                        // Stores the typed text on row 2 for that side and redraws that row.
                        eyeglassAttrList[position].rightValue=etAxial.text.toString()
                    }else{
                        eyeglassAttrList[position].leftValue=etAxial.text.toString()
                    }
                    eyeglassAdapter!!.notifyItemChanged(position)
                    childAttrPop!!.dismiss()
                }

            })
        }else{
            val ivClose = pop_view.findViewById<ImageView>(R.id.iv_close)
            val tflDialogAttr = pop_view.findViewById<TagFlowLayout>(R.id.tfl_dialog_attr)
            // data is the option list for the chosen side; for row 1 it stays empty until
            // getColumnMirror has loaded options.
            val primeChildParamAdapter = ChildParamAdapter(mActivity!!, data)
            tflDialogAttr.setAdapter(primeChildParamAdapter)
            tflDialogAttr.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
                override fun onTagClick(view: View, position1: Int, parent: FlowLayout): Boolean {
                    // Tapping the option that is already selected does nothing. A new pick becomes
                    // the only selected option, its value and id go to the row for that side, and
                    // the popup closes.
                    if (!data!![position1].select) {
                        val size = data!!.size
                        for (i in 0 until size) {
                            if (i == position1) data[i].select = true else data[i].select = false
                        }
                        primeChildParamAdapter.notifyDataChanged()
                        if (type) {
                            eyeglassAttrList[position].rightValue = data[position1].value
                            eyeglassAttrList[position].rightId = data[position1].id
                        } else {
                            eyeglassAttrList[position].leftValue = data[position1].value
                            eyeglassAttrList[position].leftId = data[position1].id
                        }
                        // Choosing a 球镜 value loads the matching options for the same side into
                        // row 1.
                        if (eyeglassAttrList[position].attrName == "球镜") {
                            getColumnMirror(data[position1].value, type)
                        }
                        eyeglassAdapter!!.notifyItemChanged(position)
                        childAttrPop!!.dismiss()
                    }
                    return true
                }
            })
            ivClose.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    childAttrPop!!.dismiss()
                }
            })
        }
        // Width matches the dialog view; height is 218dp for the axis input and 260dp for the
        // option list.
        childAttrPop = PopupWindow(
            pop_view, view.width,
            Constant.dp2px(mActivity!!, if (position==2)218f else 260f)
        )
        childAttrPop!!.setOutsideTouchable(false)
        childAttrPop!!.setFocusable(true)
        // viewCover dims the dialog while the popup is open; this popup's dismiss listener and the
        // dialog's dismiss listener both hide it again.
        viewCover.setVisibility(View.VISIBLE)
        childAttrPop!!.setAnimationStyle(R.style.style_pop_translate)
        childAttrPop!!.setBackgroundDrawable(ColorDrawable(0x60BFBFBF))
        // The popup sits at x 0, and its y is llContent's height minus the popup's height, so
        // content of 1200px and a popup of 780px place it at 420px.
        childAttrPop!!.showAtLocation(view, Gravity.NO_GRAVITY, 0, content.height - childAttrPop!!.height)
        childAttrPop!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                viewCover.setVisibility(View.GONE)
            }
        })
    }

    /**
     * 请求柱镜数据
     */
    private fun getColumnMirror(value: String, type: Boolean) {
        // Sends the chosen 球镜 value as item, together with the goodsId field.
        if (map == null) {
            map = HashMap()
        }
        map!!.clear()
        map!!["token"] = token
        map!!["id"] = goodsId
        map!!["item"] = value
        map!!["type"] = "goods"
        BaseXUtils.post(mActivity!!, "goods/get_zhujing", map!!, object : BaseXUtils.GetDataCallback {
                override fun success(result: String) {
                    val json = JSONObject(result)
                    if (1 == json.getInt("status")) {
                        val data = json.getJSONArray("data")
                        val list1 = ArrayList<AttrListBean>()
                        val size = data.length()
                        for (i in 0 until size) {
                            // Each returned string becomes an unselected option with id 0, so a
                            // value picked from row 1 stores id 0 for that side.
                            list1.add(AttrListBean(0, data.getString(i), false))
                        }
                        // Only the side that picked the 球镜 value gets new options; a value already
                        // chosen in row 1 for that side is left as it was.
                        if (type) {
                            eyeglassAttrList[1].rightValues = list1
                        } else {
                            eyeglassAttrList[1].leftValues = list1
                        }
                        eyeglassAdapter!!.notifyItemChanged(1)
                    } else {
                        toast.showShortToast(mActivity!!,json.getString("error_description"))
                    }
                }

                // A failed request leaves row 1's options unchanged.
                override fun failed(error: String) {}
            }, true
        )
    }
    /**
     * 请求添加进购物车接口
     */
    private fun addToCart(json: String, num: Int) {
        // Posts the JSON body with the token to goods/add_to_cart_spec. On status 1 it shows info,
        // passes num to listener and closes the dialog. On any other status, or on a failure, it
        // only shows the message, and the dialog stays open.
        LogUtil.e("tocart=", json)
        BaseXUtils.post(
            mActivity!!,
            "goods/add_to_cart_spec",
            token,
            json,object : BaseXUtils.GetDataCallback {
                override fun success(result: String) {
                    val json = JSONObject(result)
                    if (1 == json.getInt("status")) {
                        toast.showShortToast(mActivity!!,json.getString("info"))
                        listener!!.onAddCartClick(num)
                        commonParamDialog!!.dismiss()
                    } else {
                        //添加失败
                        toast.showShortToast(mActivity!!,json.getString("error_description"))
                    }
                }

                override fun failed(error: String) {
                    Log.d("lalala", error)
                    toast.showShortToast(mActivity!!,error)
                }
            }
        )
    }


    private fun getAttr(
        id: Int,
        llSpecAttr: LinearLayout,
        rvCommonAttr: RecyclerView,
        data: GoodsBean,
        ivPic: ImageView,
        tvName: TextView,
        tvPrice: TextView
    ): Boolean {
        // Requests the goods' attributes and rebuilds the list that matches goods_type; both lists
        // are cleared first, so a repeat call replaces their rows instead of appending. It returns
        // goodsType as it stands when post returns, and only later reads see the value set by the
        // success callback.
        if (map == null) {
            map = HashMap()
        }
        map!!.clear()
        map!!["token"] = token
        map!!["id"] = id
        map!!["type"] = "goods"
        BaseXUtils.post(mActivity!!,
            "Goods/get_goods_attribute",
            map!!,object : BaseXUtils.GetDataCallback{
                override fun success(result: String) {
                    val json = JSONObject(result)
                    if (1 == json.getInt("status")) {
                        commonAttrList.clear()
                        eyeglassAttrList.clear()
                        goodsType =
                            (json.getJSONObject("data")
                                .getString("goods_type") == "goods")
                        val spe = json.getJSONObject("data").getJSONArray("spe")
                        // The header is filled from goods_info only when the GoodsBean passed in
                        // had both an empty price and an empty name, and then the price gets a "¥"
                        // prefix.
                        if (data.marketPrice == "" && data
                                .goodsName == ""
                        ) {
                            val goodInfo = json.getJSONObject("data").getJSONObject("goods_info")
                            GlideUtil.LoadNoCenterImage(
                                mActivity,
                                goodInfo.getString("goods_thumb"),
                                ivPic
                            )
                            tvName.text = goodInfo.getString("goods_name")
                            tvPrice.text = "¥" + goodInfo.getString("shop_price")
                        }
                        if (goodsType) {
                            val length = spe.length()
                            // Each spe entry becomes one attribute row with every value
                            // unselected, so until the user taps, the confirm handler adds ids
                            // only for single-value attributes.
                            for (i in 0 until length) {
                                val value = spe.getJSONObject(i).getJSONArray("values")
                                val valuesList: ArrayList<AttrListBean> = ArrayList<AttrListBean>()
                                val size1 = value.length()
                                for (j in 0 until size1) {
                                    val id = value.getJSONObject(j).getInt("id")
                                    val label = value.getJSONObject(j).getString("label")
                                    valuesList.add(AttrListBean(id, label, false))
                                }
                                commonAttrList.add(
                                    AttrTitleBean(spe.getJSONObject(i).getInt("attr_id"),
                                        spe.getJSONObject(i).getInt("attr_type"),
                                        spe.getJSONObject(i).getString("name"),
                                        spe.getJSONObject(i).getInt("is_main"),
                                        valuesList)
                                )
                            }
                            commonParamAdapter!!.refreshList(commonAttrList)
                            llSpecAttr.setVisibility(View.GONE)
                            rvCommonAttr.setVisibility(View.VISIBLE)
                        } else {
                            llSpecAttr.setVisibility(View.VISIBLE)
                            rvCommonAttr.setVisibility(View.GONE)
                            // Row 0's options come from data.cyl.list. Each label gets id 0 and
                            // goes into separate right and left lists with the same content, so
                            // each side keeps its own selection.
                            val valueList: JSONArray =
                                json.getJSONObject("data").getJSONObject("cyl")
                                    .getJSONArray("list")
                            val itemRightList: ArrayList<AttrListBean> = ArrayList<AttrListBean>()
                            val itemLeftList: ArrayList<AttrListBean> = ArrayList<AttrListBean>()
                            val size = valueList.length()
                            for (j in 0 until size) {
                                val label = valueList.getString(j)
                                itemLeftList.add(
                                    AttrListBean(0, label, false)
                                )
                                val labelR = valueList.getString(j)
                                    itemRightList.add(
                                    AttrListBean(0, labelR, false)
                                )
                            }
                            eyeglassAttrList.add(
                                EyeglassAttrBean(
                                    "球镜", "", 0, "", 0,
                                    itemRightList, itemLeftList
                                )
                            )
                            // Rows 1 and 2 start with no options: getColumnMirror fills row 1, and
                            // row 2 is typed into the axis popup.
                            eyeglassAttrList.add(EyeglassAttrBean("柱镜", "", 0, "", 0, null, null))
                            eyeglassAttrList.add(EyeglassAttrBean("轴位", "", 0, "", 0, null, null))
                            val size2 = spe.length()
                            for (k in 0 until size2) {
                                val value = spe.getJSONObject(k).getJSONArray("values")
                                val name = spe.getJSONObject(k).getString("name")
                                // A spec whose name contains "左" is not shown as a row. It only
                                // supplies the eye-side ids: the value labelled "R" fills
                                // eyeValue[0], and any other label fills eyeValue[1].
                                if (!name.contains("左")) {
                                    val itemLeftRList = ArrayList<AttrListBean>()
                                    val itemRightRList = ArrayList<AttrListBean>()
                                    val size1 = value.length()
                                    for (m in 0 until size1) {
                                        val id = value.getJSONObject(m).getInt("id")
                                        val label = value.getJSONObject(m).getString("label")
                                        itemLeftRList.add(
                                            AttrListBean(id, label, false)
                                        )
                                        val idR = value.getJSONObject(m).getInt("id")
                                        val labelR =
                                            value.getJSONObject(m).getString("label")
                                        itemRightRList.add(
                                            AttrListBean(idR, labelR, false)
                                        )
                                    }
                                    // Extra rows start at index 3, where the confirm handler
                                    // begins joining ids; both of their lists are built from the
                                    // same values.
                                    eyeglassAttrList.add(
                                        EyeglassAttrBean(
                                            spe.getJSONObject(k).getString("name"),
                                            "",
                                            0, "", 0, itemLeftRList, itemRightRList
                                        )
                                    )
                                } else {
                                    val size1 = value.length()
                                    for (m in 0 until size1) {
                                        if (value.getJSONObject(m).getString("label") == "R") {
                                            eyeValue[0] = value.getJSONObject(m).getInt("id")
                                        } else {
                                            eyeValue[1] = value.getJSONObject(m).getInt("id")
                                        }
                                    }
                                }
                            }
                            // Redraws the lens list with the rebuilt rows.
                            eyeglassAdapter!!.refreshList(eyeglassAttrList)
                        }
                    } else {
                        toast.showShortToast(mActivity!!,json.getString("error_description"))
                    }
                }

                override fun failed(error: String) {
                    // On failure both lists keep their previous contents and goodsId is reset to
                    // -1.
                    goodsId = -1
                }

            }, true)
        return goodsType
    }
}
