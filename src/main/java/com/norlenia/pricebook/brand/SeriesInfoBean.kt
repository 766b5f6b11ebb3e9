/*
 * Persistable record with an id, an integer is_tupian flag and three string lists.
 */
package com.norlenia.pricebook.brand

import java.util.ArrayList

import org.litepal.crud.LitePalSupport

class SeriesInfoBean : LitePalSupport() {
    var id: Int = 0
    var is_tupian: Int = 0
    /**
     * Each list starts empty rather than null, so callers can add without checks.
     */
    var heng: ArrayList<String> = arrayListOf()
    var shu: ArrayList<String> = arrayListOf()
    var nav: ArrayList<String> = arrayListOf()
}
