/*
 * LitePal model pairing an attribute's id, type, name and flag with its values.
 */
package com.norlenia.pricebook.bean

import java.util.ArrayList

import org.litepal.crud.LitePalSupport

class AttrTitleBean(var attr_id: Int, var attr_type: Int, var name: String, var is_main: Int, var values: ArrayList<AttrListBean>) : LitePalSupport() {

}
