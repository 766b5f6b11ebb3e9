/*
 * Persistable brand entry holding id, name, image, a select flag and putaway.
 */
package com.norlenia.pricebook.bean

import org.litepal.crud.LitePalSupport

class UserBrandBean(
    var id: Int, var name: String, var img: String,
    var select: Boolean, var putaway: Int
) : LitePalSupport()
