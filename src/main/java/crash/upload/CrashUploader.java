/*
 * Sends crash files to a collection URL as a single-part multipart/form-data POST, and removes
 * each file once the server accepts it. uploadFile asks UploadLimiter first, checks the network
 * only for realtime sends, then calls postFile. On a 200 response it records the upload with
 * UploadLimiter and deletes the file. uploadAll feeds every pending file from IoUtils through the
 * same path. compressFile independently gzips a file into a sibling ".gz" file.
 */
package crash.upload;

import android.content.Context;

import com.umeng.commonsdk.framework.UMFrUtils;
import com.umeng.commonsdk.utils.UMUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

public final class CrashUploader {
    /**
     * The limiter runs before the network check, so a limited file is skipped even when offline.
     * Any Throwable is logged and swallowed. A non-200 response or an exception leaves the file on
     * disk for a later attempt.
     */
    public static void uploadFile(Context context, String collectUrl, File file, boolean realtime) {
        try {
            if (!UploadLimiter.canUpload(context, file)) {
                com.umeng.crash.Logger.getInstance().d("UCrash.Upload", "not send. limit skipped!");
                return;
            }

            if (realtime && !UMFrUtils.isOnline(context)) {
                com.umeng.crash.Logger.getInstance().d("UCrash.Upload", "not send. no network!");
                return;
            }
            com.umeng.crash.Logger.getInstance().i("UCrash.Upload", "send file: " + file.getName());
            boolean result = postFile(collectUrl, file, realtime);
            if (result) {
                UploadLimiter.recordUpload(context, file);
                file.delete();
            }

        } catch (Throwable e) {
            com.umeng.crash.Logger.getInstance().e("UCrash.Upload", "upload failed", e);
        }
    }
    /**
     * Sends with realtime false, so the online check is skipped and postFile uses its longer
     * timeouts.
     */
    public static void uploadAll(Context context, String collectUrl) {
        File[] files = IoUtils.listPendingFiles();
        for (File file : files) {
            uploadFile(context, collectUrl, file, false);
        }
    }

    /**
     * Writes "<name>.gz" beside the source and overwrites any existing one. The source file is
     * kept. On failure the partial output is deleted and null is returned.
     */
    public static File compressFile(File file) {
        FileInputStream in = null;
        GZIPOutputStream out = null;
        IoUtils.preparePath(file.getPath());
        File outFile = new File(file.getParent(), file.getName() + ".gz");
        try {
            in = new FileInputStream(file);
            out = new GZIPOutputStream(new FileOutputStream(outFile, false));
            byte[] buf = new byte[8192];
            int read;
            while ((read = in.read(buf)) > 0) {
                out.write(buf, 0, read);
            }
            // finish() writes the gzip trailer before the finally block closes the streams.
            out.finish();
            com.umeng.crash.Logger.getInstance().d("UCrash.Upload", "zip success, file: " + outFile.getName());
        } catch (Throwable e) {
            com.umeng.crash.Logger.getInstance().e("UCrash.Upload", "zip failed, file: " + outFile.getName(), e);
            outFile.delete();
            return null;
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
        }
        return outFile;
    }

    public static boolean postFile(String collectUrl, File file, boolean realtime) throws Exception {
        HttpURLConnection conn = null;
        DataOutputStream outputStream = null;
        FileInputStream fis = null;
        boolean uploadResult = true;
        long begin = System.currentTimeMillis();
        com.umeng.crash.Logger.getInstance().d("UCrash.Upload", "upload to " + collectUrl + "\n" + file.getName() + ", file size: " + file.length());

        // Files under 256 bytes or over 819200 bytes (800 * 1024) are deleted here and return
        // false. uploadFile therefore neither records them nor deletes them again.
        if (file.length() < 256) {
            com.umeng.crash.Logger.getInstance().w("UCrash.Upload", "file length < 256B, ignored");
            file.delete();
            return false;
        }

        if (file.length() > 800 * 1024) {
            com.umeng.crash.Logger.getInstance().w("UCrash.Upload", "file length > 800K, ignored");
            file.delete();
            return false;
        }

        String appKey = AppConfig.getInstance().appKey;
        URL url = new URL(collectUrl);
        conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            int ct;
            int rt;
            // Realtime sends allow 1 s to connect and 3 s to read, while batch sends allow 10 s
            // and 30 s.
            if (realtime) {
                ct = 1000;
                rt = 3000;
            } else {
                ct = 10000;
                rt = 30000;
            }
            conn.setConnectTimeout(ct);
            conn.setReadTimeout(rt);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("ak", appKey);
            // The same begin timestamp goes into ts, into the signed string (appKey, a fixed
            // string, then begin, hashed with MD5), and into the cost measurement logged at the
            // end.
            conn.setRequestProperty("ts", String.valueOf(begin));
            conn.setRequestProperty("sign", UMUtils.MD5(appKey + "YOUR_SIGN_SECRET" + begin));
            String BOUNDARY = "----WebKitFormBoundaryP0Rfzlf32iRoMhmb";
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            try {
                outputStream = new DataOutputStream(conn.getOutputStream());
                // 第一部分， 一定要加上 --
                outputStream.writeBytes("--" + BOUNDARY + "\r\n");
                // 第二部分
                outputStream.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\""
                        + file.getName() + "\"" + "\r\n");
                // The blank line ends the part headers. The part carries no Content-Type of its
                // own.
                outputStream.writeBytes("\r\n");
                fis = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = fis.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }
                // 结束符, 一定要加上 --
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes("--" + BOUNDARY + "--" + "\r\n");
                outputStream.flush();
            } finally {
                IoUtils.closeQuietly(outputStream);
                IoUtils.closeQuietly(fis);
            }
            // The response code is read only after the body stream is closed, and only 200 counts
            // as success. Redirects or other 2xx codes return false.
            int resp = conn.getResponseCode();
            com.umeng.crash.Logger.getInstance().d("UCrash.Upload", "resp code: " + resp);
            uploadResult = resp == 200;
        } finally {
            try {
                // The connection is dropped even when writing threw. A failure to disconnect is
                // only logged, so it never hides the original exception.
                conn.disconnect();
            } catch (Throwable e) {
                com.umeng.crash.Logger.getInstance().e("UCrash.Upload", "disconnect failed", e);
            }
            com.umeng.crash.Logger.getInstance().i("UCrash.Upload", "upload cost: " + (System.currentTimeMillis() - begin) + " ms");
        }
        return uploadResult;
    }

}
