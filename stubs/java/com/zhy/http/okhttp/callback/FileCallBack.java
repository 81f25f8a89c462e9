/*
 * Saves the response body to a file and posts read progress to the main thread.
 */
package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/** Stand-in for the (not served) okhttputils FileCallBack: saves the body as destFileDir/destFileName, reporting inProgress on the main Looper. */
public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        Handler delivery = new Handler(Looper.getMainLooper());
        final long total = response.body().contentLength();
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        byte[] buf = new byte[2048];
        long sum = 0;
        int lastPercent = -1;
        try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                final float progress = total > 0 ? sum * 1.0f / total : 0;
                // Progress is posted only when the whole percent changes, unlike the library,
                // which posts it after every read.
                if ((int) (progress * 100) == lastPercent) continue;
                lastPercent = (int) (progress * 100);
                delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total, id);
                    }
                });
            }
        }
        return file;
    }
}
