/*
 * Shows one eyeglass series as a price grid: a left list of child series, a top table of power
 * ranges built by hand from nested LinearLayouts, and a horizontal RecyclerView of category cards
 * fed by Goods2Item1Adapter. On each new view, initView reads the series id, type and title from
 * the arguments. initData then wires both adapters, draws any cached JSON from LitePal (getDb) and
 * posts to "Index/SeriesChile" (getLeft). getLeft fills the left list and calls getGoods for the
 * first child, or for the series itself when it has no children; getGoods caches the answer and
 * renders it the same way getDb does. getTop must run before getCatList, because it fills
 * dzListLeft, whose strings are the keys getCatList looks up in each product's price map.
 */
package com.norlenia.pricebook.ui.fragment

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norlenia.pricebook.Constant
import com.norlenia.pricebook.OnItemClickListener
import com.norlenia.pricebook.R
import com.norlenia.pricebook.ShareHelper
import com.norlenia.pricebook.base.BaseVpLazyFragment
import com.norlenia.pricebook.brand.SeriesListBean
import com.norlenia.pricebook.classify.ClassifyAdapter
import com.norlenia.pricebook.classify.ClassifyBean
import com.norlenia.pricebook.table2.CatListBean
import com.norlenia.pricebook.table2.ChileBean
import com.norlenia.pricebook.table2.EyeGoodsBean
import com.norlenia.pricebook.table2.Goods2Item1Adapter
import com.norlenia.pricebook.table2.PriceGoodsBean
import com.norlenia.pricebook.utils.BaseXUtils
import com.norlenia.pricebook.utils.LogUtil

import org.json.JSONArray
import org.json.JSONObject
import org.litepal.LitePal

/**
 * Extends BaseVpLazyFragment, which supplies sh, toast, mActivity and the initView, initData and
 * setListener hooks that this class overrides.
 */
@Suppress("UNREACHABLE_CODE", "DEPRECATION", "DeferredResultUnused")
class EyeglassDetailFragment : BaseVpLazyFragment() {

    /**
     * Stays -1 until initView reads "id". It keys the LitePal cache row in getDb and getGoods, and
     * it is the first id that getLeft posts.
     */
    private var seriesId = -1
    /**
     * getCatList refills CatList in place and then notifies this adapter, so the card list is
     * redrawn without setting a new adapter.
     */
    var catAdapter: Goods2Item1Adapter? = null

    /**
     * Starts false. It chooses the row-height formula in getTop and is passed into every
     * EyeGoodsBean built in getCatList.
     */
    private var isDown = false
    /**
     * Selects which "top" array key and which product entry are shown: 0 or 1 normally, while 3
     * reads key "1" from an object-shaped product. A left-list click resets it to 0, the toggle
     * flips it, and getTop may flip it when the chosen array is empty.
     */
    var type = 0
    /**
     * Holds one CatListBean per entry of the "GoodsList" array, rebuilt from scratch by every
     * getCatList call.
     */
    var CatList = ArrayList<CatListBean>()
    /**
     * Child series of the current series, as returned by "Index/SeriesChile". A load or a click
     * leaves exactly one of them with choose set.
     */
    private var lefts = ArrayList<ClassifyBean>()
    private var leftAdapter: ClassifyAdapter? = null

    /**
     * One parameter map shared by getLeft and getGoods. It is cleared before each request is
     * filled, so keys from one request never carry into the next.
     */
    private var map: HashMap<String, Any>? = null

    private val TAG = "MainActivityE"
    /**
     * Child strings of the chosen top array, in the order their rows are drawn. getCatList uses
     * each one as a key into a product's prices, so each price list lines up row for row with the
     * top table.
     */
    private var dzListLeft = ArrayList<String>()
    /**
     * Starts as the "type" argument and is then replaced by the chosen child's type. A value of 0
     * or 1 picks one of two label pairs for the show text and the toggle; any other value leaves
     * the labels as they are.
     */
    var state = -1

    /**
     * Lets the host learn how much the cart count changed when a card item is clicked.
     */
    interface OnCartNumChangeListener {
        fun onNumChange(num: Int)
    }

    /**
     * Must be set before any card item is clicked, because the click handler dereferences it with
     * !!.
     */
    var listener: OnCartNumChangeListener? = null

    fun setOnCartNumChangeListener(listener: OnCartNumChangeListener) {
        this.listener = listener
    }

    companion object {
        /**
         * Stores the four values under "id", "index", "type" and "name". initView reads "id",
         * "type" and "name".
         */
        fun newInstance(id: Int, index: Int, type: Int, name: String): EyeglassDetailFragment {
            val fragment = EyeglassDetailFragment()
            val args = Bundle()
            args.putInt("id", id)
            args.putInt("index", index)
            args.putInt("type", type)
            args.putString("name", name)
            fragment.arguments = args
            return fragment
        }
    }

    override fun setLayoutId() = R.layout.fragment_eyeglass_detail

    /**
     * Rewrites the same keys in the existing bundle, so the fragment must already have arguments,
     * as newInstance gives it. The new values are read only when initView runs again.
     */
    fun updateArguments(mid: Int, index: Int, type: Int, name: String) {
        arguments!!.putInt("id", mid)
        arguments!!.putInt("index", index)
        arguments!!.putInt("type", type)
        arguments!!.putString("name", name)
    }

    override fun isLazyLoad(): Boolean = false
    override fun isImmersionBarEnabled(): Boolean = false
    /**
     * The flag the toggle tests on each click. getDb and getGoods set it to false just before
     * their programmatic click, so that first click lands in the branch that sets type 0.
     */
    var isDz = true
    override fun initView() {
        super.initView()

        // The ShareHelper is built only once and then reused, for the token and for cart_num.
        if (sh == null) {
            sh = ShareHelper(activity!!)
        }
        // Falls back to -1 when the key is missing; state is likewise -1, which matches neither
        // label branch.
        seriesId = arguments!!.getInt("id", -1)
        state = arguments!!.getInt("type", -1)
        // Sets the title text from the "name" argument.
        requireView().findViewById<TextView>(R.id.tv_title_name).text =
            arguments!!.getString("name")
    }

    /**
     * Adapters and layout managers must be in place before getDb and getLeft run, because both end
     * by notifying these adapters.
     */
    override fun initData() {
        super.initData()
        catAdapter = Goods2Item1Adapter(CatList, mActivity!!)
        leftAdapter = ClassifyAdapter(lefts, mActivity!!)

        val catManager = LinearLayoutManager(mActivity)
        // Horizontal, so the category cards scroll sideways.
        catManager.orientation = LinearLayoutManager.HORIZONTAL

        requireView().findViewById<RecyclerView>(R.id.goods_info_recycler).layoutManager = catManager

        catAdapter!!.setOnItemClickListener(object : Goods2Item1Adapter.OnItemClickListener {
            override fun onItemClick(position: Int) {

                // The value the adapter reports is added to the stored cart_num and then sent to
                // the listener as the change. For example, a stored 2 and a reported 3 store 5 and
                // send 3.
                sh!!.putIntParam("cart_num", sh!!.getIntParam("cart_num") + position)
                listener!!.onNumChange(position)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.goods_info_recycler).adapter = catAdapter
        catAdapter!!.notifyDataSetChanged()


        requireView().findViewById<RecyclerView>(R.id.left_list).layoutManager =
            LinearLayoutManager(mActivity)
        leftAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {

                // Clears every flag before setting the tapped row, so only one child is marked as
                // chosen.
                for (i in lefts.indices) {
                    lefts[i].choose = false
                }
                lefts[position].choose = true

                // The new child starts on the type-0 table, and state follows that child's type so
                // the labels match it.
                type = 0
                state = lefts[position].type
                getGoods(lefts[position].classifyId)

                leftAdapter!!.notifyDataSetChanged()

            }
        })
        requireView().findViewById<RecyclerView>(R.id.left_list).adapter = leftAdapter
        leftAdapter!!.notifyDataSetChanged()
        // Every new view (another series from the drawer, or a rotation rebuild) loads again: the
        // cached series data is drawn first, then the network request replaces it.
        getDb()
        // Runs after getDb, so the cached table is on screen while the request is pending.
        getLeft(seriesId)
    }

    /**
     * Adds nothing to the base class hook.
     */
    override fun setListener() {
        super.setListener()

    }

    private fun getLeft(id: Int) {
        if (null == map) {
            map = HashMap()
        }
        Log.d(TAG, "getLeft: $id")
        map!!.clear()
        // Each request carries the token stored in ShareHelper.
        map!!["token"] = sh!!.getStringParam("token")
        map!!["id"] = id
        BaseXUtils.post(mActivity!!, "Index/SeriesChile", map!!, object : BaseXUtils.GetDataCallback {
            override fun success(result: String) {
                // An answer that arrives while the pager rebuilds this page has no view to fill; the new view asks again.
                if (view == null) return
                val resultJson = JSONObject(result)
                // Only status 1 is treated as success; any other status shows the server's
                // error_description as a toast.
                if (1 == resultJson.getInt("status")) {
                    // The list is emptied before it is refilled, so a repeated load does not
                    // append duplicates.
                    lefts.clear()
                    val jsonArray = resultJson.getJSONArray("data")
                    // A series with no children hides the left list and loads goods by the series
                    // id itself.
                    if (jsonArray.length() == 0) {
                        getGoods(id)
                        requireView().findViewById<RecyclerView>(R.id.left_list).visibility =
                            View.GONE

                        return
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.left_list).visibility =
                            View.VISIBLE
                    }
                    for (a in 0 until jsonArray.length()) {
                        val json = jsonArray.getJSONObject(a)
                        lefts.add(
                            ClassifyBean(
                                json.getString("series_name"),
                                json.getInt("id"),
                                json.getInt("type"),
                                false
                            )
                        )

                    }
                    // The array has at least one entry here, so index 0 exists. The first child is
                    // selected and its goods are requested.
                    lefts[0].choose = true
                    getGoods(lefts[0].classifyId)
                    // state follows the first child's type, which picks the label pair when its
                    // goods are drawn.
                    state = lefts[0].type
                    leftAdapter!!.notifyDataSetChanged()

                } else {
                    toast!!.showShortToast(
                        mActivity!!,
                        resultJson.getString("error_description")
                    )
                }
            }

            // A failure is only logged, so the left list keeps its previous contents.
            override fun failed(error: String) {
                Log.d("lalala", error)
            }
        },false)
    }

    /**
     * Draws the table and cards from the JSON last cached for this series. Nothing happens when
     * there is no row or its seriesInfo is empty. Unlike getGoods, the toggle is shown whenever
     * both keys "0" and "1" exist, even if one of their arrays is empty.
     */
    private fun getDb() {
        // Only the first matching row is used.
        val seriesListBeans =
            LitePal.where("seriesid=?", seriesId.toString()).find(SeriesListBean::class.java)
        if (seriesListBeans.size > 0) {
            val bean = seriesListBeans[0]
            val data = bean.seriesInfo
            if (!data.isNullOrEmpty()) {
                val json = JSONObject(data)
                getNav(json.getJSONArray("nav"))
                val top = json.getJSONObject("top")
                // Draws with the current type. When the toggle is wired below, its click draws the
                // table again with type 0.
                getTop(top.toString())
                if (top.has("0") && top.has("1")) {
                    top.optJSONArray("0")
                    top.optJSONArray("1")
                    requireView().findViewById<TextView>(R.id.tv_eyeglass_type).visibility =
                        View.VISIBLE
                    // Set to false so the programmatic click below takes the else branch.
                    isDz = false
                    requireView().findViewById<TextView>(R.id.tv_eyeglass_type)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(it: View?) {
                                // Switching to type 1: the show text and the toggle text move to
                                // the second label pair chosen by state.
                                if (isDz) {
                                    isDz = false
                                    type = 1
                                    if (state == 0) {
                                        requireView().findViewById<TextView>(R.id.show).text = "定制片"
                                        requireView().findViewById<TextView>(R.id.tv_eyeglass_type).text =
                                            "显示现片"
                                    } else if (state == 1) {
                                        requireView().findViewById<TextView>(R.id.show).text = "单光"
                                        requireView().findViewById<TextView>(R.id.tv_eyeglass_type).text =
                                            "显示散光"
                                    }

                                } else {
                                    isDz = true
                                    type = 0
                                    if (state == 0) {
                                        requireView().findViewById<TextView>(R.id.show).text = "现片"
                                        requireView().findViewById<TextView>(R.id.tv_eyeglass_type).text =
                                            "显示定制片"
                                    } else if (state == 1) {
                                        requireView().findViewById<TextView>(R.id.show).text = "散光"
                                        requireView().findViewById<TextView>(R.id.tv_eyeglass_type).text =
                                            "显示单光"
                                    }
                                }
                                // getTop runs before getCatList so that dzListLeft holds the keys
                                // of the type just chosen.
                                getTop(json.getJSONObject("top").toString())
                                getCatList(
                                    json.getJSONArray("catList"),
                                    json.getJSONArray("GoodsList")
                                )
                            }
                        })
                    // The listener's first run shows type 0 and its labels; each tap then flips.
                    requireView().findViewById<TextView>(R.id.tv_eyeglass_type).callOnClick()
                } else {
                    // Without both keys there is no toggle, so only the type-0 label for the
                    // current state is set and the toggle is hidden.
                    if (state == 0) {
                        requireView().findViewById<TextView>(R.id.show).text = "现片"

                    } else if (state == 1) {
                        requireView().findViewById<TextView>(R.id.show).text = "散光"
                    }
                    requireView().findViewById<TextView>(R.id.tv_eyeglass_type).visibility =
                        View.GONE
                }
                // Runs in both branches. After the toggle's first click it rebuilds the same cards
                // a second time with the same type.
                getCatList(json.getJSONArray("catList"), json.getJSONArray("GoodsList"))
            }
        }
    }

    /**
     * Fetches one series' goods by cid, stores the answer as the cache of the current series and
     * renders it. On failure it empties the table and the cards.
     */
    private fun getGoods(cid: Int) {
        if (null == map) {
            map = HashMap()
        }
        map!!.clear()
        map!!["token"] = sh!!.getStringParam("token")
        map!!["id"] = cid
        Log.d(TAG, "getGoods: $cid")
        BaseXUtils.post(mActivity, "Goods/newinfos", map!!, object : BaseXUtils.GetDataCallback {
            override fun success(result: String) {
                if (view == null) return
                val resultJson = JSONObject(result)
                if (1 == resultJson.getInt("status")) {
                    val data = resultJson.getJSONObject("data")
                    val jsonStr = data.toString()
                    val seriesListBeans =
                        LitePal.where("seriesid=?", seriesId.toString())
                            .find(SeriesListBean::class.java)
                    // The response is cached under seriesId, the parent series id, not cid. The
                    // next getDb for this series therefore shows whichever child was loaded last.
                    if (seriesListBeans.size > 0) {
                        val bean = seriesListBeans[0]
                        // Overwrites the cached JSON and saves the row by its id, so the next
                        // getDb for this series draws this answer.
                        bean.seriesInfo = jsonStr
                        bean.seriesName = bean.seriesName
                        bean.update(bean.id.toLong())
                    }
                    // Drawing follows the same order as in getDb: nav, then top, then the toggle,
                    // then the cards.
                    getNav(data.getJSONArray("nav"))
                    getTop(data.getJSONObject("top").toString())
                    if (data.getJSONObject("top").has("0") && data.getJSONObject("top")
                            .has("1")
                    ) {
                        data.getJSONObject("top").optJSONArray("0")
                        data.getJSONObject("top").optJSONArray("1")
                        // The toggle is visible only when both arrays have at least one row. For
                        // example, if "0" has 4 rows and "1" has none, the toggle is hidden, but
                        // its listener is still set and clicked once.
                        if (data.getJSONObject("top").optJSONArray("0").length() >= 1 && data.getJSONObject(
                                "top"
                            ).optJSONArray("1").length() >= 1
                        ) {
                            requireView().findViewById<TextView>(R.id.tv_eyeglass_type).visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_eyeglass_type).visibility =
                                View.GONE
                        }
                        // Set to false so the programmatic click below selects type 0.
                        isDz = false
                        requireView().findViewById<TextView>(R.id.tv_eyeglass_type)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(it: View?) {
                                    // Flips to type 1 and shows the second label pair for the
                                    // current state.
                                    if (isDz) {
                                        isDz = false
                                        type = 1
                                        if (state == 0) {
                                            requireView().findViewById<TextView>(R.id.show).text =
                                                "定制片"
                                            requireView().findViewById<TextView>(R.id.tv_eyeglass_type).text =
                                                "显示现片"

                                        } else if (state == 1) {
                                            requireView().findViewById<TextView>(R.id.show).text =
                                                "单光"
                                            requireView().findViewById<TextView>(R.id.tv_eyeglass_type).text =
                                                "显示散光"
                                        }

                                    } else {
                                        // Flips back to type 0 and shows the first label pair for
                                        // the current state.
                                        isDz = true
                                        type = 0
                                        if (state == 0) {
                                            requireView().findViewById<TextView>(R.id.show).text =
                                                "现片"
                                            requireView().findViewById<TextView>(R.id.tv_eyeglass_type).text =
                                                "显示定制片"

                                        } else if (state == 1) {
                                            requireView().findViewById<TextView>(R.id.show).text =
                                                "散光"
                                            requireView().findViewById<TextView>(R.id.tv_eyeglass_type).text =
                                                "显示单光"
                                        }
                                    }
                                    // Redraws from the same response data, so repeated taps cost
                                    // no new request.
                                    getTop(data.getJSONObject("top").toString())
                                    getCatList(
                                        data.getJSONArray("catList"),
                                        data.getJSONArray("GoodsList")
                                    )
                                }
                            })
                        // The listener's first run shows type 0 and its labels; each tap then flips.
                        requireView().findViewById<TextView>(R.id.tv_eyeglass_type).callOnClick()
                    } else {
                        // Without both keys, the type-0 label for the current state is shown and
                        // the toggle is hidden.
                        if (state == 0) {
                            requireView().findViewById<TextView>(R.id.show).text = "现片"

                        } else if (state == 1) {
                            requireView().findViewById<TextView>(R.id.show).text = "散光"
                        }
                        requireView().findViewById<TextView>(R.id.tv_eyeglass_type).visibility =
                            View.GONE
                    }
                    // Draws the cards for whichever type is now set.
                    getCatList(data.getJSONArray("catList"), data.getJSONArray("GoodsList"))

                } else {
                    toast!!.showShortToast(
                        mActivity!!,
                        resultJson.getString("error_description")
                    )
                }
            }

            // On failure the table and cards are emptied. INVISIBLE hides the toggle but keeps its
            // space in the layout.
            override fun failed(error: String) {
                if (view == null) return
                Log.d("lalala", error)
                requireView().findViewById<LinearLayout>(R.id.goods2_top).removeAllViews()
                requireView().findViewById<TextView>(R.id.tv_eyeglass_type).visibility =
                    View.INVISIBLE
                CatList.clear()
                catAdapter!!.notifyDataSetChanged()
            }

        }, true)
    }

    fun getNav(nav: JSONArray) {
    }

    /**
     * Rebuilds the top table inside goods2_top from the array for the current type and refills
     * dzListLeft to match its rows.
     */
    fun getTop(top: String) {
        // Emptied first so that the keys match only the rows drawn by this call.
        dzListLeft.clear()
        requireView().findViewById<LinearLayout>(R.id.goods2_top).removeAllViews()
        LogUtil.e("mainActivity的type=", "-" + type)
        // Type 3 reads the array under key "1"; any other type reads the array keyed by its own
        // number.
        val dz = if (type == 3)
            JSONObject(top).getJSONArray("1")
        else
            JSONObject(top).getJSONArray(type.toString())
        // Nothing for this type: switch to the other one, when that one has rows
        if (dz.length() < 1 && JSONObject(top).getJSONArray((1 - type).toString()).length() > 0) {
            // For types 0 and 1 this recurses at most once, because the flipped type was just
            // checked to have rows.
            type = 1 - type
            getTop(top)
            return
        }
        // Screen height in pixels. The navigation bar, when the device has one, is removed before
        // the value is converted to dp.
        val wm = mActivity!!.windowManager
        val point = Point()
        wm.defaultDisplay!!.getSize(point)
        var height = point.y
        if (Constant.checkDeviceHasNavigationBar(mActivity)) {
            height = Constant.px2dp(
                mActivity,
                height - Constant.getNavigationBarHeight(mActivity)
            )
        } else {
            height = Constant.px2dp(mActivity, height)
        }
        // Total count of child rows across all groups, which is the divisor of the row height.
        var union_count = 0
        for (i in 0 until dz.length()) {
            val json = dz.getJSONObject(i)
            val child = json.getJSONArray("chile")
            union_count += child.length()
        }
        // Each row's height in dp is a share of the usable screen height spread over every child
        // row of every group. For example, height 800 dp and 10 rows: collapsed (800*84/100 -
        // 257)/10 = 41 dp, expanded (800 - 360)/10 = 44 dp. Integer division drops the remainder;
        // with no rows at all nothing uses it.
        val rowHeight = if (!isDown)
            (height * 84 / 100 - 257) / maxOf(1, union_count)

        else
            (height - 360) / maxOf(1, union_count)
        // Each group becomes a horizontal row: a name cell with weight 1 beside a child column
        // with weight 3, so the name takes a quarter of the width.
        for (i in 0 until dz.length()) {
            val horizontalParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            val json = dz.getJSONObject(i)
            val father = LinearLayout(mActivity!!)
            father.orientation = LinearLayout.HORIZONTAL
            father.layoutParams = horizontalParams
            requireView().findViewById<LinearLayout>(R.id.goods2_top).addView(father)
            val tvParams = LinearLayout.LayoutParams(0, MATCH_PARENT)
            tvParams.weight = 1f
            val tv = TextView(mActivity!!)
            tv.layoutParams = tvParams
            tv.textSize = 12f
            tv.setTextColor(Color.parseColor("#666666"))
            tv.gravity = Gravity.CENTER
            tv.text = json.getString("variety_name")
            father.addView(tv)
            // A group with an empty variety_name hides its name cell and gets no vertical divider.
            if (json.getString("variety_name") != "" && json.getString("variety_name") != null) {
                val vLineOne = View(mActivity!!)
                // A 3 px white vertical divider between the name cell and the child column.
                vLineOne.layoutParams = LinearLayout.LayoutParams(3, MATCH_PARENT)
                vLineOne.setBackgroundColor(Color.parseColor("#ffffff"))
                father.addView(vLineOne)
            } else {
                tv.visibility = View.GONE
            }
            val childLayoutParams = LinearLayout.LayoutParams(0, WRAP_CONTENT)
            childLayoutParams.weight = 3f
            val childLayout = LinearLayout(mActivity!!)
            childLayout.orientation = LinearLayout.VERTICAL
            val child = json.getJSONArray("chile")
            childLayout.layoutParams = childLayoutParams
            father.addView(childLayout)
            val vLineTwo = View(mActivity!!)
            vLineTwo.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, 3)
            vLineTwo.setBackgroundColor(Color.parseColor("#ffffff"))
            // A 3 px white line under each group, added to goods2_top after that group's row.
            requireView().findViewById<LinearLayout>(R.id.goods2_top).addView(vLineTwo)
            for (c in 0 until child.length()) {
                val childTextParams =
                    LinearLayout.LayoutParams(MATCH_PARENT, Constant.dp2px(mActivity!!, rowHeight) - 3)
                val childText = TextView(mActivity!!)
                // Keys are added in drawing order, which is the order getCatList uses for each
                // price list.
                dzListLeft.add(child.getString(c))
                childText.text = child.getString(c)
                childText.layoutParams = childTextParams
                childText.textSize = 12f
                childText.setPadding(3, 3, 3, 3)
                childText.setTextColor(Color.parseColor("#666666"))
                childText.gravity = Gravity.CENTER
                childLayout.addView(childText)


                // c stays below child.length(), so every child row is followed by a line, the last
                // one included.
                if (c != child.length()) {
                    val vLineThree = View(mActivity!!)
                    vLineThree.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, 3)
                    vLineThree.setBackgroundColor(Color.parseColor("#ffffff"))
                    childLayout.addView(vLineThree)
                }
            }
        }
    }


    /**
     * Rebuilds CatList from two parallel arrays: entry i of Goods gives the goods rows of the
     * category whose header is entry i of CatLists. CatLists needs at least as many entries as
     * Goods, or getJSONObject throws.
     */
    fun getCatList(CatLists: JSONArray, Goods: JSONArray) {
        CatList.clear()
        LogUtil.e("返回值=", "$CatLists----$Goods")
        LogUtil.e(CatLists.toString())
        for (i in 0 until Goods.length()) {
            val GoodsList = Goods.getJSONArray(i)
            val topLists = ArrayList<EyeGoodsBean>()
            for (w in 0 until GoodsList.length()) {
                val prices = GoodsList.getJSONObject(w)
                // Each entry of a goods object's "list" becomes one EyeGoodsBean.
                for (n in 0 until prices.getJSONArray("list").length()) {
                    val list = prices.getJSONArray("list").getJSONObject(n)
                    val priceList = ArrayList<PriceGoodsBean>()
                    // One price for each top-table row. A missing or malformed entry becomes the
                    // placeholder PriceGoodsBean("", "", -1, ""), so the columns stay aligned. For
                    // example, with 3 keys and only 2 priced, the third entry is the placeholder.
                    for (m in 0 until dzListLeft.size) {
                        if (type == 3) {
                            try {
                                val price =
                                    list.getJSONObject("product").getJSONObject("1")
                                        .getJSONObject(dzListLeft[m])
                                val qrcode = price.getString("qrcode")
                                // optString lets a missing price become an empty string. A missing
                                // qrcode, relation or parent_name throws instead, which sends the
                                // entry to the placeholder.
                                val priceNum = price.optString("price")
                                val relation = price.getInt("relation")
                                val parentName = price.getString("parent_name")
                                priceList.add(PriceGoodsBean(qrcode, priceNum, relation, parentName))
                            } catch (e: Exception) {
                                priceList.add(PriceGoodsBean("", "", -1, ""))
                            }
                        } else {

                            try {
                                // Reads "product" as an array indexed by type.
                                val price =
                                    list.getJSONArray("product").getJSONObject(type)
                                        .getJSONObject(dzListLeft[m])
                                val qrcode = price.getString("qrcode")
                                val priceNum = price.optString("price")
                                val relation = price.getInt("relation")
                                val parentName = price.getString("parent_name")
                                priceList.add(PriceGoodsBean(qrcode, priceNum, relation, parentName))
                            } catch (e: Exception) {
                                // "product" may be an object keyed by type instead of an array
                                Log.d("lalala", type.toString())
                                // The object-shaped fallback is tried only for types 0 and 1. Any
                                // other type adds no entry at all when the array read fails.
                                if (type == 0) {
                                    try {
                                        val price =
                                            list.getJSONObject("product").getJSONObject("0")
                                                .getJSONObject(dzListLeft[m])
                                        val qrcode = price.getString("qrcode")
                                        val priceNum = price.optString("price")
                                        val relation = price.getInt("relation")
                                        val parentName = price.getString("parent_name")
                                        priceList.add(PriceGoodsBean(qrcode, priceNum, relation, parentName))
                                    } catch (e: Exception) {
                                        priceList.add(PriceGoodsBean("", "", -1, ""))
                                    }
                                } else if (type == 1) {
                                    try {
                                        val price =
                                            list.getJSONObject("product").getJSONObject("1")
                                                .getJSONObject(dzListLeft[m])
                                        val qrcode = price.getString("qrcode")
                                        val priceNum = price.optString("price")
                                        val relation = price.getInt("relation")
                                        val parentName = price.getString("parent_name")
                                        priceList.add(PriceGoodsBean(qrcode, priceNum, relation, parentName))
                                    } catch (e: Exception) {
                                        priceList.add(PriceGoodsBean("", "", -1, ""))
                                    }
                                }
                            }


                        }
                    }
                    // Type 0 shows the now_guangdu range; any other type shows custom_guangdu.
                    if (type == 0) {
                        topLists.add(EyeGoodsBean(
                            list.getString("name"), list.getString("abbe"),
                            list.getString("transmittance"), list.getString("refractive"),
                            priceList, list.getString("now_guangdu"), isDown
                        ))
                    } else {
                        topLists.add(EyeGoodsBean(
                            list.getString("name"), list.getString("abbe"),
                            list.getString("transmittance"), list.getString("refractive"),
                            priceList, list.getString("custom_guangdu"), isDown
                        ))
                    }

                }
            }
            val cats = ArrayList<ChileBean>()
            // The category's child names and counts, in the order they appear in "chile".
            for (c in 0 until CatLists.getJSONObject(i).getJSONArray("chile").length()) {
                val chile =
                    CatLists.getJSONObject(i).getJSONArray("chile").getJSONObject(c)
                cats.add(ChileBean(chile.getString("cat_name"), chile.getInt("number")))
            }
            // Pairs the category's parent_name with its child categories and its goods rows.
            CatList.add(
                CatListBean(
                    CatLists.getJSONObject(i).getString("parent_name"),
                    cats,
                    topLists
                )
            )
        }
        // The adapter is notified once, after every category has been built.
        catAdapter!!.notifyDataSetChanged()

    }
}
