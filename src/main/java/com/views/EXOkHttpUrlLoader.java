package com.views;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import java.io.InputStream;
import java.util.Map;

/**
 * Fetches an {@link InputStream} using the okhttp library.
 *
 */
public class EXOkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    /**
     * Factory handing the same client and extra header map to every loader it builds.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        public static volatile Call.Factory internalClient;
        public final Call.Factory client;
        public Map<String, String> exHeaders;

        // Double-checked lazy creation; the volatile field makes the new client visible to other
        // threads once published.
        public static Call.Factory getInternalClient() {
            if (internalClient == null) {
                synchronized (Factory.class) {
                    if (internalClient == null) {
                        internalClient = new OkHttpClient();
                    }
                }
            }
            return internalClient;
        }

    /**
    * Constructor for a new Factory that runs requests using a static singleton client.
    */
        public Factory() {
            // The default factory sends no extra headers.
            this(getInternalClient(),null);
        }

        /**
         * Constructor for a new Factory that runs requests using given client.
         *
         * @param client this is typically an instance of {@code OkHttpClient}.
         */
        public Factory(Call.Factory client,Map<String, String> exHeaders) {
            // The header map is kept by reference, so later changes to it affect loaders built
            // afterwards.
            this.client = client;
            this.exHeaders = exHeaders;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new EXOkHttpUrlLoader(client,exHeaders);
        }

        @Override
        public void teardown() {
            // Do nothing, this instance doesn't own the client.
        }
    }


    public final Call.Factory client;
    public Map<String, String> exHeaders;

    public EXOkHttpUrlLoader(Call.Factory client,Map<String, String> exHeaders) {
        this.client = client;
        this.exHeaders = exHeaders;
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options
            options) {
        // A new fetcher per load shares the client and header map; the model itself is the cache
        // key.
        return new LoadData<InputStream>(model, new EXOkHttpStreamFetcher(client, model,exHeaders));
    }

    @Override
    public boolean handles(GlideUrl model) {
        return true;
    }
}
