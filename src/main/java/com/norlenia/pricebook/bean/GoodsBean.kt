/*
 * LitePal model for a product: the constructor takes ids, type, codes, name, image and market
 * price; description, shop price, images and four parameter lists are set afterwards.
 */
package com.norlenia.pricebook.bean

import java.util.ArrayList

import org.litepal.crud.LitePalSupport

class GoodsBean(var catId: Int, var brandId: Int, var goodsId: Int, var type: Int, var qrId: String, var goodsName: String, var goodsImg: String, var marketPrice: String) :
    LitePalSupport() {

    var brandsBean: BrandsBean? = null
    var id = 0
    var desc = ""
    var shopPrice = ""
    var imgList = ArrayList<String>()
    var shuxing1BeanList = ArrayList<ParamBean>()
    var shuxing2BeanList = ArrayList<ParamBean>()
    var shuxing3BeanList = ArrayList<ParamBean>()
    var shuxing4BeanList = ArrayList<ParamBean>()

    /**
     * Builds a blank product with zero ids and empty strings.
     */
    constructor() : this(0, 0, 0, 0, "", "", "", "") {

    }

}
