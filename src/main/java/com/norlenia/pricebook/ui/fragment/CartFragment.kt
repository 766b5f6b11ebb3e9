/*
 * Shows the shopping cart as a swipeable list, keeps each line's selection and quantity in step
 * with the server, and lets the user delete lines and upload the selected ones. showList fetches
 * the cart, rebuilds cartlist, and sets the item count label and the select-all box. It runs on
 * resume when the list is empty, on pull-to-refresh, and after a successful upload. Row and swipe
 * callbacks pass a position and record id to changeSelected, changeNum or deleteGoods. Each of
 * these posts through the shared map and changes cartlist and the view only when the answer has
 * status 1. The cart total is written both to the label and to the "cart_num" value in sh, which
 * deleteGoods reads back.
 */
package com.norlenia.pricebook.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.norlenia.pricebook.R
import com.norlenia.pricebook.adapter.CartAdapter
import com.norlenia.pricebook.base.BaseVpLazyFragment
import com.norlenia.pricebook.bean.CartBean
import com.norlenia.pricebook.ui.activity.GoodsDetailActivity
import com.norlenia.pricebook.utils.BaseXUtils
import com.norlenia.pricebook.utils.CrossoverTools
import com.norlenia.pricebook.utils.LogUtil
import com.ruffian.library.widget.RTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView

import org.json.JSONObject

class CartFragment : BaseVpLazyFragment() {
    var mValue: Int? = null
    var adapter: CartAdapter? = null
    /**
     * Holds the lines from the last successful showList. Adapter positions index straight into it,
     * so each edit here is followed by a notify or refreshList call.
     */
    val cartlist = ArrayList<CartBean>()
    /**
     * True when the cart is non-empty and every line has is_selected 1. It is set only in showList
     * and copied into the select-all box there.
     */
    var is_all = true
    var mPage = 1
    /**
     * Request parameters shared by changeSelected, changeNum and deleteGoods. Each clears it
     * first, so keys such as "number" or "id" from an earlier call don't reach the next request.
     */
    var map: HashMap<String, Any> = HashMap()
    /**
     * Refilled on each upload click from the lines whose select is 1. Only its size is read, to
     * decide whether the upload request is sent.
     */
    var selectedIndices = ArrayList<Int>()

    override fun setLayoutId(): Int {
        return R.layout.fragment_cart
    }

    override fun initView() {
        super.initView()
    }

    override fun isLazyLoad(): Boolean {
        return false
    }

    override fun initData() {
        super.initData()
        // Gives every row one right-side delete item at full row height, with 65dp converted to
        // pixels for its width.
        val swipeMenuCreator = SwipeMenuCreator { leftMenu, rightMenu, viewType ->
            val deleteItem = SwipeMenuItem(mActivity)
            deleteItem.setBackgroundColor(Color.parseColor("#f2f6f9"))
            deleteItem.height = ViewGroup.LayoutParams.MATCH_PARENT
            deleteItem.width = CrossoverTools.dip2px(mActivity, 65.0f)
            deleteItem.setImage(R.mipmap.ic_delete)
            rightMenu.addMenuItem(deleteItem)
        }
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.sm_rv_cart_good).setSwipeMenuCreator(swipeMenuCreator)
        val menuItemClickListener = SwipeMenuItemClickListener { menuBridge ->
            menuBridge.closeMenu()
            val position = menuBridge.adapterPosition // RecyclerView的Item的position。
            // Both the position and the recId are passed on, but only the id goes to the server.
            deleteGoods(position, cartlist[position].recId)
        }
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.sm_rv_cart_good).setSwipeMenuItemClickListener(menuItemClickListener)

        adapter = CartAdapter(activity!!)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.sm_rv_cart_good).layoutManager = LinearLayoutManager(context)
        adapter!!.setOnItemClickListener(object : CartAdapter.OnItemClickListener {
            override fun onCbItemClick(position: Int, recId: Int, isSelected: Boolean) {
                changeSelected(position, recId, isSelected, "rec")
            }

            override fun onAttrItemClick(position: Int, goodsId: Int) {

            }

            override fun onItemClick(view: View?, position: Int, model: CartBean?) {
                mActivity!!.startActivity(Intent(mActivity!!, GoodsDetailActivity::class.java).putExtra("good_id", model!!.goodsId))
            }


            override fun onChangeNum(index: Int, id: Int, num: Int) {
                changeNum(index, id, num)
            }
        })
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.sm_rv_cart_good).adapter = adapter
        // The list is still empty at this point. Rows appear once showList fills cartlist and
        // calls refreshList again.
        adapter!!.refreshList(cartlist)
        // With load-more off, only pull-to-refresh reaches the listener set in setListener.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_cart_goods).setEnableLoadMore(false)
    }

    override fun onResume() {
        super.onResume()
        // Fetches only when nothing is held, so coming back to a filled cart keeps the local list.
        // A cart that loaded empty is fetched again on every resume.
        if (cartlist.size==0)
        showList()
    }

    override fun setListener() {
        super.setListener()
        requireView().findViewById<CheckBox>(R.id.cb_all_goods).setOnClickListener {
            // The click has already toggled the box, so isChecked is the new state wanted for
            // every line. position and recId are not read when type is "all".
            changeSelected(-1, 0, requireView().findViewById<CheckBox>(R.id.cb_all_goods).isChecked, "all")
        }
        requireView().findViewById<RTextView>(R.id.tv_upload).setOnClickListener {
            selectedIndices.clear()
            for (i in 0 until cartlist.size) {
                if (cartlist[i].select == 1) {
                    selectedIndices.add(i)
                }
            }
            if (selectedIndices.size > 0) {
                // The post carries only the token. Each line's selection was already sent to the
                // server through changeSelected.
                BaseXUtils.post(activity!!,
                        "cart/importjk",
                        sh.getStringParam("token"),
                        object :BaseXUtils.GetDataCallback{
                            override fun success(result: String) {
                               val jsonObject=JSONObject(result)
                                if (jsonObject.getInt("status")==1){
                                    toast.showShortToast(context!!,"上传成功")
                                    // Reloads the cart so the list shows the server's state after
                                    // the upload.
                                    showList()
                                }else {
                                    toast.showShortToast(context!!,jsonObject.getString("error_description"))
                                }
                            }

                            override fun failed(error: String) {
                                toast.showLongToast(activity!!,error)
                            }

                        })
            } else {
                toast.showShortToast(context!!, "您还未选中要上传的商品！")
            }
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.srl_cart_goods).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {

            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                // mPage goes back to 1, but showList takes no page.
                mPage = 1
                showList()
            }

        })
    }


    /*

       type = "all"，全选，"rec"，单选
        is_order:1选中0不选
       * */

    private fun changeSelected(position: Int, recId: Int, isChecked: Boolean, type: String) {
        // Posts the new selection to cart/choosescart and changes local state only after status 1.
        // For "rec", only that line's select flips; then the select-all box is set true and
        // cleared at the first line still at 0. For example, with lines at 1,1,0, checking the
        // third leaves the box checked. For "all", every line copies the box's current state
        // rather than isChecked, and the whole list is redrawn.
        map.clear()
        map["token"] = sh!!.getStringParam("token")
        // id is sent only for a single line. The "all" request identifies nothing but the type.
        if (type != "all") map["id"] = recId
        map["type"] = type
        // is_order carries the wanted state as 1 or 0, the same values stored in CartBean.select.
        map["is_order"] = if (isChecked) 1 else 0
        BaseXUtils.post(activity!!, "cart/choosescart", map, object : BaseXUtils.GetDataCallback {
            override fun success(result: String) {
               val obj=JSONObject(result)
                if (obj.getInt("status")==1){
                    if (type != "all") {
                        cartlist[position].select= (if (isChecked) 1 else 0)
                        adapter!!.notifyItemChanged(position)
                        if (isChecked){
                            requireView().findViewById<CheckBox>(R.id.cb_all_goods).isChecked=true
                            for (bean in cartlist){
                                if (bean.select==0){
                                    requireView().findViewById<CheckBox>(R.id.cb_all_goods).isChecked=false
                                    // Leaves the success callback at the first unselected line, so
                                    // the box stays false.
                                    return
                                }
                            }
                        }else{
                            // Unchecking any line means not all lines are selected, so no scan is
                            // needed.
                            requireView().findViewById<CheckBox>(R.id.cb_all_goods).isChecked=false
                        }
                    }else {
                        for (bean in cartlist){
                            bean.select=if (requireView().findViewById<CheckBox>(R.id.cb_all_goods).isChecked) 1 else 0
                        }
                        adapter!!.notifyDataSetChanged()
                    }
                }else{
                    toast.showShortToast(activity!!,obj.getString("error_description"))

                }


            }

            override fun failed(error: String) {
             toast.showLongToast(activity!!,error)
            }

        },true)
    }

    /**
     * Sends the new quantity for one record. On status 1, it stores the quantity in the row and
     * recomputes the total from every line instead of adjusting the old total. For example, lines
     * of 2 and 3 with the first changed to 4 give 7, which is shown in the label and saved as
     * cart_num.
     */
    private fun changeNum(position: Int, id: Int, num: Int) {
        map.clear()
        map["token"] = sh!!.getStringParam("token")
        map["id"] = id
        map["number"] = num
        BaseXUtils.post(activity!!, "cart/new_change_num_cart", map, object : BaseXUtils.GetDataCallback {
            override fun success(result: String) {
                val jsonObject=JSONObject(result)
                if (jsonObject.getInt("status")==1){
                    cartlist[position].goodsNum=num
                    adapter!!.notifyItemChanged(position)
                    var bookNumber=0
                    for (i in 0 until cartlist.size){
                        bookNumber += cartlist[i].goodsNum
                    }
                    requireView().findViewById<TextView>(R.id.tv_cart_num).text="共" + bookNumber + "件宝贝"
                    sh!!.putIntParam("cart_num",bookNumber)

                }else {
                    toast.showShortToast(activity!!,jsonObject.getString("error_description"))
                }

            }

            override fun failed(error: String) {
                toast.showLongToast(activity!!,error)
            }

        },true)
    }

    /**
     * Deletes one record on the server. The row stays in cartlist until an answer with status 1
     * arrives, so a failed request leaves the list unchanged.
     */
    private fun deleteGoods(position: Int, id: Int) {
        LogUtil.e("原始值=", "=" + cartlist.size)

        map.clear()
        map["token"] = sh!!.getStringParam("token")
        map["id"] = id
        BaseXUtils.post(mActivity, "cart/dropcartgoodsselect", map, object : BaseXUtils.GetDataCallback {
            override fun success(result: String) {
                val jsonObject=JSONObject(result)
                if (1 == jsonObject.getInt("status")) {
                    // The line is found again by its id: an earlier delete's answer may have moved
                    // it since the swipe.
                    val index = cartlist.indexOfFirst { it.recId == id }
                    // Unlike changeNum, this total is the stored cart_num minus this line's
                    // quantity. For example, cart_num 7 and a line of 3 leave 4.
                    var bookNumber = sh!!.getIntParam("cart_num")
                    bookNumber-=cartlist[index].goodsNum
                    requireView().findViewById<TextView>(R.id.tv_cart_num).text="共" + bookNumber + "件宝贝"
                    sh!!.putIntParam("cart_num", bookNumber)
                    // Removed only after its quantity was read, since removeAt shifts every later
                    // entry down by one.
                    cartlist.removeAt(index)
                    toast!!.showShortToast(mActivity, "删除成功！")
                    adapter!!.refreshList(cartlist)
                } else
                    toast!!.showShortToast(mActivity, jsonObject.getString("error_description"))
            }

            override fun failed(error: String) {
                // A failed delete is only logged; no message is shown and the row stays.
                Log.d("lalala", error)
            }

        }, true)
    }


    /**
     * Fetches the whole cart and replaces cartlist with it. The count label and cart_num come from
     * the server's goods_number, not from summing the lines.
     */
    fun showList() {
        BaseXUtils.post(activity!!, "cart/get_flow_goods", sh!!.getStringParam("token"), object : BaseXUtils.GetDataCallback {
            override fun success(result: String) {
                val jsonObject=JSONObject(result)
                if (1 == jsonObject.getInt("status")) {
                    val dat=JSONObject(result).getJSONObject("data")
                    val jsonArray=dat.getJSONArray("list")
                    val bookNumber = dat.getInt("goods_number")
                    requireView().findViewById<TextView>(R.id.tv_cart_num).text="共" + bookNumber + "件宝贝"
                    sh!!.putIntParam("cart_num", bookNumber)
                    // Old lines are dropped only on status 1, so an error answer keeps the
                    // previous list on screen.
                    cartlist.clear()
                    if (jsonArray.length()==0){
                        // An empty cart leaves the select-all box unchecked.
                        is_all = false
                    }else{
                        is_all = true
                        for (i in 0 until jsonArray.length()){
                                val obj=jsonArray.getJSONObject(i)
                                // Each line's attributes are copied from attr.goods_attr as plain
                                // strings, in the server's order.
                                val attr_arr=obj.getJSONObject("attr").getJSONArray("goods_attr")
                                val list=ArrayList<String>()
                            for (j in 0 until attr_arr.length()){
                                list.add(attr_arr.getString(j))
                            }
                            if (obj.getInt("is_selected")==0)
                                // One line with is_selected 0 is enough to uncheck select-all. For
                                // example, flags 1,0,1 give false and 1,1,1 give true.
                                is_all=false
                            cartlist.add(CartBean(obj.getInt("goods_id"),obj.getInt("rec_id"),obj.getString("goods_name"),obj.getString("market_price"),obj.getInt("goods_number"),obj.getString("original_img"), obj.getInt("is_selected"),list))
                        }
                    }

                    requireView().findViewById<CheckBox>(R.id.cb_all_goods).isChecked=is_all
                    adapter!!.refreshList(cartlist)
                } else {
                    toast!!.showShortToast(mActivity, jsonObject.getString("error_description"))
                }
                // finishRefresh is called for either status here and also in failed, so the
                // pull-to-refresh spinner stops after either callback.
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_cart_goods).finishRefresh()
            }

            override fun failed(error: String) {
                Log.d("lalala", error)
               toast.showShortToast(mActivity,error)
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_cart_goods).finishRefresh()
            }

        })

    }


}
