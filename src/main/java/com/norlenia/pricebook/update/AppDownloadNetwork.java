/*
 * Adapts the update library's HttpManager to xUtils. asyncPost sends a form POST, and download
 * saves a file, both relaying xUtils callbacks to the library's. Waiting, start, cancel and finish
 * events call nothing on the library's callback, so a cancelled request reports neither a response
 * nor an error.
 */
package com.norlenia.pricebook.update;

import androidx.annotation.NonNull;

import com.vector.update_app.HttpManager;

import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Map;

/**
 * Network layer of the update dialog, done with xUtils like the rest of the app.
 */
public class AppDownloadNetwork implements HttpManager {

    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull final Callback callBack) {
        RequestParams requestParams = new RequestParams(url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Each map entry becomes one body field, so an empty map posts no fields.
            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
        }
        // StringCallback passes the body on unparsed; the library's callback reads it.
        x.http().post(requestParams, new StringCallback(callBack));
    }

    /**
     * Downloads url to path/fileName, reporting progress as a fraction of total.
     */
    @Override
    public void download(@NonNull String url, @NonNull String path, @NonNull String fileName, @NonNull final FileCallback callback) {
        RequestParams requestParams = new RequestParams(url);
        requestParams.setSaveFilePath(path + File.separator + fileName);
        // onBefore fires synchronously here, before the request is handed to xUtils.
        callback.onBefore();
        x.http().get(requestParams, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Progress is reported only while downloading and with a known total, since a
                // total of zero or less would give an infinite or meaningless fraction. Example:
                // 2,500,000 of 10,000,000 bytes reports 0.25.
                if (isDownloading && total > 0) {
                    callback.onProgress(current / (float) total, total);
                }
            }

            @Override
            public void onSuccess(File result) {
                // result is the file saved at the path set above.
                callback.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the exception's message is passed on, and it may be null for exceptions
                // that carry none.
                callback.onError(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Hands a text answer or the failure message to the update library's callback.
     */
    private static class StringCallback implements org.xutils.common.Callback.CommonCallback<String> {
        private final HttpManager.Callback callBack;

        StringCallback(HttpManager.Callback callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onSuccess(String result) {
            callBack.onResponse(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // As in download, the library gets the message, not the exception itself.
            callBack.onError(ex.getMessage());
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
