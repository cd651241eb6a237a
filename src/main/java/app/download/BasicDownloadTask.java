/*
 * Downloads one URL over HTTP into a sibling ".tmp" file and renames it to the target path once
 * the body is fully read. At priority 0 it resumes from the temp file's length with a Range
 * header, and a 206 reply keeps the bytes already on disk. The listener gets the starting byte
 * count first and then each chunk's size. The method returns 0 for success, 1 for failure and 3
 * for cancellation. Socket timeouts repeat the whole attempt until the retry budget is spent, and
 * any other exception fails at once.
 */
package app.download;

import android.os.SystemClock;
import android.util.Log;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import util.AppContext;
import util.CancelSignal;
import app.util.FileUtils;
import util.IoUtils;
import util.LogUtils;
import util.ToastUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;

import http.HttpClientProvider;

/**
 * 开启一个http连接，利用cdn的支持range，保存未完成的下载进度，下次下载时继续
 */
public class BasicDownloadTask implements Downloader {

    @Override
    public int download(DownloadRequest request, CancelSignal signal, ProgressListener listener) {
        String httpUrl = request.getUrl();
        String path = request.getPath();
        // The priority picks the mode: 0 resumes from the temp file, 2 downloads even when the
        // target already exists, and any other value restarts from byte zero.
        int type = request.getPriority();
        long size = request.getTotalSize();

        boolean success = false;
        RandomAccessFile raf = null;
        Response response = null;
        InputStream is = null;

        File destFile = new File(path);
        File realFile = new File(path + ".tmp");

        int retries = request.getRetries();
        // Each pass is one full attempt. A timeout loops again, and a cancel seen here leaves
        // success false, which ends in result 3.
        while (!signal.isCancelled()) {
            try {
                if (type != 2) {
                    // A non-empty target counts as done: its length is reported as both progress
                    // and total, and 0 is returned without any request.
                    if (destFile.exists() && destFile.length() > 0) {
                        long length = destFile.length();
                        listener.onProgress(httpUrl, length, length);
                        IoUtils.closeQuietly(is);
                        IoUtils.closeQuietly(raf);
                        IoUtils.closeQuietly(response);
                        return 0;
                    }
                }

                request.getFetchOptions();
                if (request.isIgnoreCache() && LogUtils.testMode) {
                    if (httpUrl.contains("cdn-one.example") || httpUrl.contains("cdn-two.example")) {
                        ToastUtils.show(AppContext.getInstance().getContext(), "当前使用的是cdn服务器");
                    } else {
                        ToastUtils.show(AppContext.getInstance().getContext(), "当前使用的是OSS服务器, 请切换到cdn服务器");
                    }
                }

                Request.Builder builder = new Request.Builder().get().url(httpUrl.replace(" ", "%20"));
                // Example: a 4000-byte temp file at priority 0 sends "bytes=4000-", while other
                // priorities start at 0 and send no Range header.
                long startPos = type == 0 ? realFile.length() : 0L;
                if (type == 0) {
                    builder.header("range", "bytes=" + startPos + "-");
                }

                response = HttpClientProvider.getInstance().getClient().newCall(builder.build()).execute();
                if (signal.isCancelled()) {
                    //cancel
                    IoUtils.closeQuietly(is);
                    IoUtils.closeQuietly(raf);
                    IoUtils.closeQuietly(response);
                    return 3;
                }

                int responseCode = response.code();
                if (responseCode < 200 || responseCode >= 300) {
                    IoUtils.closeQuietly(is);
                    IoUtils.closeQuietly(raf);
                    IoUtils.closeQuietly(response);
                    return 1;
                }

                ResponseBody body = response.body();
                if (body == null) {
                    IoUtils.closeQuietly(is);
                    IoUtils.closeQuietly(raf);
                    IoUtils.closeQuietly(response);
                    return 1;
                }
                MediaType mediaType = body.contentType();
                // An HTML reply fails the download unless the URL itself ends in .html, so such a
                // page is not saved as the file.
                if (mediaType != null && "html".equals(mediaType.subtype()) && !httpUrl.endsWith(".html")) {
                    IoUtils.closeQuietly(is);
                    IoUtils.closeQuietly(raf);
                    IoUtils.closeQuietly(response);
                    return 1;
                }

                FileUtils.prepareFile(realFile.getAbsolutePath(), type != 0);
                is = body.byteStream();

                long contentLength = body.contentLength();
                // Kept bytes count only on a 206. Example: 4000 bytes on disk plus a 206 carrying
                // 6000 bytes give totalSize 10000. A 200 carrying 10000 bytes gives originalSize
                // 0, and setLength(0) below truncates the temp file so the body is written from
                // its start.
                long originalSize = responseCode == 206 ? startPos : 0L;
                long totalSize = contentLength + originalSize;

                if (LogUtils.DEBUG) {
                    Log.i("BasicDownloadTask", "httpUrl:" + httpUrl + " responseCode:" + responseCode + " contentType:" + mediaType + " originalSize:" + originalSize + " totalSize:" + totalSize);
                }

                raf = new RandomAccessFile(realFile, "rw");
                raf.setLength(originalSize);
                raf.seek(originalSize);
                // This call reports the kept bytes as one amount, and later calls pass only each
                // chunk's size, so listeners add the values up.
                listener.onProgress(httpUrl, originalSize, totalSize);

                byte[] data = new byte[8192];
                int n;
                while ((n = is.read(data)) != -1) {
                    // The chunk is written before the cancel check, so the temp file keeps every
                    // byte read and a later priority-0 run resumes after it.
                    raf.write(data, 0, n);
                    if (signal.isCancelled()) {
                        break;
                    }
                    listener.onProgress(httpUrl, n, totalSize);
                    if (LogUtils.testMode && size > 0) {
                        SystemClock.sleep(size);
                    }
                }

                if (signal.isCancelled()) {
                    IoUtils.closeQuietly(is);
                    IoUtils.closeQuietly(raf);
                    return 3;
                }

                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(raf);
                IoUtils.closeQuietly(response);

                success = true;
                break;
            } catch (SocketTimeoutException e) {
                // Example: retries 2 allows two repeat passes, and the third timeout takes it to
                // -1 and returns 1.
                retries -= 1;
                LogUtils.error("DownloadTask", e);
                // 超时重试次数用完则失败
                if (retries < 0) {
                    return 1;
                }
            } catch (Exception e) {
                if (LogUtils.DEBUG) {
                    Log.i("DownloadTask", "download :" + e.getMessage());
                }
                LogUtils.error("DownloadTask", e);
                return 1;
            } finally {
                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(raf);
                IoUtils.closeQuietly(response);
            }
        }

        if (success) {
            return renameTempFile(request, realFile, destFile);
        }

        return 3;
    }

    /**
     * Returns 0 when the temp file is renamed onto the target and 1 when renameTo fails.
     */
    protected int renameTempFile(DownloadRequest request, File tempFile, File destFile) {
        FileUtils.prepareFile(destFile.getAbsolutePath(), true);
        if (tempFile.renameTo(destFile)) {
            return 0;
        }
        return 1;
    }
}
