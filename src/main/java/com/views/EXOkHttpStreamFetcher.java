package com.views;

import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.Preconditions;

import g.c0;
import g.e0;
import g.e_2;
import g.f_2;
import g.h0.e.g_2;
import g.h0.f.h_2;
import g.s;
import g.w;
import g.y;
import g.z;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Fetches an {@link InputStream} using the okhttp library.
 */
public class EXOkHttpStreamFetcher implements DataFetcher<InputStream>, f_2 {
    /**
     * Glide data fetcher that issues the request through the client passed in and adds extra
     * headers on top of the URL's own headers.
     */
    public static final String TAG = "OkHttpFetcher";
    public final e_2.a client;
    public final GlideUrl url;
    public InputStream stream;
    public e0 responseBody;
    public DataCallback<? super InputStream> callback;

    public volatile e_2 call;

    public Map<String, String> exHeaders;

    public EXOkHttpStreamFetcher(e_2.a client, GlideUrl url,Map<String, String> exheader) {
        this.client = client;
        this.url = url;
        this.exHeaders = exheader;
    }

    /**
     * If building or enqueuing throws, the method returns without calling the callback, so Glide
     * gets neither data nor failure for that load.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public void loadData(Priority priority, final DataCallback<? super InputStream> callback) {
        // Failures while building or enqueuing the request are ignored
        z request;
        try {
            z.a requestBuilder = new z.a();
            requestBuilder.a(url.toStringUrl());
            for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
                String key = headerEntry.getKey();
                requestBuilder.a(key, headerEntry.getValue());
            }

            // Extra headers are added after the URL headers; a null map adds nothing.
            if(this.exHeaders != null){
                for (Map.Entry<String, String> headerEntry : exHeaders.entrySet()) {
                    String key = headerEntry.getKey();
                    requestBuilder.a(key, headerEntry.getValue());
                }
            }


            request = requestBuilder.a();
            // The callback is stored only once the request is built, before the call is enqueued,
            // so a fast reply finds it set.
            this.callback = callback;
        } catch (Exception e) {
            return;
        }

        // The client must be the concrete w type or the cast throws and the load is silently
        // dropped.
        w okHttpClient = (w) client;
        try {
            call = okHttpClient.a(request);
        } catch (Exception e) {
            return;
        }

        y realCall = (y) call;
        try {
            realCall.a(this);
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Closes the stream before the body and clears the callback so a late reply cannot reach a
     * finished request.
     */
    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        if (responseBody != null) {
            responseBody.close();
        }
        callback = null;
    }

    /**
     * Reads the volatile call once so a concurrent loadData cannot swap it between the null check
     * and use; does nothing before a call exists.
     */
    @Override
    public void cancel() {
        e_2 local = call;
        if (local != null) {
            h_2 retryInterceptor = ((y) local).c_3;
            retryInterceptor.d = true;
            g_2 streamAllocation = retryInterceptor.b;
            if (streamAllocation != null) {
                streamAllocation.a();
            }
        }
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    /**
     * The isLoggable result is unused; the failure goes straight to the callback.
     */
    @Override
    public void onFailure(e_2 call, IOException e) {
        Log.isLoggable(TAG, Log.DEBUG);

        callback.onLoadFailed(e);
    }

    /**
     * Only 2xx codes deliver data; the stream is wrapped with the reported content length.
     */
    @Override
    public void onResponse(e_2 call, c0 response) {
        responseBody = response.h;
        if (response.d >= 200 && response.d < 300) {
            long contentLength = Preconditions.checkNotNull(responseBody).i();
            stream = ContentLengthInputStream.obtain(responseBody.h(), contentLength);
            callback.onDataReady(stream);
        } else {

            // Builds a header dump string for non-2xx replies, but it is never passed on; only the
            // message and code reach HttpException.
            StringBuilder sb = new StringBuilder();
            s requestHeaders = response.b.c_3;

            Iterator<String> requestNames = requestHeaders.a().iterator();
            sb.append("request header:\n\n");

            while (requestNames.hasNext()) {
                String next = requestNames.next();
                // Only the first value of each header name is written.
                sb.append(next).append(" : ").append((String) requestHeaders.b(next).get(0)).append("\n");
            }

            s headers = response.g_4;
            Iterator<String> names = headers.a().iterator();
            sb.append("\nrequest header:\n\n");

            while (names.hasNext()) {
                String next = names.next();
                sb.append(next).append(" : ").append((String) headers.b(next).get(0)).append("\n");
            }

            int code = response.d;
            String error = "onResponse failure, code=" + code + " : \n\n" + sb;

            callback.onLoadFailed(new HttpException(response.e_3, code));

        }
    }
}
