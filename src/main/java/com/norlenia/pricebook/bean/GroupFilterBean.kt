/*
 * Persistable record pairing an attribute id and name with a category id.
 */
package com.norlenia.pricebook.bean

import org.litepal.crud.LitePalSupport

class GroupFilterBean(var attr_id: Int, var cat_id: Int, var attr_name: String) : LitePalSupport()
