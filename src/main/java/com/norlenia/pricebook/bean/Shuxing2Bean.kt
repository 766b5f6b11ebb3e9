/*
 * Persistable value and name with goods id and image; goodsBean starts null.
 */
package com.norlenia.pricebook.bean

import org.litepal.crud.LitePalSupport

class Shuxing2Bean(var value : String, var name:String, var goodsId: Int, var img: String) : LitePalSupport() {
    var goodsBean : GoodsBean? = null
}
