package com.norlenia.pricebook.bean

import com.norlenia.pricebook.brand.SeriesListBean
import java.util.ArrayList

import org.litepal.crud.LitePalSupport

/**
 * A brand of one category. putaway is the shelf state (1 = on the shelf); save marks a brand
 * whose goods and series are stored locally.
 */
class BrandsBean(var catId: Int, var brandId: Int, var brandName: String, var brandLogo: String, var select: Boolean, var putaway: Int) :
    LitePalSupport() {

    /**
     * Named id, so LitePal fills it with the row's generated key.
     */
    var id = 0
    var save = false
    var goodsBeanList = ArrayList<GoodsBean>()
    var seriesBeanList = ArrayList<SeriesListBean>()

    fun isSave() = save
}
