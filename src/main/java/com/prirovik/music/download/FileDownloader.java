/*
 * Builder-style setters fill in url, savePath and listener, and start either reports an existing
 * complete file as an immediate success or downloads it asynchronously with OkHttp. A network
 * interceptor wraps the response body so that each read reports percentage progress, while the
 * enqueue callback copies the body to disk. The state field guards the outcome: onFail is raised
 * only while the state is DOWNLOADING, and notifySuccess moves it to DONE. The listener has to be
 * set before start, because start calls onStart on it without a null check.
 */
package com.prirovik.music.download;

import android.text.TextUtils;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one url to savePath through a sibling ".temp" file that is renamed onto the target
 * only after the whole body is written. Subclasses supply isIncomplete, which is consulted when
 * the target already exists.
 */
public abstract class FileDownloader {

    private String url;
    private String savePath;

    /**
     * Moves from DEFAULT to DOWNLOADING when a request is sent, then to DONE through notifySuccess
     * or to FAILED through handleFailure.
     */
    private int state = DEFAULT;
    private final static int DEFAULT = 0;
    private final static int DOWNLOADING = 1;
    private final static int DONE = 2;
    private final static int FAILED = 3;

    private DownloadListener listener;
    private Call call;


    public FileDownloader setUrl(String url) {
        this.url = url;
        return this;
    }

    public FileDownloader setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public FileDownloader setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        // Both values are required; a missing one throws a RuntimeException before any file or
        // network work.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
            throw new RuntimeException("url or savePath can't be empty.");
        }

        final File target = new File(savePath);
        // For an existing target, isIncomplete decides: a complete file has its timestamp
        // refreshed and gets onStart and onSuccess right away with no request, otherwise it is
        // deleted and downloaded again.
        if (target.exists()) {
            boolean incomplete = isIncomplete(target);
            if (!incomplete) {
                target.setLastModified(System.currentTimeMillis());
                listener.onStart();
                notifySuccess();
                return;
            } else {
                target.delete();
            }
        }

        final File tempFile = new File(savePath + ".temp");
        // The temp file sits beside the target, so creating its parent directory also prepares the
        // target's directory.
        tempFile.getParentFile().mkdirs();

        // A temp file left over from an earlier run is removed, because createNewFile in the
        // response handler fails when the file already exists.
        if (tempFile.exists()) {
            tempFile.delete();
        }

        Request request = new Request.Builder().url(url).tag(url).build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient client = builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), new ProgressListener() {
                    @Override
                    public void onProgress(long byteCount, long totalSize, boolean finished) {
                        if (listener != null && totalSize > 0) {
                            // Percent of the declared length: 512 of 2048 bytes gives 25; when the
                            // length is unknown or zero nothing is reported.
                            long pro = byteCount * 100 / totalSize;
                            listener.onProgress((int) pro);
                        }
                    }
                })).build();
            }
        }).build();

        listener.onStart();
        // The state is set before the call is enqueued so that any failure callback finds
        // DOWNLOADING and notifies the listener.
        state = DOWNLOADING;

        call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                handleFailure(tempFile, target);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    // A non-success status is turned into an exception, which the catch below
                    // swallows before handleFailure runs.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new RuntimeException("Response failed:" + response.toString());
                    }

                    inputStream = response.body().byteStream();
                    byte[] buffer = new byte[1024];
                    int length;
                    if (!tempFile.createNewFile()) {
                        throw new RuntimeException("Create file failed.");
                    }
                    outputStream = new FileOutputStream(tempFile);
                    // The body is copied in 1024-byte chunks until read returns -1 at the end of
                    // the stream.
                    while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }
                    outputStream.flush();
                    outputStream.close();
                    // Each stream is set to null once closed so the finally block does not close
                    // it a second time.
                    outputStream = null;
                    inputStream.close();
                    inputStream = null;
                    if (!tempFile.renameTo(target)) {
                        throw new RuntimeException("Rename failed.");
                    }
                    // Success is reported only if the state is still DOWNLOADING and the renamed
                    // file is present; otherwise both files are deleted.
                    if (!(state == DOWNLOADING && target.exists())) {
                        handleFailure(tempFile, target);
                        return;
                    }
                    notifySuccess();
                    return;
                } catch (Exception e) {
                    // ignored
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached only when the try block threw, since every other path returns earlier;
                // the streams are already closed by the finally block.
                handleFailure(tempFile, target);
            }
        });
    }


    private void notifySuccess() {
        state = DONE;
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Both the partial temp file and any target are deleted; the listener hears onFail only once,
     * because the state leaves DOWNLOADING here.
     */
    private void handleFailure(File tempFile, File target) {
        tempFile.delete();
        target.delete();
        if (state == DOWNLOADING) {
            state = FAILED;
            if (listener != null) {
                listener.onFail();
            }
        }
    }


    /**
     * Returning true makes start delete the existing file and download it again; false treats it
     * as already done.
     */
    protected abstract boolean isIncomplete(File file);


    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody body;
        private final ProgressListener listener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The counting source is built once and cached, so every reader of this body shares
            // the same running byte total.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(body.source()));
            }
            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Called on every read, including the final -1 read with finished set;
                    // contentLength may be -1 when the server gives no length.
                    listener.onProgress(totalBytesRead, contentLength(), (bytesRead == -1));
                    return bytesRead;
                }
            };
        }
    }


    private interface ProgressListener {
        void onProgress(long byteCount, long totalSize, boolean finished);
    }

    /**
     * onStart runs on the thread that calls start; for a download, onProgress, onFail and
     * onSuccess come from OkHttp's threads, and onProgress reports values from 0 to 100.
     */
    public interface DownloadListener {
        void onStart();

        void onProgress(int progress);

        void onFail();

        void onSuccess();
    }
}
