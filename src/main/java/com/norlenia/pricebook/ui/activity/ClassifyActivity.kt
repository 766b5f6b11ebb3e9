/*
 * Shows the home grid of categories, first from the LitePal cache and then from the server, and
 * opens a brand screen for a tapped category. The in-memory list is shared with the adapter, so
 * every load clears or fills it in place and then notifies the adapter. Landscape uses a 4-column
 * grid and portrait a 2-column grid, and the user's toggle is saved under "orien". Event-bus
 * messages post stored usage intervals and apply an orientation. Two back presses within two
 * seconds leave the app.
 */
package com.norlenia.pricebook.ui.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.util.Log
import android.view.KeyEvent
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norlenia.pricebook.R
import com.norlenia.pricebook.adapter.CategoryAdapter
import com.norlenia.pricebook.bean.CategoryBean
import com.norlenia.pricebook.bean.TimeBean
import com.norlenia.pricebook.base.BaseActivity
import com.norlenia.pricebook.update.AppUpdateManager
import com.norlenia.pricebook.utils.BaseXUtils
import com.norlenia.pricebook.utils.GlideUtil
import kotlinx.android.synthetic.main.classify.*

import org.json.JSONArray
import org.json.JSONObject
import org.litepal.LitePal
import kotlin.system.exitProcess

class ClassifyActivity : BaseActivity() {
    /**
     * Backing list handed to the adapter. The loaders change it in place and then call
     * notifyDataSetChanged, and the field is never reassigned.
     */
    private val list = ArrayList<CategoryBean>()
    private val adapter = CategoryAdapter(list, this)
    private var myUpdateManager: AppUpdateManager? = null
    /**
     * Time of the last back press that showed the exit hint; zero until the first press.
     */
    private var exitTime: Long = 0
    val TAG = "ClassifyActivity"

    override fun setLayoutId(): Int {
        return R.layout.classify
    }

    override fun initView() {
        super.initView()
        iv_jump_search.visibility = View.GONE
        iv_filter.visibility = View.GONE
        iv_back.visibility = View.GONE
        // Of the header icons, only the orientation toggle is shown on this screen.
        iv_orientation.visibility = View.VISIBLE

    }

    /**
     * Both managers are created in initData. The orientation handlers swap between them, so they
     * expect initData to have run.
     */
    var gridLayoutManager: GridLayoutManager? = null
    var vLayoutManager: GridLayoutManager? = null
    override fun initData() {
        super.initData()
        gridLayoutManager = GridLayoutManager(this, 4)
        vLayoutManager = GridLayoutManager(this, 2)
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rv_home_category.layoutManager = gridLayoutManager
        } else {
            rv_home_category.layoutManager = vLayoutManager
        }
        rv_home_category.adapter = adapter
        adapter.setListener(object : CategoryAdapter.onItemClickListener {
            override fun onItemClick(position: Int) {
                // The tapped row's cat_id is passed on so the next screen knows which category was
                // chosen.
                startActivity(
                    Intent(
                        this@ClassifyActivity,
                        BrandActivity::class.java
                    ).putExtra("cat_id", list[position].cat_id)
                )
            }
        })
    }


    private fun showList() {
        // Fetches categories with the stored token. On status 1 the list is replaced with server
        // data and each row is upserted into LitePal. Any other status toasts the server's
        // error_description, and a request failure is only logged.
        BaseXUtils.post(this, "Index/catlist", sh!!.getStringParam("token"), object : BaseXUtils.GetDataCallback {
            override fun success(result: String) {
                val json = JSONObject(result)
                if (1 == json.getInt("status")) {
                    list.clear()
                    val data: JSONArray = json.getJSONArray("data")
                    // An empty array still clears the list, so the grid ends up empty after the
                    // hint is shown.
                    if (data.length() == 0) {
                        toast!!.showLongToast(this@ClassifyActivity, "暂无分类！")
                    }
                    val list = (0 until data.length()).map { data.getJSONObject(it) }
                    list.forEach {
                        val categoryBean = CategoryBean(
                            it.getString("cat_name"),
                            it.getString("thumb"),
                            it.getJSONObject("color_style").getString("shadow"),
                            it.getJSONObject("color_style").getString("bg_color"),
                            it.getInt("cat_id"),
                            false)
                        val find: List<CategoryBean> =
                            LitePal.where("cat_id=?", it.getInt("cat_id").toString())
                                .find(CategoryBean::class.java)
                        // Upsert keyed on cat_id. An existing row's id is copied so updateAll
                        // rewrites that row; otherwise a new row is saved. Repeated fetches
                        // therefore do not duplicate cached categories.
                        if (find.size > 0) {
                            categoryBean.id = find[0].id
                            categoryBean.updateAll("cat_id=?", it.getInt("cat_id").toString())
                        } else {
                            categoryBean.save()
                        }
                        this@ClassifyActivity.list.add(categoryBean)
                    }
                    adapter.notifyDataSetChanged()
                } else {
                    toast!!.showShortToast(this@ClassifyActivity, json.getString("error_description"))
                }

            }

            override fun failed(error: String) {
                Log.d("lalala", error)
            }
        })
    }

    /**
     * Reapplies the layout manager that matches the new orientation, then redraws.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rv_home_category.layoutManager = gridLayoutManager
        } else {
            rv_home_category.layoutManager = vLayoutManager
        }
        adapter.notifyDataSetChanged()

    }

    private fun changeOrientation() {
        // Toggle between portrait and landscape and remember the choice
        Log.d(TAG, "initVp: ${resources.configuration.orientation}")
        // The layout manager is swapped right away rather than waiting for a configuration change.
        // For example, landscape now gives portrait with the 2-column grid.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            sh!!.putIntParam("orien", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            rv_home_category.layoutManager = vLayoutManager
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            sh!!.putIntParam("orien", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            rv_home_category.layoutManager = gridLayoutManager
        }
        adapter.notifyDataSetChanged()
    }

    override fun setListener() {
        super.setListener()
        rl_to_cart.setOnClickListener {
            startActivity(Intent(this, UserInfoActivity::class.java).putExtra("index", 2))
        }
        iv_avatar.setOnClickListener {
            startActivity(Intent(this, UserInfoActivity::class.java))
        }
        iv_orientation.setOnClickListener {
            changeOrientation()
        }

        // On an "uptime" event, reads the stored TimeBean JSON and posts each interval as
        // start_time/end_time in a "times" array, along with the device model.
        LiveEventBus.get("uptime", String::class.java).observe(this, Observer {
            val uptime = sh!!.getStringParam("uptime")
            val fromJson = Gson().fromJson(uptime, TimeBean::class.java)
            val list = fromJson.list
            val jsonObject = JsonObject()
            val times = JsonArray()
            list.forEach {
                val jsonObject = JsonObject()
                jsonObject.addProperty("start_time", it.startTime)
                jsonObject.addProperty("end_time", it.endTime)
                times.add(jsonObject)
            }
            jsonObject.add("times", times)
            jsonObject.addProperty("device", "Android")
            jsonObject.addProperty("device_name", Build.MODEL)
            BaseXUtils.post(this, "index/visit_log", sh!!.getStringParam("token"), jsonObject.toString(), object : BaseXUtils.GetDataCallback {
                override fun success(result: String) {
                    // Removing the posted times after a successful post keeps the same intervals
                    // from being sent again. On failure they stay stored. A session opened while
                    // the post was on its way stays stored, so the next stop can close and post it.
                    val rest = Gson().fromJson(sh!!.getStringParam("uptime"), TimeBean::class.java)?.list?.drop(fromJson.list.size)
                    sh!!.putStringParam("uptime", if (rest.isNullOrEmpty()) "" else Gson().toJson(TimeBean().apply { setList(ArrayList(rest)) }))
                }

                override fun failed(error: String) {
                }
            })
            Log.d(TAG, "setListener: ${Build.MODEL}")
        })
        // Any value other than the portrait constant is treated as landscape.
        LiveEventBus.get("orien", Int::class.java).observe(this, Observer {
            if (it == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        })
    }

    override fun onResume() {
        super.onResume()
        GlideUtil.LoadCircleUnBorderImage(this, sh!!.getStringParam("avatar"), iv_avatar)
        // The badge is hidden at 0, and counts above 99 show as "99+". For example, 150 shows 99+
        // and 7 shows 7.
        tv_cart_num.visibility = if (sh!!.getIntParam("cart_num") == 0) View.GONE else View.VISIBLE
        tv_cart_num.text = "${if (sh!!.getIntParam("cart_num") > 99) "99+" else sh!!.getIntParam("cart_num")}"
        // Loading runs only while the list is empty, so returning after data has arrived does not
        // refetch. getDb shows the cache first, and showList then replaces it with server data.
        if (list.size == 0) {
            initUpdate()
            getDb()
            showList()
        }
    }

    private fun getDb() {
        list.clear()
        // Replaces the list with all cached rows that showList saved earlier.
        LitePal.findAll(CategoryBean::class.java).let {
            list.addAll(it)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Example: with exitTime at 0, a press shows the hint, records the time and consumes the
        // key. A second press within 2000 ms sends the home intent and ends the process.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                toast!!.showLongToast(this, "再按一次退出程序")
                exitTime = System.currentTimeMillis()
                return true
            } else {
                val main = Intent(Intent.ACTION_MAIN)
                main.addCategory(Intent.CATEGORY_HOME);
                startActivity(main);
                exitProcess(0)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun initUpdate() {
        // The update check runs only while "showUpdate" is false; the no-new-app callback writes
        // false again.
        if (!sh!!.getBooleanParam("showUpdate")) {
            myUpdateManager = AppUpdateManager(this)
            myUpdateManager!!.setOnAppUpdateListener(object : AppUpdateManager.OnAppUpdateListener {
                override fun noNewApp(error: String?) {
                    sh!!.putBooleanParam("showUpdate", false)
                }
            })
            myUpdateManager!!.update()
        }
    }

}
