/*
 * Sends HTTP requests through the xUtils library to addresses formed by prefixing
 * Constant.localhost to a relative url, and reports the raw response text or an error text to a
 * GetDataCallback. Each request method builds a RequestParams, starts an asynchronous get or post,
 * and most of them wrap the call in a loading dialog from StyledDialogUtils. On failure, most
 * methods ask NetUtil whether a network is available, map the exception type to a Chinese message
 * kept in the shared errorStr, show that message in an error dialog, and then call failed. The
 * dialog shows the mapped text, but failed receives the exception's own message, so callers see
 * different text than the user.
 */
package com.norlenia.pricebook.utils

import android.app.Activity
import android.util.Log

import com.norlenia.pricebook.Constant

import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLHandshakeException

import org.xutils.common.Callback
import org.xutils.ex.HttpException
import org.xutils.http.RequestParams
import org.xutils.x

object BaseXUtils {
    /**
     * Shared by every request: each connectivity-checked onError clears it and then sets the
     * mapped message, so after overlapping failures it holds whichever error was handled last;
     * uploadFile never writes it.
     */
    var errorStr = ""
    private val TAG = "BaseXUtils"

    /**
     * @param mActivity 页面
     * @param callback  回调
     */
    operator fun get(mActivity: Activity, url: String, parms: Map<String, Any>?, callback: GetDataCallback) {
        // GET request: the loading dialog is opened before the request starts and is closed only
        // in onSuccess, because onCancelled and onFinished here are empty.
        loadDialog(true, mActivity)
        LogUtil.d("get", Constant.localhost + url)
        val params = RequestParams(Constant.localhost + url)
        // A null map sends the bare url; each value is passed to addParameter as Any, so its
        // conversion to text is left to xUtils.
        if (parms != null) {
            for (key in parms.keys) {
                params.addParameter(key, parms[key])
            }
        }
        x.http().get(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                Log.d(TAG, "onSuccess: $result")
                loadDialog(false, mActivity)
                callback.success(result)
            }

            // The mapping below only runs when the connectivity check returns true; otherwise the
            // user and the callback both get the fixed no-network text.
            override fun onError(e: Throwable, isOnCallback: Boolean) {
                LogUtil.e("接口错误=", e.message.toString())
                if (NetUtil.getNetWorkStart(mActivity)) {
                    errorStr = ""
                    try {
                        // Branches are tested in order and the first match wins. Example: an
                        // HttpException with code 504 gives the network-abnormal text, code 404
                        // gives the address-not-found text, and any other code gives the
                        // server-error text only when the message equals "Internal Server Error"
                        // exactly, otherwise the generic request-failed text.
                        if (e is SocketTimeoutException) {
                            errorStr = "请求超时"
                        } else if (e is ConnectException) {
                            errorStr = "网络连接超时"
                        } else if (e is SSLHandshakeException) {
                            errorStr = "安全证书异常"
                        } else if (e is HttpException) {
                            errorStr = if (e.code == 504) {
                                "网络异常,请检查您的网络状态"
                            } else if (e.code == 404) {
                                "请求的地址不存在"
                            } else {
                                // The comparison is exact and case-sensitive, so any other wording
                                // of a 500 reason phrase falls through to the generic text.
                                if (e.message == "Internal Server Error") {
                                    "内部服务器错误"
                                } else {
                                    "请求失败"
                                }
                            }
                        } else if (e is UnknownHostException) {
                            errorStr = "域名解析失败"
                        } else {
                            // For unlisted exception types a null message yields the text
                            // "error:null", because string concatenation renders null as "null".
                            errorStr = "error:" + e.message
                        }
                    } catch (finalE: Exception) {
                        finalE.printStackTrace()
                    } finally {
                        // The finally block runs even if classification throws, so the error
                        // dialog and failed are always reached. failed gets e.message.toString(),
                        // which is the text "null" when the exception has no message.
                        StyledDialogUtils.getInstance().loadingError(mActivity, errorStr)
                        callback.failed(e.message.toString())
                    }
                } else {
                    StyledDialogUtils.getInstance().loadingError(mActivity, "当前没有网络")
                    callback.failed("当前没有网络")
                }
            }

            // Nothing is dismissed on cancellation, so a cancelled request leaves the loading
            // dialog open.
            override fun onCancelled(cex: Callback.CancelledException) {}
            override fun onFinished() {}
        })
    }

    /**
     * mActivity may be null only when showLoading is false: with showLoading true, every dialog
     * call uses mActivity!! and throws on null.
     */
    fun post(mActivity: Activity?, url: String, parms: Map<String, Any>?, callback: GetDataCallback?, showLoading: Boolean) {
        if (showLoading)
            loadDialog(true, mActivity!!)
        val params = RequestParams(Constant.localhost + url)
        var paramStr = ""
        if (parms != null) {
            for (key in parms.keys) {
                // The "token" key is moved into a request header and all other keys become
                // parameters. Example: {token="abc", id=5} sends header token=abc and parameter
                // id=5, and logs the url followed by "--token----id=5".
                if (key == "token") {
                    params.addHeader(key, parms[key].toString())
                    // Only a placeholder is appended for the token, so its value never reaches the
                    // log line.
                    paramStr += "--token--"
                } else {
                    params.addParameter(key, parms[key])
                    paramStr += "--$key=${parms[key]}"
                }
            }
            // The parameter log is written only when a map was given; a null map sends the bare
            // url with no log line.
            LogUtil.d("post_param", Constant.localhost + url + paramStr)
        }
        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                Log.d(TAG, "onSuccess: $result")
                LogUtil.d("值", result)
                // The dialog is closed only on success; onCancelled and onFinished are empty in
                // this overload.
                if (showLoading)
                    loadDialog(false, mActivity!!)
                if (null != callback) {
                    callback.success(result)
                }
            }

            override fun onError(e: Throwable, isOnCallback: Boolean) {
                LogUtil.e("接口错误=", e.message.toString())
                // With no activity, the connectivity check falls back to the application object
                // returned by x.app().
                if (NetUtil.getNetWorkStart(mActivity ?: x.app())) {
                    errorStr = ""
                    try {
                        if (e is SocketTimeoutException) {
                            errorStr = "请求超时"
                        } else if (e is ConnectException) {
                            errorStr = "网络连接超时"
                        } else if (e is SSLHandshakeException) {
                            errorStr = "安全证书异常"
                        } else if (e is HttpException) {
                            errorStr = if (e.code == 504) {
                                "网络异常,请检查您的网络状态"
                            } else if (e.code == 404) {
                                "请求的地址不存在"
                            } else {
                                if (e.message == "Internal Server Error") {
                                    "内部服务器错误"
                                } else {
                                    "请求失败"
                                }
                            }
                        } else if (e is UnknownHostException) {
                            errorStr = "域名解析失败"
                        } else {
                            errorStr = "error:" + e.message
                        }
                    } catch (finalE: Exception) {
                        finalE.printStackTrace()
                    } finally {
                        // Error dialogs appear only when showLoading is true, so a silent call
                        // reports failures through the callback alone.
                        if (showLoading)
                            StyledDialogUtils.getInstance().loadingError(mActivity!!, errorStr)
                        if (null != callback) {
                            callback.failed(e.message.toString())
                        }
                    }
                } else {
                    if (showLoading)
                        StyledDialogUtils.getInstance().loadingError(mActivity!!, "当前没有网络")
                    if (null != callback) {
                        callback.failed("当前没有网络")
                    }
                }
            }

            override fun onCancelled(cex: Callback.CancelledException) {}
            override fun onFinished() {}
        })
    }

    /**
     * 单一参数传递
     *
     * @param mActivity 页面
     * @param callback  回调
     */

    fun post(mActivity: Activity, url: String, param: String, callback: GetDataCallback?) {
        // Sends the given string as the token header with no body or parameters; the header value
        // is kept out of the log.
        loadDialog(true, mActivity)
        val params = RequestParams(Constant.localhost + url)
        params.addHeader("token", param)
        // Connect timeout in milliseconds: 30 * 1000 gives 30 seconds.
        params.connectTimeout = 30 * 1000
        LogUtil.d("post", Constant.localhost + url + "---token--")

        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                Log.d(TAG, "onSuccess: $result")
                LogUtil.d("值", result)
                // This dismiss runs again in onFinished, which xUtils calls after success, error
                // or cancellation, so the loading dialog is closed on every outcome.
                loadDialog(false, mActivity)
                if (null != callback) {
                    callback.success(result)
                }
            }

            override fun onError(e: Throwable, isOnCallback: Boolean) {
                LogUtil.e("接口错误=", e.message.toString())
                if (NetUtil.getNetWorkStart(mActivity)) {
                    errorStr = ""
                    try {
                        if (e is SocketTimeoutException) {
                            errorStr = "请求超时"
                        } else if (e is ConnectException) {
                            errorStr = "网络连接超时"
                        } else if (e is SSLHandshakeException) {
                            errorStr = "安全证书异常"
                        } else if (e is HttpException) {
                            errorStr = if (e.code == 504) {
                                "网络异常,请检查您的网络状态"
                            } else if (e.code == 404) {
                                "请求的地址不存在"
                            } else {
                                if (e.message == "Internal Server Error") {
                                    "内部服务器错误"
                                } else {
                                    "请求失败"
                                }
                            }
                        } else if (e is UnknownHostException) {
                            errorStr = "域名解析失败"
                        } else {
                            errorStr = "error:" + e.message
                        }
                    } catch (finalE: Exception) {
                        finalE.printStackTrace()
                    } finally {
                        StyledDialogUtils.getInstance().loadingError(mActivity, errorStr)
                        if (null != callback) {
                            callback.failed(e.message.toString())
                        }
                    }
                } else {
                    // Unlike the other overloads, the no-network branch here shows no dialog and
                    // only calls failed.
                    if (null != callback) {
                        callback.failed("当前没有网络")
                    }
                }
            }

            override fun onCancelled(cex: Callback.CancelledException) {
                loadDialog(false, mActivity)
            }

            override fun onFinished() {
                loadDialog(false, mActivity)
            }
        })
    }

    /**
     * Same token-only request as the overload above, but with no loading dialog opened at the
     * start. isShow is not read anywhere in the body.
     */
    fun post(mActivity: Activity, url: String, param: String, isShow: Boolean, callback: GetDataCallback?) {
        val params = RequestParams(Constant.localhost + url)
        params.addHeader("token", param)
        params.connectTimeout = 30 * 1000
        LogUtil.d("post", Constant.localhost + url + "---token--")
        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                Log.d(TAG, "onSuccess: $result")
                LogUtil.d("值", result)
                if (callback != null) {
                    callback.success(result)
                }
            }

            override fun onError(e: Throwable, isOnCallback: Boolean) {
                LogUtil.e("接口错误=", e.message.toString())
                // Errors still produce a dialog: the mapped message when the network check passes,
                // or the no-network text, which is shown whatever isShow holds.
                if (NetUtil.getNetWorkStart(mActivity)) {
                    errorStr = ""
                    try {
                        if (e is SocketTimeoutException) {
                            errorStr = "请求超时"
                        } else if (e is ConnectException) {
                            errorStr = "网络连接超时"
                        } else if (e is SSLHandshakeException) {
                            errorStr = "安全证书异常"
                        } else if (e is HttpException) {
                            errorStr = if (e.code == 504) {
                                "网络异常,请检查您的网络状态"
                            } else if (e.code == 404) {
                                "请求的地址不存在"
                            } else {
                                if (e.message == "Internal Server Error") {
                                    "内部服务器错误"
                                } else {
                                    "请求失败"
                                }
                            }
                        } else if (e is UnknownHostException) {
                            errorStr = "域名解析失败"
                        } else {
                            errorStr = "error:" + e.message
                        }
                    } catch (finalE: Exception) {
                        finalE.printStackTrace()
                    } finally {
                        StyledDialogUtils.getInstance().loadingError(mActivity, errorStr)
                        if (callback != null) {
                            callback.failed(e.message.toString())
                        }
                    }
                } else {
                    StyledDialogUtils.getInstance().loadingError(mActivity, "当前没有网络")
                    if (callback != null) {
                        callback.failed("当前没有网络")
                    }
                }
            }

            // Both cancellation and finish call the dismiss, so any loading dialog already on
            // screen is closed when this request ends.
            override fun onCancelled(cex: Callback.CancelledException) {
                loadDialog(false, mActivity)
            }

            override fun onFinished() {
                loadDialog(false, mActivity)
            }
        })
    }

    /**
     * 有token和值参数
     */
    fun post(mActivity: Activity, url: String, token: String, json: String, callback: GetDataCallback?) {
        // Posts a raw JSON string as the request body together with the token header.
        loadDialog(true, mActivity)
        val params = RequestParams(Constant.localhost + url)
        params.addHeader("token", token)
        // setBodyContent sends the string unchanged as the body; the JSON is written to the
        // error-level log in full.
        params.setBodyContent(json)
        LogUtil.e("post", Constant.localhost + url + "--json=" + json)
        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                Log.d(TAG, "onSuccess: $result")
                LogUtil.d("值", result)
                // Only the success path closes the loading dialog; onCancelled and onFinished
                // below are empty.
                loadDialog(false, mActivity)
                if (null != callback) {
                    callback.success(result)
                }
            }

            override fun onError(e: Throwable, isOnCallback: Boolean) {
                LogUtil.e("接口错误=", e.message.toString())
                if (NetUtil.getNetWorkStart(mActivity)) {
                    errorStr = ""
                    try {
                        if (e is SocketTimeoutException) {
                            errorStr = "请求超时"
                        } else if (e is ConnectException) {
                            errorStr = "网络连接超时"
                        } else if (e is SSLHandshakeException) {
                            errorStr = "安全证书异常"
                        } else if (e is HttpException) {
                            errorStr = if (e.code == 504) {
                                "网络异常,请检查您的网络状态"
                            } else if (e.code == 404) {
                                "请求的地址不存在"
                            } else {
                                if (e.message == "Internal Server Error") {
                                    "内部服务器错误"
                                } else {
                                    "请求失败"
                                }
                            }
                        } else if (e is UnknownHostException) {
                            errorStr = "域名解析失败"
                        } else {
                            errorStr = "error:" + e.message
                        }
                    } catch (finalE: Exception) {
                        finalE.printStackTrace()
                    } finally {
                        StyledDialogUtils.getInstance().loadingError(mActivity, errorStr)
                        if (null != callback) {
                            callback.failed(e.message.toString())
                        }
                    }
                } else {
                    StyledDialogUtils.getInstance().loadingError(mActivity, "当前没有网络")
                    if (null != callback) {
                        callback.failed("当前没有网络")
                    }
                }
            }

            // No dismiss happens here, so after a cancellation the loading dialog remains on
            // screen.
            override fun onCancelled(cex: Callback.CancelledException) {}
            override fun onFinished() {}
        })
    }

    /**
     * 上传文件
     */
    fun uploadFile(mActivity: Activity, path: List<String>, map: Map<String?, Any?>, callback: GetDataCallback) {
        // Uses the fixed path "upload" under Constant.localhost, with a multipart body so that
        // text fields and files can be sent together.
        val params = RequestParams(Constant.localhost + "upload")
        params.isMultipart = true
        for (key in map.keys) {
            // Each value is sent as its toString() text, so a null value is sent as the text
            // "null".
            params.addBodyParameter(key, map[key].toString())
        }

        for (i in path.indices) {
            // Files are named by list position: two paths give fields uploadfile0 and uploadfile1.
            // An empty list sends only the text fields.
            params.addBodyParameter("uploadfile$i", File(path[i]))
        }

        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                // No dialogs, no connectivity check and no errorStr update: success and failure go
                // straight to the callback, and failed gets the exception message as text.
                callback.success(result)
            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                callback.failed(ex.message.toString())
            }

            override fun onCancelled(cex: Callback.CancelledException) {}
            override fun onFinished() {}
        })
    }

    /**
     * Does nothing when activity is null. Otherwise true opens the shared loading dialog and false
     * dismisses it without needing the activity.
     */
    fun loadDialog(isShow: Boolean, activity: Activity?) {
        if (activity != null) {
            if (isShow) {
                StyledDialogUtils.getInstance().loading(activity)
            } else {
                StyledDialogUtils.getInstance().dismissLoading()
            }
        }
    }

    /**
     * success receives the raw response body. failed receives either the exception's message as
     * text or the fixed no-network text, never the mapped errorStr.
     */
    interface GetDataCallback {
        fun success(result: String)
        fun failed(error: String)
    }
}
