/*
 * Persistable series entry with title, cover, price, postscript and a selection flag.
 */
package com.norlenia.pricebook.bean

import org.litepal.crud.LitePalSupport

class SeriesBean(var seriesId : Int, var title : String, var cover: String
                      , var price : String, var postscript : String, var selected: Boolean) : LitePalSupport()
