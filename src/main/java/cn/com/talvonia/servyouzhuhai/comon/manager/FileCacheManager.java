/*
 * Fetches a file from an address into the app cache at most once and hands its local path back
 * through a listener. getFilePath runs download and the optional copy as one pool task, then
 * passes the listener call to handlerRunnable with true, so the path arrives only after any copy
 * exists. download writes into a .part file beside the final name and renames it when complete, so
 * only a finished download ever takes the final name.
 */
package cn.com.talvonia.servyouzhuhai.comon.manager;

import cn.com.talvonia.servyouzhuhai.comon.manager.filecache.define.IFileCachePathListener;

import com.app.baseframework.base.BaseApplication;
import com.app.baseframework.manager.ThreadPoolManager;
import com.app.baseframework.util.FileUtil;
import com.app.baseframework.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件缓存：网络文件下载到应用的缓存目录（每个地址一个目录，保留文件名），已下载过的直接使用，本地路径在主线程回调；
 * isSave 为 true 时另存一份到 savePath（文件名 fileName，为空时用原文件名）。
 */
public class FileCacheManager {

    /**
     * volatile lets the double-checked getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile FileCacheManager instance;

    private final OkHttpClient client = new OkHttpClient();

    public static FileCacheManager getInstance() {
        if (instance == null) {
            synchronized (FileCacheManager.class) {
                if (instance == null) {
                    instance = new FileCacheManager();
                }
            }
        }
        return instance;
    }

    public void getFilePath(final String url, final boolean isSave, final String savePath, final String fileName,
                            final IFileCachePathListener listener) {
        ThreadPoolManager.getInstance().handlerRunnable(new Runnable() {
            @Override
            public void run() {
                final String path = download(url);
                // An empty path skips the copy, and the listener still gets ""; with fileName
                // empty the copy keeps the cached file's name.
                if (isSave && StringUtil.isNotEmpty(path)) {
                    FileUtil.copyFile(path, savePath + File.separator + (StringUtil.isEmpty(fileName) ? FileUtil.getFileName(path) : fileName));
                }
                ThreadPoolManager.getInstance().handlerRunnable(new Runnable() {
                    @Override
                    public void run() {
                        listener.getFilePath(path);
                    }
                }, true);
            }
        }, false);
    }

    /** The cached copy of the file at url, downloaded when missing; "" when it cannot be had. */
    private String download(String url) {
        String name = FileUtil.getFileName(url.split("[?#]")[0]);
        // The directory comes from the hash of the whole address, query included, so the same file
        // asked for with ?v=1 and with ?v=2 is stored twice.
        File file = new File(BaseApplication.app.getCacheDir(), "filecache" + File.separator + Integer.toHexString(url.hashCode()) + File.separator + name);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        File part = FileUtil.getFile(file.getPath() + ".part");
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return "";
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return part.renameTo(file) ? file.getAbsolutePath() : "";
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partly written file so the next request starts over.
            part.delete();
            return "";
        }
    }
}
