/*
 * Stand-in for top.zibin.luban (Luban image compression, not served by Maven Central).
 * Own code with only the members this app uses.
 */
package top.zibin.luban;

import java.io.File;

/**
 * 压缩回调（主线程）
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
