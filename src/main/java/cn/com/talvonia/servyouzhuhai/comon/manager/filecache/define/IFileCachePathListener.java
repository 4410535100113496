/*
 * Single-method callback through which FileCacheManager returns a file's local path.
 */
package cn.com.talvonia.servyouzhuhai.comon.manager.filecache.define;

/**
 * FileCacheManager 取得文件后的回调（主线程），filePath 为本地路径；取不到时为 ""。
 */
public interface IFileCachePathListener {

    void getFilePath(String filePath);
}
