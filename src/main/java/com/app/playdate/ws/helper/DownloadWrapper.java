/*
 * Downloads a URL into an app folder on a background thread and reports progress, success or
 * failure to one listener on the main thread. downloadFile returns an id at once. Both the worker
 * thread and the main-thread callbacks check the shared cancelled set, so cancelDownload stops the
 * copy and also silences callbacks that are still queued. unRegisterDownloadManager silences every
 * callback but lets running downloads finish.
 */
package com.app.playdate.ws.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DownloadWrapper {
    /**
     * Static, so ids count up from 1 across every instance in the process.
     */
    private static long lastId;
    private final Context context;
    private DownloadResponse downloadResponse;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<Long> cancelled = Collections.synchronizedSet(new HashSet<Long>());

    public interface DownloadResponse {
        void onDownloadSuccess(long downloadId, String path);

        void onDownloadProgress(long downloadId, double progress);

        void onDownloadError(long downloadId, String error);
    }

    public DownloadWrapper(Context context, DownloadResponse downloadResponse) {
        this.context = context;
        this.downloadResponse = downloadResponse;
    }

    public long downloadFile(final String url) {
        final long id = ++lastId;
        // Prefers the app's external files directory and falls back to the internal cache when
        // external storage is unavailable. The file is named after the URL's last path segment, so
        // two URLs ending in the same segment write to the same file.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        final File file = new File(dir, Uri.parse(url).getLastPathSegment());
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("Download failed (" + connection.getResponseCode() + ")");
                    }
                    long total = connection.getContentLength(), done = 0;
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int read;
                    try {
                        // The read comes before the cancel check, so after a cancel at most one
                        // more buffer is read and then thrown away.
                        while ((read = in.read(buffer)) != -1 && !cancelled.contains(id)) {
                            out.write(buffer, 0, read);
                            done += read;
                            // Progress is posted only when the server sent a length; with 20000
                            // bytes, the first 8192-byte buffer posts 40.96.
                            if (total > 0) {
                                post(id, 1, null, done * 100.0 / total);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    // A cancelled download is deleted and gets no callback at all.
                    if (cancelled.contains(id)) {
                        file.delete();
                    } else {
                        post(id, 0, file.getAbsolutePath(), 100);
                    }
                } catch (Exception e) {
                    // Any failure, including a non-200 status, removes the partial file. The error
                    // text falls back to the exception's toString when the exception has no
                    // message.
                    file.delete();
                    post(id, 2, e.getMessage() == null ? e.toString() : e.getMessage(), 0);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
        return id;
    }

    /**
     * kind picks the callback: 0 is success with text as the path, 1 is progress, and any other
     * value is an error with text as the message. The check runs on the main thread, so a cancel
     * or unregister made after posting still drops the call.
     */
    private void post(final long id, final int kind, final String text, final double progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadResponse == null || cancelled.contains(id)) {
                    return;
                }
                if (kind == 0) {
                    downloadResponse.onDownloadSuccess(id, text);
                } else if (kind == 1) {
                    downloadResponse.onDownloadProgress(id, progress);
                } else {
                    downloadResponse.onDownloadError(id, text);
                }
            }
        });
    }

    public void cancelDownload(long... ids) {
        for (long id : ids) {
            cancelled.add(id);
        }
    }

    public void unRegisterDownloadManager() {
        downloadResponse = null;
    }
}
