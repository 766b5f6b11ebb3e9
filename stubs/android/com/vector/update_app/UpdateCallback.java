// Stand-in for the app-update dialog library (com.vector.update_app), which no registry serves:
// only the members this app calls, written from its call sites.
package com.vector.update_app;

/**
 * Receives the answer of UpdateAppManager.checkNewApp.
 */
public abstract class UpdateCallback {

    /** Turns the server's answer into an UpdateAppBean; a thrown exception counts as no new app. */
    protected abstract UpdateAppBean parseJson(String json);

    /** A newer version exists: by default the update dialog opens. */
    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        updateAppManager.showDialog();
    }

    /** No newer version, or the check failed; silent by default. */
    protected void noNewApp(String error) {
    }
}
