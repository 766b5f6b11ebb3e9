/*
 * LitePal model holding one attribute value and whether it is selected.
 */
package com.norlenia.pricebook.bean

import org.litepal.crud.LitePalSupport

class AttrBean(var value: String, var select: Boolean) : LitePalSupport() {
}
