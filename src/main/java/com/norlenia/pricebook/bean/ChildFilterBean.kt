/*
 * LitePal model for one filter option with its value, filter and selection.
 */
package com.norlenia.pricebook.bean

import org.litepal.crud.LitePalSupport

class ChildFilterBean(var id: Int, var value: String, var ed: Int,var filter: String,var selected: Boolean) : LitePalSupport() {

}
