/*
 * Persistable value with goods id and image; goodsBean stays null until assigned.
 */
package com.norlenia.pricebook.bean

import org.litepal.crud.LitePalSupport

class Shuxing1Bean(var value : String, var goodsId: Int, var img: String) : LitePalSupport() {
    var goodsBean : GoodsBean? = null
}
