package com.norlenia.pricebook.bean

import java.util.ArrayList

import org.litepal.crud.LitePalSupport

/**
 * A goods category. shadow and bg_color are colour strings for Color.parseColor.
 */
class CategoryBean(var name: String, var img: String, var shadow: String, var bg_color: String, var cat_id: Int, var isSelect: Boolean) :
    LitePalSupport() {

    /**
     * Named id, so LitePal fills it with the row's generated key; separate from cat_id.
     */
    var id = 0
    var brandsBeanList = ArrayList<BrandsBean>()
}
