/*
 * Builds a Retrofit APIService for each kind of call from one OkHttp recipe plus the headers that
 * call needs. Every factory first goes through client(), which sets the timeouts and the JSON
 * interceptor and, when given name/value pairs, adds an interceptor that stamps them on each
 * request. It then goes through create(), which binds the client to the server address and the
 * Gson and RxJava adapters. No client is cached: each factory call builds a new one.
 */
package com.valvitix.fad3.api;

import android.app.Activity;

import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.api.download.ProgressListener;
import com.valvitix.fad3.model.AndroidDevice;
import com.valvitix.fad3.utils.Constants;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the clients of the FAD server. The address is the setting Constants.getServerUrl(); each
 * client adds the headers its calls need.
 */
public class ApiUtils {

    /**
     * Connect timeout of every client, and read and write timeout of all but the upload client.
     */
    private static final long TIMEOUT_SECONDS = 60;
    /** Uploads carry the videos of every signer. */
    private static final long UPLOAD_TIMEOUT_SECONDS = 300;

    /**
     * The JSON bodies are built with MediaType.parse(""), which is null, so they carry no type:
     * they are sent as application/json.
     */
    private static final Interceptor JSON_TYPE = chain -> {
        Request request = chain.request();
        RequestBody body = request.body();
        // Only untyped bodies are copied into memory. A typed body, such as an
        // UploadProgressRequestBody declaring application/octet-stream, is streamed once, so no
        // copy fires its progress callbacks.
        if (body != null && body.contentType() == null) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            request = request.newBuilder().method(request.method(),
                    RequestBody.create(MediaType.parse("application/json; charset=utf-8"), buffer.readByteArray())).build();
        }
        return chain.proceed(request);
    };

    public static APIService getAPIService() {
        return create(client(TIMEOUT_SECONDS));
    }

    public static APIService getAPIService(Activity activity) {
        return getAPIService();
    }

    /**
     * The checksum of the package goes in its own header, with the device that sends it.
     */
    public static APIService getAPIServiceUpload(String checksum) {
        // Read and write use 300 seconds, while the connect timeout stays at 60, since client()
        // always sets it from TIMEOUT_SECONDS.
        return create(client(UPLOAD_TIMEOUT_SECONDS,
                Constants.HEADER_DEVICE_UUID, FADApplication.getInstance().getDeviceID(),
                Constants.HEADER_CHECKSUM, checksum));
    }

    /**
     * Reports the bytes read of each accepted answer with a known length to the listener; the body
     * of a refusal is not reported.
     */
    public static APIService getAPIServiceDownload(final ProgressListener listener, String deviceId) {
        OkHttpClient.Builder builder = client(TIMEOUT_SECONDS, Constants.HEADER_DEVICE_UUID, deviceId);
        // A network interceptor, so it runs after client()'s application interceptors have added
        // the device header.
        builder.addNetworkInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            // Refusals, missing bodies and bodies of zero or unknown length (contentLength() is
            // -1) pass through unwrapped, so the listener only hears of downloads that have a
            // total to show.
            if (!response.isSuccessful() || response.body() == null || response.body().contentLength() <= 0) {
                return response;
            }
            return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
        });
        return create(builder);
    }

    public static APIService getAPIServiceDashboard(AndroidDevice device) {
        return create(client(TIMEOUT_SECONDS, deviceHeaders(device)));
    }

    public static APIService getAPIServiceRemoveDashboard(AndroidDevice device) {
        return create(client(TIMEOUT_SECONDS, deviceHeaders(device)));
    }

    public static APIService getApiServiceAuthorization() {
        return create(client(TIMEOUT_SECONDS, Constants.HEADER_AUTHORIZATION,
                Credentials.basic(Constants.CLIENT_ID, Constants.CLIENT_SECRET)));
    }

    /**
     * The bearer token is fixed into this client, so a new token needs a new service.
     */
    public static APIService getApiServiceCompareFaces(String accessToken, String deviceUuid) {
        return create(client(TIMEOUT_SECONDS, Constants.HEADER_AUTHORIZATION, "Bearer " + accessToken,
                Constants.HEADER_DEVICE_UUID, deviceUuid));
    }

    private static String[] deviceHeaders(AndroidDevice device) {
        return new String[]{
                Constants.HEADER_DEVICE_UUID, device.getDeviceUuid(),
                Constants.HEADER_DEVICE_MODEL, device.getDeviceModel(),
                Constants.HEADER_OPERATING_SYSTEM, device.getOperatingSystem(),
                Constants.HEADER_OPERATING_SYSTEM_VERSION, device.getOperatingSystemVersion(),
                Constants.HEADER_OPERATING_SYSTEM_COMPILATION, device.getOperatingSystemCompilation(),
                Constants.HEADER_VERSION_APP, device.getVersionApp()};
    }

    /**
     * A client that adds the given name/value pairs as headers to every request.
     */
    private static OkHttpClient.Builder client(long timeoutSeconds, String... headers) {
        // Interceptors run in the order added, so JSON_TYPE sets the body type before the header
        // interceptor adds the headers.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(JSON_TYPE);
        if (headers.length > 0) {
            builder.addInterceptor(chain -> {
                Request.Builder request = chain.request().newBuilder();
                // Steps two at a time over name, value pairs, so the array must hold whole pairs:
                // deviceHeaders' twelve strings give i = 0, 2, ..., 10. header() replaces any
                // earlier value of the same name.
                for (int i = 0; i < headers.length; i += 2) {
                    request.header(headers[i], headers[i + 1]);
                }
                return chain.proceed(request.build());
            });
        }
        return builder;
    }

    private static APIService create(OkHttpClient.Builder client) {
        // The server address is read each time a service is built, and Retrofit resolves
        // APIService's relative paths against it, so the address must end with a slash.
        return new Retrofit.Builder()
                .baseUrl(Constants.getServerUrl())
                .client(client.build())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIService.class);
    }

    /**
     * Counts the bytes as the caller reads the body.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody body;
        private final ProgressListener listener;
        /**
         * Built on the first source() call and kept, so every read of the body goes through one
         * counter.
         */
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressListener listener) {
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
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long bytesRead;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // At the end of the stream read is -1: nothing is added and done becomes
                        // true. For 10000 bytes read as 8192 and 1808, the listener gets (8192,
                        // 10000, false), then (10000, 10000, false), then (10000, 10000, true).
                        bytesRead += read != -1 ? read : 0;
                        listener.update(bytesRead, body.contentLength(), read == -1);
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
