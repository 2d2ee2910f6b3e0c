package com.obrivio.marketing.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 后台下载apk到 getExternalFilesDir(DIRECTORY_DOWNLOADS)/fileName, 下载结束后清除apk_download标记
 */
public class DownloadUtils {

    private final Context context;

    public DownloadUtils(Context context, String url, String fileName) {
        this.context = context.getApplicationContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        new Thread(() -> download(url, dir, fileName)).start();
    }

    private void download(String url, File dir, String fileName) {
        boolean success = false;
        // Written to a temporary file first, so the screens only ever find a complete apk under
        // fileName.
        File tmpFile = new File(dir, fileName + ".tmp");
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful()) {
                dir.mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmpFile)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                success = tmpFile.renameTo(new File(dir, fileName));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        final boolean result = success;
        // On the main thread: the caller sets apk_download to true right after this constructor
        // returns, and that must come before it is cleared here.
        new Handler(Looper.getMainLooper()).post(() -> {
            SpUtil.setSharedBooleanData(context, "apk_download", false);
            ToastUtil.showShort(result ? "下载完成" : "下载失败，请稍后重试");
        });
    }
}
