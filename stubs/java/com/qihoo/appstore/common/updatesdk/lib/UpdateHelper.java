/** Stand-in for the Qihoo app-store update SDK UpdateHelper (not served, not rebuilt): the check finds no update and does nothing. */
package com.qihoo.appstore.common.updatesdk.lib;

import android.content.Context;

public class UpdateHelper {
    private static final UpdateHelper INSTANCE = new UpdateHelper();

    public static UpdateHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int themeColor) {
    }

    public void setDebugMode(boolean debug) {
    }

    public void autoUpdate(String packageName, boolean isShowProgress, long intervalMillis) {
    }
}
