/*
 * Asks the server whether a newer app version exists, through the UpdateAppManager library with a
 * POST request, the AppDownloadNetwork HTTP layer and parameters fixed at construction. parseJson
 * turns the server's reply into the library's UpdateAppBean, and for an available update stores in
 * ShareHelper whether the prompt may be skipped. When there is no new version, the optional
 * OnAppUpdateListener is told, after the library's default handling. The Context must be an
 * Activity, because update() casts it.
 */
package com.norlenia.pricebook.update;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.norlenia.pricebook.Constant;
import com.norlenia.pricebook.ShareHelper;
import com.norlenia.pricebook.utils.AppUtils;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;

import java.util.HashMap;
import java.util.Map;

public class AppUpdateManager extends BaseManager{
    private static final String TAG = "AppUpdateManager";
    /**
     * Filled once in the constructor, so the version sent is the one read at construction.
     */
    Map<String, String> mParams;
    private String apkUrl =  "http://d.firim.top/lu7q?utm_source=fir&utm_medium=qr";
    private OnAppUpdateListener mOnAppUpdateListener;

    public AppUpdateManager(Context context) {
        super(context);
        initParams();
    }

    /**
     * 应用更新
     */
    public void update(){
        // Local instance captured by the callback to store the showUpdate flag.
        ShareHelper shareHelper = new ShareHelper(mContext);
        String APP_UPDATE_URL = Constant.localhost + "public/appversion";
        new UpdateAppManager
                .Builder()
                .setActivity((Activity) mContext)
                .setUpdateUrl(APP_UPDATE_URL)
                .setParams(mParams)
                //设置网络请求库(默认用的官方的HttpURLConnection实现的，也可以自己重写)
                .setHttpManager(new AppDownloadNetwork())
                .setPost(true)
                .build()
                .checkNewApp(new UpdateCallback() {
                    @Override
                    protected UpdateAppBean parseJson(String json) {
                        Gson gson = new Gson();
                        AppUpdateBean.DataBean app_data = gson.fromJson(json,AppUpdateBean.class).getData();
                        UpdateAppBean updateAppBean = new UpdateAppBean();
                        if (app_data.getUpdate()) {
                            updateAppBean.setApkFileUrl(app_data.getApkFileUrl());
                            updateAppBean.setUpdate("Yes");
                            // Concatenated with an empty string so the value reaches setNewVersion
                            // as a String.
                            updateAppBean.setNewVersion(""+app_data.getNewVersion());
                            updateAppBean.setUpdateLog(app_data.getUpdateLog());
                            updateAppBean.setTargetSize(app_data.getTargetSize());
                            updateAppBean.setConstraint(app_data.getIsMandatory());
                            // Stored as the inverse of mandatory: a mandatory update saves false,
                            // an optional one saves true.
                            shareHelper.putBooleanParam("showUpdate",!app_data.getIsMandatory());
                        } else {
                            updateAppBean.setUpdate("No");
                        }

                        return updateAppBean;
                    }

                    @Override
                    protected void noNewApp(String error) {
                        // The library's default handling runs first, then the listener gets the
                        // same message.
                        super.noNewApp(error);
                        if (mOnAppUpdateListener!=null){
                            mOnAppUpdateListener.noNewApp(error);
                        }
                    }
                });
    }

    /**
     * version comes from AppUtils.getVerName; device and is_hd are constant values.
     */
    private void initParams() {
        mParams = new HashMap<>();
        mParams.put("version", AppUtils.getVerName(mContext));
        mParams.put("device", "android");
        mParams.put("is_hd", "1");
    }
    /**
     * 已经是最新App
     * @param listener
     */
    public void setOnAppUpdateListener(OnAppUpdateListener listener) {
        mOnAppUpdateListener = listener;
    }

    public interface OnAppUpdateListener {
        void noNewApp(String error);
    }
}
