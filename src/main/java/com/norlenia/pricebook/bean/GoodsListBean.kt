/*
 * LitePal list row for a product; image and qrcode may be null.
 */
package com.norlenia.pricebook.bean

import org.litepal.crud.LitePalSupport

class GoodsListBean(var id: Int, var goodsId: Int, var name: String, var price: String, var img: String?, var qrcode: String?, var check: Boolean) : LitePalSupport() {

}
