// Stand-in for the app-update dialog library (com.vector.update_app), which no registry serves:
// only the members this app calls, written from its call sites.
package com.vector.update_app;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * The network layer the update manager works through; the app supplies it (update.AppDownloadNetwork).
 */
public interface HttpManager extends Serializable {

    void asyncPost(String url, Map<String, String> params, Callback callBack);

    /** Downloads url into the file path/fileName, reporting progress from 0 to 1. */
    void download(String url, String path, String fileName, FileCallback callback);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    interface FileCallback {
        void onProgress(float progress, long total);

        void onBefore();

        void onResponse(File file);

        void onError(String error);
    }
}
