/*
 * LitePal model for one attribute with separate right and left chosen values, ids and nullable
 * option lists.
 */
package com.norlenia.pricebook.bean

import java.util.ArrayList

import org.litepal.crud.LitePalSupport

class EyeglassAttrBean(var attrName: String, var rightValue: String, var rightId: Int, var leftValue: String, var leftId: Int, var rightValues: ArrayList<AttrListBean>?, var leftValues: ArrayList<AttrListBean>?) : LitePalSupport() {

}
