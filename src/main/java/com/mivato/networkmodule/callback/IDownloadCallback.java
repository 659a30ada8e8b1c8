/*
 * Receives download events: start with total length, percent progress, success, error.
 */
package com.mivato.networkmodule.callback;

public interface IDownloadCallback {
    void onStart(long length);
    void onProgress(int percent);
    void onSuccess();
    void onError(String msg);
}
