/*
 * Provides builders that the callers finish themselves. config gives a Retrofit builder with Gson
 * and RxJava already added, and the client builders give OkHttp clients that log each call. The
 * progress variant also counts the bytes of each request body as they are sent. A caller pairs
 * config with one of the client builders and still sets its own base URL and client.
 */
package com.eltelix.edu.teacher.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instances of EduApi: Gson converter, RxJava call adapter and OkHttp clients
 * that log each call (with the body when asked to).
 */
public class RetrofitMgr {
    private static final String TAG = RetrofitMgr.class.getSimpleName();

    public static Retrofit.Builder config() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
    }

    public static OkHttpClient.Builder getDefaultClinetBuilder(final boolean isShowBody) {
        return new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Logged after the call returns, so the line carries the response code; a call
                // that throws is not logged here.
                Response response = chain.proceed(request);
                Log.d(TAG, request.method() + " " + request.url() + " -> " + response.code());
                if (isShowBody) {
                    // peekBody copies at most 64 KiB without consuming the response, so the caller
                    // can still read the full body; longer bodies appear cut off in the log.
                    Log.d(TAG, response.peekBody(64 * 1024).string());
                }
                return response;
            }
        });
    }

    public static OkHttpClient.Builder getProgressClinetBuilder(boolean isShowBody, final ProgressRequestListener listener) {
        // As a network interceptor it wraps the body that is actually written out, running after
        // the logging interceptor above.
        return getDefaultClinetBuilder(isShowBody).addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // A request with no body, such as a GET, or a client with no listener goes through
                // unchanged.
                if (request.body() == null || listener == null) {
                    return chain.proceed(request);
                }
                return chain.proceed(request.newBuilder()
                        .method(request.method(), new ProgressRequestBody(request.body(), listener))
                        .build());
            }
        });
    }

    /** Request body that reports the bytes written so far to the listener. */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody body;
        private final ProgressRequestListener listener;

        ProgressRequestBody(RequestBody body, ProgressRequestListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // When the length is unknown, contentLength returns -1, so written never equals total
            // and the done flag stays false.
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // Runs after each piece the inner sink accepts. For example, a 20,000-byte
                    // body written as 8,192, 8,192 and 3,616 bytes reports 8192, 16384 and then
                    // 20000 with done true.
                    listener.onRequestProgress(written, total, written == total);
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            body.writeTo(buffered);
            // Without the flush, bytes left in the Okio buffer would never reach the counting
            // sink, so the tail of the body would be neither sent nor reported.
            buffered.flush();
        }
    }
}
