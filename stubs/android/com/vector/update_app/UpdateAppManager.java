// Stand-in for the app-update dialog library (com.vector.update_app), which no registry serves:
// only the members this app calls, written from its call sites.
package com.vector.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.util.Map;

/**
 * Asks the update URL for a newer version through the given HttpManager, shows the update dialog
 * and downloads the new APK. Installing it is left to the user: the finished file is only reported.
 */
public class UpdateAppManager {
    private final Activity mActivity;
    private final String mUpdateUrl;
    private final Map<String, String> mParams;
    private final HttpManager mHttpManager;
    private UpdateAppBean mUpdateApp;

    private UpdateAppManager(Builder builder) {
        mActivity = builder.activity;
        mUpdateUrl = builder.updateUrl;
        mParams = builder.params;
        mHttpManager = builder.httpManager;
    }

    public void checkNewApp(final UpdateCallback callback) {
        HttpManager.Callback answer = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                UpdateAppBean updateApp;
                try {
                    updateApp = callback.parseJson(result);
                } catch (Exception e) {
                    callback.noNewApp(String.valueOf(e));
                    return;
                }
                if (updateApp != null && updateApp.isUpdate()) {
                    mUpdateApp = updateApp;
                    callback.hasNewApp(updateApp, UpdateAppManager.this);
                } else {
                    callback.noNewApp("没有新版本");
                }
            }

            @Override
            public void onError(String error) {
                callback.noNewApp(error);
            }
        };
        mHttpManager.asyncPost(mUpdateUrl, mParams, answer);
    }

    /** Title with the new version, message with size and log; a mandatory update has no cancel. */
    void showDialog() {
        if (mActivity.isFinishing()) return;
        boolean constraint = mUpdateApp.isConstraint();
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle("发现新版本 " + text(mUpdateApp.getNewVersion()))
                .setMessage("新版本大小：" + text(mUpdateApp.getTargetSize()) + "\n\n" + text(mUpdateApp.getUpdateLog()))
                .setPositiveButton("立即更新", (dialog, which) -> download())
                .setCancelable(!constraint);
        if (!constraint) builder.setNegativeButton("以后再说", null);
        builder.show();
    }

    /** Saves the APK under the app's external files dir (cache dir if there is none). */
    @SuppressWarnings("deprecation")
    private void download() {
        String url = mUpdateApp.getApkFileUrl();
        String fileName = Uri.parse(url).getLastPathSegment();
        if (fileName == null || fileName.isEmpty()) fileName = "update.apk";
        File dir = mActivity.getExternalFilesDir(null);
        if (dir == null) dir = mActivity.getCacheDir();
        final ProgressDialog progress = new ProgressDialog(mActivity);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setTitle("正在下载");
        progress.setMax(100);
        progress.setCancelable(!mUpdateApp.isConstraint());
        progress.show();
        mHttpManager.download(url, dir.getAbsolutePath(), fileName, new HttpManager.FileCallback() {
            @Override
            public void onBefore() {
                progress.setProgress(0);
            }

            @Override
            public void onProgress(float p, long total) {
                progress.setProgress(Math.round(p * 100));
            }

            @Override
            public void onResponse(File file) {
                progress.dismiss();
                Toast.makeText(mActivity, "下载完成：" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(String error) {
                progress.dismiss();
                Toast.makeText(mActivity, "下载失败：" + error, Toast.LENGTH_LONG).show();
            }
        });
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public static class Builder {
        private Activity activity;
        private String updateUrl;
        private Map<String, String> params;
        private HttpManager httpManager;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        /** The app always asks for a POST, the only way this stand-in asks. */
        public Builder setPost(boolean post) {
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
