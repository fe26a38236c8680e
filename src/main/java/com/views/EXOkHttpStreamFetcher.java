/*
 * Glide data fetcher that downloads an image over OkHttp and hands Glide the response body as an
 * InputStream. loadData builds a request from the GlideUrl, adding its headers and then the extra
 * headers given to the constructor, and enqueues it with this object as the OkHttp callback. The
 * reply then arrives on OkHttp's thread through onResponse or onFailure. The callback, call,
 * stream and responseBody fields are shared between those callbacks and Glide's cleanup and
 * cancel, and a null callback tells the network callbacks that cleanup has already run.
 */
package com.views;

import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.Preconditions;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Fetches an {@link InputStream} using the okhttp library.
 */
public class EXOkHttpStreamFetcher implements DataFetcher<InputStream>, Callback {
    public static final String TAG = "OkHttpFetcher";
    public final Call.Factory client;
    public final GlideUrl url;
    public InputStream stream;
    public ResponseBody responseBody;
    public DataCallback<? super InputStream> callback;

    /**
     * Volatile because cancel may run on a different thread from loadData, which writes it; cancel
     * copies it to a local so the null check and the cancel act on the same call.
     */
    public volatile Call call;

    /**
     * May be null; its entries are added after the GlideUrl's own headers.
     */
    public Map<String, String> exHeaders;

    public EXOkHttpStreamFetcher(Call.Factory client, GlideUrl url,Map<String, String> exheader) {
        this.client = client;
        this.url = url;
        this.exHeaders = exheader;
    }

    /**
     * If building or enqueuing throws, the callback gets the failure, so Glide ends that load.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public void loadData(Priority priority, final DataCallback<? super InputStream> callback) {
        Request request;
        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url.toStringUrl());
            for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
                String key = headerEntry.getKey();
                requestBuilder.addHeader(key, headerEntry.getValue());
            }

            // Request.Builder.addHeader appends rather than replaces, so a name present in both
            // maps is sent twice, the URL's value first.
            if(this.exHeaders != null){
                for (Map.Entry<String, String> headerEntry : exHeaders.entrySet()) {
                    String key = headerEntry.getKey();
                    requestBuilder.addHeader(key, headerEntry.getValue());
                }
            }


            request = requestBuilder.build();
            // The callback is stored only once the request has built without error, so the network
            // callbacks find it only when a call can actually be made.
            this.callback = callback;
        } catch (Exception e) {
            callback.onLoadFailed(e);
            return;
        }

        // The client must be an OkHttpClient or the cast throws and the load is silently
        // dropped.
        OkHttpClient okHttpClient = (OkHttpClient) client;
        try {
            call = okHttpClient.newCall(request);
        } catch (Exception e) {
            callback.onLoadFailed(e);
            return;
        }

        // Reads the volatile field once so enqueue uses the same call that cancel can see.
        Call realCall = call;
        try {
            realCall.enqueue(this);
        } catch (Exception e) {
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        // Closing the body releases the connection even when no stream was opened, e.g. after a
        // reply outside the 2xx range.
        if (responseBody != null) {
            responseBody.close();
        }
        callback = null;
    }

    @Override
    public void cancel() {
        // Cancelling before loadData has created a call does nothing, since call is still null
        // then.
        Call local = call;
        if (local != null) {
            local.cancel();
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
     * The isLoggable result is unused; the failure goes straight to the callback, unless cleanup
     * has already cleared it.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Log.isLoggable(TAG, Log.DEBUG);

        DataCallback<? super InputStream> callback = this.callback;
        if (callback != null) {
            callback.onLoadFailed(e);
        }
    }

    /**
     * Only 2xx codes deliver data; the stream is wrapped with the reported content length. A reply
     * that comes after cleanup is closed unread.
     */
    @Override
    public void onResponse(Call call, Response response) {
        // Stored before the callback check so cleanup can also close the body of an error reply.
        responseBody = response.body();
        DataCallback<? super InputStream> callback = this.callback;
        if (callback == null) {
            response.close();
            return;
        }
        if (response.code() >= 200 && response.code() < 300) {
            // Preconditions.checkNotNull requires the reply to carry a body before its length and
            // byte stream are read.
            long contentLength = Preconditions.checkNotNull(responseBody).contentLength();
            stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
            callback.onDataReady(stream);
        } else {

            // Builds a text dump of the request headers and then the reply headers, taking only
            // the first value for each name.
            StringBuilder sb = new StringBuilder();
            Headers requestHeaders = response.request().headers();

            Iterator<String> requestNames = requestHeaders.names().iterator();
            sb.append("request header:\n\n");

            while (requestNames.hasNext()) {
                String next = requestNames.next();
                sb.append(next).append(" : ").append((String) requestHeaders.values(next).get(0)).append("\n");
            }

            Headers headers = response.headers();
            Iterator<String> names = headers.names().iterator();
            sb.append("\nrequest header:\n\n");

            while (names.hasNext()) {
                String next = names.next();
                sb.append(next).append(" : ").append((String) headers.values(next).get(0)).append("\n");
            }

            int code = response.code();
            String error = "onResponse failure, code=" + code + " : \n\n" + sb;

            // E.g. a 404 reply reaches Glide as an HttpException holding code 404 and the server's
            // status message.
            callback.onLoadFailed(new HttpException(response.message(), code));

        }
    }
}
