/*
 * LitePal model for one selectable attribute value, keyed by an id.
 */
package com.norlenia.pricebook.bean

import org.litepal.crud.LitePalSupport

class AttrListBean(var id: Int,var value: String, var select: Boolean) : LitePalSupport(){

}
