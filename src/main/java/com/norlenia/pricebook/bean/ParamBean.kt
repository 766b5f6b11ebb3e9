/*
 * Persistable goods parameter row whose id starts at zero, outside the constructor.
 */
package com.norlenia.pricebook.bean

import org.litepal.crud.LitePalSupport

class ParamBean(
    var goodsid: Int,
    var name: String,
    var img: String,
    var value: String,
    var type: Int
) : LitePalSupport() {
    var id: Int = 0
}
