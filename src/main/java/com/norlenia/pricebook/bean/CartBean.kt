/*
 * LitePal model of one cart entry; price is kept as text and attrList may be null.
 */
package com.norlenia.pricebook.bean

import java.util.ArrayList

import org.litepal.crud.LitePalSupport

class CartBean(var goodsId: Int, var recId: Int, var goodsName: String, var goodsPrice: String, var goodsNum: Int, var goodsImg: String, var select: Int, var attrList: ArrayList<String>?) : LitePalSupport() {


}
