package com.models.vod.views.medias;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The app's player view over ijkplayer: setVideoPath opens a new player on the path with the
 * request headers of updateHeader, and start/seekTo issued before the player is prepared are
 * carried out once it is. Times are in milliseconds.
 */
public class IjkVideoView extends FrameLayout {
    public IMediaPlayer mediaPlayer;
    public Map<String, String> headers;
    /** The decoder of the next stream opened: 0 hardware (MediaCodec), 1 software. */
    public int decoder;
    public boolean prepared;
    public boolean startWhenPrepared;
    public long seekWhenPrepared;
    public IMediaPlayer.OnPreparedListener onPreparedListener;
    public IMediaPlayer.OnCompletionListener onCompletionListener;
    public IMediaPlayer.OnErrorListener onErrorListener;
    public IMediaPlayer.OnInfoListener onInfoListener;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Switches the decoder; the player in use is opened again with it. */
    public void changeDec(int decoder) {
        this.decoder = decoder;
    }

    /** Headers sent with the next stream opened, for example the user id and token. */
    public void updateHeader(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Call updateHeader and changeDec first, since headers and decoder are read only here; a
     * start() issued before this call is dropped by stopPlayback.
     */
    public void setVideoPath(String path) {
        stopPlayback();
        prepared = false;
        seekWhenPrepared = 0;
        IjkMediaPlayer player = new IjkMediaPlayer();
        // decoder 0 turns the mediacodec option on (1); any other value leaves it off.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", decoder == 0 ? 1 : 0);
        mediaPlayer = player;
        // prepared is set before the callback, so seekTo/start made inside onPreparedListener go
        // straight to the player; the stored seek and start follow it.
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
            // A stored seek of 0 or less is not issued.
            if (seekWhenPrepared > 0) mp.seekTo(seekWhenPrepared);
            if (startWhenPrepared) mp.start();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            // Clears the pending start so a later prepare does not begin playback on its own.
            startWhenPrepared = false;
            if (onCompletionListener != null) onCompletionListener.onCompletion(mp);
        });
        // With no listener set, false is returned for errors and infos alike.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> onErrorListener != null && onErrorListener.onError(mp, what, extra));
        mediaPlayer.setOnInfoListener((mp, what, extra) -> onInfoListener != null && onInfoListener.onInfo(mp, what, extra));
        mediaPlayer.setDataSource(getContext(), Uri.parse(path), headers);
        mediaPlayer.prepareAsync();
    }

    public void start() {
        startWhenPrepared = true;
        if (prepared) mediaPlayer.start();
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared) mediaPlayer.pause();
    }

    /**
     * Before prepare only the latest position is kept; setVideoPath resets it to 0.
     */
    public void seekTo(int msec) {
        if (prepared) mediaPlayer.seekTo(msec);
        else seekWhenPrepared = msec;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * -1 marks an unknown duration before prepare, while getCurrentPosition reports 0 then.
     */
    public int getDuration() {
        return prepared ? (int) mediaPlayer.getDuration() : -1;
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        startWhenPrepared = false;
    }

    /** Playing on in the background is not offered, so there is nothing to stop. */
    public void stopBackgroundPlay() {
    }

    public void release() {
        stopPlayback();
    }

    /** Releases the player, as release() does; a pending start is dropped either way. */
    public void release(boolean clearTargetState) {
        stopPlayback();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }
}
