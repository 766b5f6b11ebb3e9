/*
 * Wraps SharedPreferences: the login token, username, login flag and generic typed params live in
 * the "islogin" file, and the agreement and first-run flags live in "user". Each method reopens
 * its file, and every write uses commit, which saves synchronously.
 */
package com.norlenia.pricebook

import android.content.Context

import java.util.HashMap

class ShareHelper(private val mContext: Context) {

    /**
     * Missing keys come back as empty strings, so a logged-out state reads as two empty values
     * rather than nulls.
     */
    fun read(): Map<String, String> {
        val data: MutableMap<String, String> = HashMap()
        val sp = mContext.getSharedPreferences("islogin", Context.MODE_PRIVATE)
        data["token"] = sp.getString("token", "")!!
        data["username"] = sp.getString("username", "")!!
        return data
    }

    /**
     * Stores credentials only; the islogin flag is separate and must be set through setLogin.
     */
    fun login(token: String, username: String) {
        val sp = mContext.getSharedPreferences("islogin", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString("token", token)
        editor.putString("username", username)
        editor.commit()
    }

    fun setLogin(islogin: Boolean) {
        val sp = mContext.getSharedPreferences("islogin", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putBoolean("islogin", islogin)
        editor.commit()
    }

    fun isLogin(): Boolean {
        val sp = mContext.getSharedPreferences("islogin", Context.MODE_PRIVATE)
        return sp.getBoolean("islogin", false)
    }

    /**
     * Reads the "username" file and "userName" key, not the username saved by login.
     */
    val name: String
        get() = mContext.getSharedPreferences("username", Context.MODE_PRIVATE)
                .getString("userName", "")!!

    fun getStringParam(key: String): String {
        return mContext.getSharedPreferences("islogin", Context.MODE_PRIVATE)
                .getString(key, "")!!
    }

    fun getBooleanParam(key: String): Boolean {
        val sp = mContext.getSharedPreferences("islogin", Context.MODE_PRIVATE)
        return sp.getBoolean(key, false)
    }

    /**
     * Absent keys give 0, so a stored 0 and no entry look the same.
     */
    fun getIntParam(key: String): Int {
        val sp = mContext.getSharedPreferences("islogin", Context.MODE_PRIVATE)
        return sp.getInt(key, 0)
    }

    fun putStringParam(key: String, value: String) {
        mContext.getSharedPreferences("islogin", Context.MODE_PRIVATE).edit()
            .putString(key, value).commit()
    }

    fun putIntParam(key: String, value: Int) {
        mContext.getSharedPreferences("islogin", Context.MODE_PRIVATE).edit()
            .putInt(key, value).commit()
    }

    fun putBooleanParam(key: String, value: Boolean) {
        mContext.getSharedPreferences("islogin", Context.MODE_PRIVATE).edit()
            .putBoolean(key, value).commit()
    }

    fun isAgree(): Boolean =
        mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("isAgree", false)

    /**
     * Writes to the "user" file; isAgree sees the value only when key is "isAgree".
     */
    fun putAgreement(key: String, value: Boolean) {
        mContext.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean(key, value)
            .commit()
    }

    /**
     * Stays true until false is stored under "isFirst" in the "user" file, for example via
     * putAgreement.
     */
    fun isFirst(): Boolean {
        return mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("isFirst", true)
    }
}
