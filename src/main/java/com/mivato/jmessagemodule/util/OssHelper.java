package com.mivato.jmessagemodule.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 文件存储：对象地址 = 存储地址(系统属性 mivato.oss.endpoint) + "/" + objectKey，
 * PUT 上传，GET 下载。回调在网络线程执行。
 */
public enum OssHelper {
    SINGLETON;
    private static final String ENDPOINT_PROPERTY = "mivato.oss.endpoint";
    private static final String DEFAULT_ENDPOINT = "https://oss.example/im-files";
    private static final int BUFFER_SIZE = 8192;
    private OkHttpClient mOkHttpClient;

    public void init(Context context) {
        getClient();
    }

    /**
     * 上传语音，对象名为语音在发送目录下的路径（日期目录/文件名），成功时回调 onPutSuccess(objectKey)
     */
    public void uploadVoice(File file, IOnOSSAsyncTaskListener listener) {
        put(file.getParentFile().getName() + "/" + file.getName(), file, false, listener);
    }

    /**
     * 下载对象到dest，成功时回调 onGetSuccess(dest)
     */
    public void getObject(String objectKey, final File dest, final IOnOSSAsyncTaskListener listener) {
        final HttpUrl url;
        try {
            url = getUrl(objectKey);
        } catch (Exception e) {
            listener.onFailure(e);
            return;
        }
        getClient().newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("get " + url + " failed: HTTP " + response.code());
                    }
                    File parent = dest.getAbsoluteFile().getParentFile();
                    if (parent != null && !parent.exists() && !parent.mkdirs()) {
                        throw new IOException("can not create " + parent);
                    }
                    long total = body.contentLength();
                    long current = 0;
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(dest);
                    try {
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            current += len;
                            listener.onProgress(current, total);
                        }
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    listener.onFailure(e);
                    return;
                } finally {
                    response.close();
                }
                listener.onGetSuccess(dest);
            }
        });
    }

    /**
     * 上传本地文件，成功时回调 onPutSuccess(对象的完整地址)
     */
    public void putObject(String objectKey, String localPath, IOnOSSAsyncTaskListener listener) {
        put(objectKey, new File(localPath), true, listener);
    }

    /**
     * 生成不重复的对象名：dir/随机串_文件名
     */
    public String getObjectKey(String dir, String fileName) {
        return dir + "/" + UUID.randomUUID().toString().replace("-", "") + "_" + fileName;
    }

    private void put(final String objectKey, final File file, final boolean returnUrl, final IOnOSSAsyncTaskListener listener) {
        final HttpUrl url;
        try {
            url = getUrl(objectKey);
            if (!file.isFile()) {
                throw new IOException(file + " is not a file");
            }
        } catch (Exception e) {
            listener.onFailure(e);
            return;
        }
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        final MediaType mediaType = MediaType.parse(contentType == null ? "application/octet-stream" : contentType);
        RequestBody requestBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = contentLength();
                long current = 0;
                Source source = Okio.source(file);
                try {
                    long len;
                    while ((len = source.read(sink.buffer(), BUFFER_SIZE)) != -1) {
                        sink.emitCompleteSegments();
                        current += len;
                        listener.onProgress(current, total);
                    }
                } finally {
                    source.close();
                }
            }
        };
        getClient().newCall(new Request.Builder().url(url).put(requestBody).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                response.close();
                if (code < 200 || code >= 300) {
                    listener.onFailure(new IOException("put " + url + " failed: HTTP " + code));
                    return;
                }
                listener.onPutSuccess(returnUrl ? url.toString() : objectKey);
            }
        });
    }

    private HttpUrl getUrl(String objectKey) {
        if (objectKey == null || objectKey.isEmpty()) {
            throw new IllegalArgumentException("objectKey is empty");
        }
        return HttpUrl.get(System.getProperty(ENDPOINT_PROPERTY, DEFAULT_ENDPOINT)).newBuilder()
                .addPathSegments(objectKey)
                .build();
    }

    private synchronized OkHttpClient getClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        }
        return mOkHttpClient;
    }

    public interface IOnOSSAsyncTaskListener {
        void onPutSuccess(String objectKey);

        void onGetSuccess(File file);

        void onFailure(Exception e);

        void onProgress(long currentSize, long totalSize);
    }
}
