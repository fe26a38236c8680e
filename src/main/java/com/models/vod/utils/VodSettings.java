/*
 * Reads and writes playback preferences in the private "vod_pref" SharedPreferences file. Each key
 * name comes from a string resource read through mCtx, so every getter and setter needs mCtx and
 * must not be called after release(). Setters commit with apply(), so the new value can be read at
 * once while the disk write happens later.
 */
package com.models.vod.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renbevia.R;

public class VodSettings {
    /**
     * Player choices; getPlayer falls back to PV_PLAYER__IjkMediaPlayer (2).
     */
    public final static int PV_PLAYER__Auto = 0;
    public final static int PV_PLAYER__AndroidMediaPlayer = 1;
    public final static int PV_PLAYER__IjkMediaPlayer = 2;
    public final static int PV_PLAYER__IjkExoMediaPlayer = 3;
    /**
     * Decoder choices, where software decoding is 2. getDecoder falls back to HW_DEC_PLUS (1).
     */
    public final static int SF_DEC = 2;
    public final static int HW_DEC = 0;
    public final static int HW_DEC_PLUS = 1;
    /**
     * Used only to resolve key names. It is set to null by release().
     */
    public Context mCtx;
    public SharedPreferences mSharedPreferences;

    /**
     * Opens the preference file at construction, so an instance reads the same file as any other
     * code that uses "vod_pref".
     */
    public VodSettings(Context context) {
        mCtx = context;
        mSharedPreferences = mCtx.getSharedPreferences("vod_pref", Context.MODE_PRIVATE);
    }

    public int getDecoder() {
        String pref_decoder = mCtx.getString(R.string.pref_key_decoder);
        int defValue = HW_DEC_PLUS;
        return mSharedPreferences.getInt(pref_decoder, defValue);
    }

    /**
     * Returns false until the key is stored. This class has no setter for it.
     */
    public boolean getEnableBackgroundPlay() {
        String pref_enable_background_play = mCtx.getString(R.string.pref_key_enable_background_play);
        boolean defValue = false;
        return mSharedPreferences.getBoolean(pref_enable_background_play, defValue);
    }

    /**
     * Returns false until the key is stored. This class has no setter for it.
     */
    public boolean getEnableDetachedSurfaceTextureView() {
        String pref_enable_detached_surface_texture = mCtx.getString(R.string.pref_key_enable_detached_surface_texture);
        boolean defValue = false;
        return mSharedPreferences.getBoolean(pref_enable_detached_surface_texture, defValue);
    }

    /**
     * Returns false until the key is stored. This class has no setter for it.
     */
    public boolean getEnableNoView() {
        String pref_enable_no_view = mCtx.getString(R.string.pref_key_enable_no_view);
        boolean defValue = false;
        return mSharedPreferences.getBoolean(pref_enable_no_view, defValue);
    }

    public boolean getEnableSurfaceView() {
        String pref_enable_surface_view = mCtx.getString(R.string.pref_key_enable_surface_view);
        boolean defValue = false;
        return mSharedPreferences.getBoolean(pref_enable_surface_view, defValue);
    }

    public boolean getEnableTextureView() {
        String pref_enable_texture_view = mCtx.getString(R.string.pref_key_enable_texture_view);
        boolean defValue = false;
        return mSharedPreferences.getBoolean(pref_enable_texture_view, defValue);
    }

    /**
     * Returns true until setFirst stores a value, so a fresh install reads true.
     */
    public boolean getFirst() {
        String pref_first = mCtx.getString(R.string.pref_key_first);
        boolean defValue = true;
        return mSharedPreferences.getBoolean(pref_first, defValue);
    }

    /**
     * Defaults to true when the key is absent.
     */
    public boolean getMediaCodecHandleResolutionChange() {
        String pref_media_codec_handle_resolution_change = mCtx.getString(R.string.pref_key_media_codec_handle_resolution_change);
        boolean defValue = true;
        return mSharedPreferences.getBoolean(pref_media_codec_handle_resolution_change, defValue);
    }

    /**
     * This class has no setter for the pixel format. An absent key gives the empty default.
     */
    public String getPixelFormat() {
        String pref_pixel_format = mCtx.getString(R.string.pref_key_pixel_format);
        String defValue = "";
        return mSharedPreferences.getString(pref_pixel_format, defValue);
    }

    /**
     * Returns the stored int as is, without checking it against the PV_PLAYER constants.
     */
    public int getPlayer() {
        String pref_player = mCtx.getString(R.string.pref_key_player);
        int defValue = PV_PLAYER__IjkMediaPlayer;
        return mSharedPreferences.getInt(pref_player, defValue);
    }

    /**
     * Defaults to true, as does the auto-rotate flag below.
     */
    public boolean getUsingMediaCodec() {
        String pref_using_media_codec = mCtx.getString(R.string.pref_key_using_media_codec);
        boolean defValue = true;
        return mSharedPreferences.getBoolean(pref_using_media_codec, defValue);
    }

    public boolean getUsingMediaCodecAutoRotate() {
        String pref_using_media_codec_auto_rotate = mCtx.getString(R.string.pref_key_using_media_codec_auto_rotate);
        boolean defValue = true;
        return mSharedPreferences.getBoolean(pref_using_media_codec_auto_rotate, defValue);
    }

    /**
     * Defaults to false, like the OpenSL ES flag.
     */
    public boolean getUsingMediaDataSource() {
        String pref_using_mediadatasource = mCtx.getString(R.string.pref_key_using_mediadatasource);
        boolean defValue = false;
        return mSharedPreferences.getBoolean(pref_using_mediadatasource, defValue);
    }

    public boolean getUsingOpenSLES() {
        String pref_using_opensl_es = mCtx.getString(R.string.pref_key_using_opensl_es);
        boolean defValue = false;
        return mSharedPreferences.getBoolean(pref_using_opensl_es, defValue);
    }

    /**
     * Only drops the context. Any later call fails at mCtx.getString.
     */
    public void release() {
        mCtx = null;
    }

    /**
     * Stores any int, without checking it against HW_DEC, HW_DEC_PLUS or SF_DEC.
     */
    public void setDecoder(int val) {
        String pref_decoder = mCtx.getString(R.string.pref_key_decoder);
        mSharedPreferences.edit().putInt(pref_decoder, val).apply();
    }

    /**
     * The surface and texture view flags are stored separately, and nothing here keeps them from
     * both being true.
     */
    public void setEnableSurfaceView(boolean enabled) {
        String pref_enable_surface_view = mCtx.getString(R.string.pref_key_enable_surface_view);
        mSharedPreferences.edit().putBoolean(pref_enable_surface_view, enabled).apply();
    }

    public void setEnableTextureView(boolean enabled) {
        String pref_enable_texture_view = mCtx.getString(R.string.pref_key_enable_texture_view);
        mSharedPreferences.edit().putBoolean(pref_enable_texture_view, enabled).apply();
    }

    /**
     * Writing false changes what getFirst returns from then on.
     */
    public void setFirst(boolean value) {
        String pref_first = mCtx.getString(R.string.pref_key_first);
        mSharedPreferences.edit().putBoolean(pref_first, value).apply();
    }

    public void setMediaCodecHandleResolutionChange(boolean enabled) {
        String pref_media_codec_handle_resolution_change = mCtx.getString(R.string.pref_key_media_codec_handle_resolution_change);
        mSharedPreferences.edit().putBoolean(pref_media_codec_handle_resolution_change, enabled).apply();
    }

    /**
     * Uses apply(), like every setter here, so the write returns without waiting for disk.
     */
    public void setPlayer(int value) {
        String pref_player = mCtx.getString(R.string.pref_key_player);
        mSharedPreferences.edit().putInt(pref_player, value).apply();
    }

    public void setUsingMediaCodec(boolean enabled) {
        String pref_using_media_codec = mCtx.getString(R.string.pref_key_using_media_codec);
        mSharedPreferences.edit().putBoolean(pref_using_media_codec, enabled).apply();
    }

    public void setUsingMediaCodecAutoRotate(boolean enabled) {
        String pref_using_media_codec_auto_rotate = mCtx.getString(R.string.pref_key_using_media_codec_auto_rotate);
        mSharedPreferences.edit().putBoolean(pref_using_media_codec_auto_rotate, enabled).apply();
    }

    public void setUsingMediaDataSource(boolean enabled) {
        String pref_using_mediadatasource = mCtx.getString(R.string.pref_key_using_mediadatasource);
        mSharedPreferences.edit().putBoolean(pref_using_mediadatasource, enabled).apply();
    }

    /**
     * The key is the same one getUsingOpenSLES reads, so the new value is visible to it at once.
     */
    public void setUsingOpenSLES(boolean enabled) {
        String pref_using_opensl_es = mCtx.getString(R.string.pref_key_using_opensl_es);
        mSharedPreferences.edit().putBoolean(pref_using_opensl_es, enabled).apply();
    }
}
