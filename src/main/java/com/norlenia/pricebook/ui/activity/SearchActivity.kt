/*
 * Shows a search screen that fills two flow-laid lists, hot searches and the user's history, from
 * one "/goods/getSearch" post, and hands a chosen keyword back to the calling screen. The keyword
 * comes from tapping either list or pressing Enter in the search field. Each of these puts it in
 * this activity's intent under "keywords", sets result code 1 and finishes. The history can be
 * cleared on the server, and the local list is emptied only when the server reports status 1.
 * Touches outside the focused input field hide the soft keyboard.
 */
package com.norlenia.pricebook.ui.activity

import android.content.Context
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.norlenia.pricebook.R
import com.norlenia.pricebook.adapter.HotSearchAdapter
import com.norlenia.pricebook.base.AFinalRecyclerViewAdapter
import com.norlenia.pricebook.base.BaseActivity
import com.norlenia.pricebook.utils.BaseXUtils
import com.norlenia.pricebook.widget.ClearEditText
import com.norlenia.pricebook.widget.FlowLayoutManager

import kotlinx.android.synthetic.main.activity_search.*

import org.json.JSONObject

class SearchActivity : BaseActivity() {

    /**
     * Both lists use the same adapter type; this one backs rv_top_search and the next backs
     * rv_history_record.
     */
    private var hotSearchAdapter: HotSearchAdapter? = null
    private var mySearchAdapter: HotSearchAdapter? = null
    /**
     * These lists are reused across loads and cleared before each refill, so repeated loads do not
     * pile up duplicates.
     */
    private var hotSearchList:ArrayList<String> = ArrayList()
    private var mySearchList:ArrayList<String> = ArrayList()

    override fun setLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initView() {
        super.initView()
    }

    override fun initData() {
        super.initData()

        rv_top_search.layoutManager = FlowLayoutManager()
        hotSearchAdapter = HotSearchAdapter(this)
        hotSearchAdapter!!.setOnItemClickListener(object :
            AFinalRecyclerViewAdapter.OnItemClickListener<String> {
            override fun onItemClick(view: View, position: Int, model: String) {
                // Writes into the intent that started this activity and returns it as the result
                // data, so the caller reads "keywords" from it.
                intent.putExtra("keywords",model)
                setResult(1,intent)
                finish()
            }

            override fun onItemLongClick(view: View, position: Int, model: String) {
            }
        })
        rv_top_search.adapter = hotSearchAdapter

        rv_history_record.layoutManager = FlowLayoutManager()
        mySearchAdapter = HotSearchAdapter(this)
        mySearchAdapter!!.setOnItemClickListener(object :
            AFinalRecyclerViewAdapter.OnItemClickListener<String> {
            override fun onItemClick(view: View, position: Int, model: String) {
                intent.putExtra("keywords",model)
                setResult(1,intent)
                finish()
            }

            override fun onItemLongClick(view: View, position: Int, model: String) {
            }
        })
        rv_history_record.adapter = mySearchAdapter

        // Runs after both adapters exist, because the success callback dereferences them with !!.
        showSearch()
    }

    /**
     * 获取热门搜索和搜索历史
     */
    private fun showSearch(){
        BaseXUtils.post(this,"/goods/getSearch",sh!!.getStringParam("token"), object :
            BaseXUtils.GetDataCallback {
            override fun success(result: String) {
                // Only status 1 counts as success; any other value shows the server's "msg" text
                // and leaves both lists unchanged.
                if(1 == JSONObject(result).getInt("status")){
                    hotSearchList.clear()
                    mySearchList.clear()
                    val json = JSONObject(result).getJSONObject("data")
                    val hotData = json.getJSONArray("hot_search")
                    val myData = json.getJSONArray("user_search")

                    // Each array element must be an object with a "keywords" string, otherwise
                    // getJSONObject or getString throws inside the callback.
                    val listHot = (0 until hotData.length()).map { hotData.getJSONObject(it) }
                    for(bean in listHot){
                        hotSearchList.add(bean.getString("keywords"))
                    }
                    val listMy = (0 until myData.length()).map { myData.getJSONObject(it) }
                    for(bean in listMy){
                        mySearchList.add(bean.getString("keywords"))
                    }
                    hotSearchAdapter!!.refreshList(hotSearchList)

                    mySearchAdapter!!.refreshList(mySearchList)

                }else{
                    var msg: String = JSONObject(result).getString("msg")
                    toast.showLongToast(this@SearchActivity,msg)
                }
            }
            override fun failed(error: String) {
                // Network failures are only logged, so the lists keep whatever they showed before.
                Log.d("lalala",error)
            }
        })

    }

    override fun setListener() {
        super.setListener()
        // The success toast reads "info" while the failure branch reads "msg". The local history
        // is emptied only after the server confirms with status 1.
        iv_clean_record.setOnClickListener {
            BaseXUtils.post(this,"/goods/delSearch",sh!!.getStringParam("token"), object :
                BaseXUtils.GetDataCallback {
                override fun success(result: String) {
                    if(1 == JSONObject(result).getInt("status")){
                        var info: String = JSONObject(result).getString("info")
                        toast.showLongToast(this@SearchActivity,info)
                        mySearchList.clear()
                        mySearchAdapter!!.refreshList(mySearchList)
                    }else{
                        var msg: String = JSONObject(result).getString("msg")
                        toast.showLongToast(this@SearchActivity,msg)
                    }
                }
                override fun failed(error: String) {
                    Log.d("lalala",error)
                }
            })
        }
        tv_cancel.setOnClickListener {
            finish()
        }

        et_search.setOnKeyListener(object : View.OnKeyListener{
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                var flag = false;
                // Key listeners see both ACTION_DOWN and ACTION_UP for Enter, so acting only on
                // down keeps the result from being sent twice. An empty field is still returned as
                // an empty keyword.
                if (keyCode == KeyEvent.KEYCODE_ENTER ) {
                    if(event!!.action == KeyEvent.ACTION_DOWN ){
                        //隐藏输入法键盘
                        hideSoftKeyBoard();
                        //把输入的关键字返回给上一个页面
                        intent.putExtra("keywords",et_search.text.toString())
                        setResult(1,intent)
                        finish()
                        flag = true; //截断事件的进一步传递
                    }
                }
                return flag;
            }

        })
    }

    /**
     * 点击空白位置 隐藏软键盘
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // On every touch-down the keyboard is hidden if the touch falls outside the focused
        // ClearEditText, and the event is then dispatched normally, so taps still reach their
        // views.
        if (ev!!.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideInput(v, ev)) {
                val imm = this@SearchActivity.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
                imm.hideSoftInputFromWindow(v!!.windowToken, 0)
            }
            return super.dispatchTouchEvent(ev)
        }
        // Other actions go to the window first and fall back to onTouchEvent if nothing there
        // consumed them.
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)
    }

    /**
     * Returns true only when the focused view is a ClearEditText and the touch lies outside its
     * window bounds. For example, with a field at left 40, top 200, width 600 and height 100, a
     * touch at (300, 250) is inside and gives false, and (300, 350) gives true. The comparisons
     * are strict, so a touch exactly on an edge counts as outside.
     */
    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is ClearEditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.height
            val right = left + v.width
            return if (event.x > left && event.x < right && event.y > top && event.y < bottom) {
                false
            } else true
        }
        // With no focus, or focus on any other view type, the keyboard is left alone.
        return false
    }
}
