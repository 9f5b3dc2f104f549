package com.valvitix.fad3.api.download;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Octet-stream body that writes the package in chunks and reports the percentage sent. The
 * callbacks run on the main thread, since the screens update their dialogs from them.
 */
public class UploadProgressRequestBody extends RequestBody {

    private static final int CHUNK_SIZE = 4096;

    private final byte[] data;
    private final UploadCallbacks callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();
    }

    public UploadProgressRequestBody(byte[] data, UploadCallbacks callbacks) {
        this.data = data;
        this.callbacks = callbacks;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public long contentLength() {
        return data.length;
    }

    /**
     * May run more than once (a retry), and each run reports from 0 again. Only a change of the
     * whole percentage is reported.
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        int reported = -1;
        try {
            for (int written = 0; written < data.length; ) {
                int count = Math.min(CHUNK_SIZE, data.length - written);
                sink.write(data, written, count);
                written += count;
                final int percentage = (int) (100L * written / data.length);
                if (percentage != reported) {
                    reported = percentage;
                    handler.post(() -> callbacks.onProgressUpdate(percentage));
                }
            }
            handler.post(callbacks::onFinish);
        } catch (IOException e) {
            handler.post(callbacks::onError);
            throw e;
        }
    }
}
