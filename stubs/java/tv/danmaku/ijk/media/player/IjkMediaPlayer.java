package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ijkplayer's native player (a device part; it decodes nothing). prepareAsync opens
 * the stream URL with the given headers over HTTP: an answer of 200 reports prepared, anything
 * else an error (MEDIA_ERROR_UNKNOWN, with the HTTP status as extra). The duration is the sum of
 * an HLS playlist's #EXTINF times when it ends with #EXT-X-ENDLIST, else 0 (live). Start, pause
 * and seek move a clock; a stream with a duration completes when the clock reaches it. Callbacks
 * come on the main thread. Every opened URL, its headers and options are kept in OPENED.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    /** The URLs opened so far, with the headers sent and the options set, oldest first. */
    public static final List<Map<String, String>> OPENED = Collections.synchronizedList(new ArrayList<>());

    public final Handler handler = new Handler(Looper.getMainLooper());
    public String url;
    public Map<String, String> headers;
    public final Map<String, String> options = new HashMap<>();
    public boolean prepared;
    public boolean playing;
    public long duration;
    public long position;
    public long startedAt;
    public boolean released;
    public OnPreparedListener onPreparedListener;
    public OnCompletionListener onCompletionListener;
    public OnErrorListener onErrorListener;
    public OnInfoListener onInfoListener;

    /**
     * This does nothing here; ijkplayer loads its native libraries in this call.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        this.url = uri.toString();
        this.headers = headers == null ? new HashMap<>() : new HashMap<>(headers);
        Map<String, String> opened = new HashMap<>(this.headers);
        opened.putAll(options);
        opened.put("url", url);
        OPENED.add(opened);
    }

    /** Options of the native player, for example "mediacodec"; the stand-in only keeps them. */
    public void setOption(int category, String name, long value) {
        options.put(name, String.valueOf(value));
    }

    @Override
    public void prepareAsync() {
        // A plain HTTP request decides the result here, so a URL that is not HTTP reports an error
        // with extra -1. ijkplayer opens the stream natively.
        new Thread(() -> {
            int code;
            String body = "";
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                for (Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                code = conn.getResponseCode();
                if (code == 200) {
                    try (InputStream is = conn.getInputStream()) {
                        body = new String(is.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
            } catch (Exception e) {
                code = -1;
            }
            final int status = code;
            final long length = playlistDuration(body);
            handler.post(() -> {
                if (released) return;
                if (status == 200) {
                    prepared = true;
                    duration = length;
                    if (onPreparedListener != null) onPreparedListener.onPrepared(this);
                } else if (onErrorListener != null) {
                    onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, status);
                }
            });
        }).start();
    }

    static long playlistDuration(String body) {
        if (!body.startsWith("#EXTM3U") || !body.contains("#EXT-X-ENDLIST")) return 0;
        double seconds = 0;
        for (String line : body.split("\n")) {
            if (line.startsWith("#EXTINF:")) seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
        }
        return (long) (seconds * 1000);
    }

    @Override
    public void start() {
        if (!prepared || playing) return;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    @Override
    public void pause() {
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void seekTo(long msec) {
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        startedAt = SystemClock.uptimeMillis();
        if (playing) scheduleCompletion();
    }

    private void scheduleCompletion() {
        handler.removeCallbacksAndMessages(null);
        if (duration <= 0) return;
        handler.postDelayed(() -> {
            position = duration;
            playing = false;
            if (onCompletionListener != null) onCompletionListener.onCompletion(this);
        }, duration - position);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        long pos = playing ? position + SystemClock.uptimeMillis() - startedAt : position;
        return duration > 0 ? Math.min(pos, duration) : pos;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public void release() {
        stop();
        released = true;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /**
     * The listener is kept but never called, so buffering start and end (701, 702) never arrive;
     * ijkplayer reports them.
     */
    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
