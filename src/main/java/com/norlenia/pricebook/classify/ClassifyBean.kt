package com.norlenia.pricebook.classify

/**
 * One child series in the left list of the series detail; choose marks the highlighted entry.
 */
class ClassifyBean(var classifyName: String, var classifyId: Int, var type: Int, var choose: Boolean) {

    fun isChoose() = choose
}
