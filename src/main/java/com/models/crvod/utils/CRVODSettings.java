/*
 * Typed getters and setters over the app's default SharedPreferences, each keyed by a string
 * resource resolved through the stored Context. Getters fall back to fixed defaults when a key is
 * absent, and setters write with apply(), which updates memory at once and the file in the
 * background. Player and decoder choices are stored as the int codes declared at the top. Every
 * accessor needs context to resolve its key, so release() must come after the last one.
 */
package com.models.crvod.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renbevia.R;


public class CRVODSettings {
    /**
     * Decoder codes for getDecoder and setDecoder; an unset key reads as HW_DEC_PLUS (1).
     */
    public static final int HW_DEC = 0;
    public static final int HW_DEC_PLUS = 1;
    public static final int SF_DEC = 2;

    /**
     * Player codes for getPlayer and setPlayer; an unset key reads as PV_PLAYER__IjkMediaPlayer
     * (2).
     */
    public static final int PV_PLAYER__Auto = 0;
    public static final int PV_PLAYER__AndroidMediaPlayer = 1;
    public static final int PV_PLAYER__IjkMediaPlayer = 2;
    public static final int PV_PLAYER__IjkExoMediaPlayer = 3;
    
    /**
     * Used only to resolve key strings; cleared by release().
     */
    public Context context;
    public SharedPreferences mSharedPreferences;

    public CRVODSettings(Context context) {
        this.context = context;
        // The default preferences file for this app's package, the same one any other
        // getDefaultSharedPreferences call on its context returns.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Background play, pixel format, no-view and detached-surface values have no setter in this
     * class; they are only read here, defaulting to false or the empty string.
     */
    public boolean getEnableBackgroundPlay() {
        String key = context.getString(R.string.pref_key_enable_background_play);
        return mSharedPreferences.getBoolean(key, false);
    }

    /**
     * getInt throws ClassCastException if the key was stored as another type, such as a String.
     */
    public int getPlayer() {
        String key = context.getString(R.string.pref_key_player);
        return mSharedPreferences.getInt(key, PV_PLAYER__IjkMediaPlayer);
    }

    /**
     * Resolution change, auto-rotate and MediaCodec use default to true when unset; the other
     * boolean flags except getFirst default to false.
     */
    public boolean getMediaCodecHandleResolutionChange() {
        String key = context.getString(R.string.pref_key_media_codec_handle_resolution_change);
        return mSharedPreferences.getBoolean(key, true);
    }

    public boolean getUsingMediaCodecAutoRotate() {
        String key = context.getString(R.string.pref_key_using_media_codec_auto_rotate);
        return mSharedPreferences.getBoolean(key, true);
    }

    public boolean getUsingMediaDataSource() {
        String key = context.getString(R.string.pref_key_using_mediadatasource);
        return mSharedPreferences.getBoolean(key, false);
    }

    public boolean getUsingOpenSLES() {
        String key = context.getString(R.string.pref_key_using_opensl_es);
        return mSharedPreferences.getBoolean(key, false);
    }

    /**
     * Returns the empty string when no format is stored.
     */
    public String getPixelFormat() {
        String key = context.getString(R.string.pref_key_pixel_format);
        return mSharedPreferences.getString(key, "");
    }

    public boolean getEnableNoView() {
        String key = context.getString(R.string.pref_key_enable_no_view);
        return mSharedPreferences.getBoolean(key, false);
    }

    public boolean getEnableSurfaceView() {
        String key = context.getString(R.string.pref_key_enable_surface_view);
        return mSharedPreferences.getBoolean(key, false);
    }

    public boolean getEnableTextureView() {
        String key = context.getString(R.string.pref_key_enable_texture_view);
        return mSharedPreferences.getBoolean(key, false);
    }

    public boolean getEnableDetachedSurfaceTextureView() {
        String key = context.getString(R.string.pref_key_enable_detached_surface_texture);
        return mSharedPreferences.getBoolean(key, false);
    }

    public boolean getUsingMediaCodec() {
        String key = context.getString(R.string.pref_key_using_media_codec);
        return mSharedPreferences.getBoolean(key, true);
    }

    public int getDecoder() {
        String key = context.getString(R.string.pref_key_decoder);
        return mSharedPreferences.getInt(key, HW_DEC_PLUS);
    }

    /**
     * No range check: any int is stored and read back unchanged by getPlayer.
     */
    public void setPlayer(int player) {
        String key = context.getString(R.string.pref_key_player);
        mSharedPreferences.edit().putInt(key, player).apply();
    }

    public void setUsingMediaDataSource(boolean newValue) {
        String key = context.getString(R.string.pref_key_using_mediadatasource);
        mSharedPreferences.edit().putBoolean(key, newValue).apply();
    }

    public void setUsingMediaCodec(boolean newValue) {
        String key = context.getString(R.string.pref_key_using_media_codec);
        mSharedPreferences.edit().putBoolean(key, newValue).apply();
    }

    public void setUsingMediaCodecAutoRotate(boolean newValue) {
        String key = context.getString(R.string.pref_key_using_media_codec_auto_rotate);
        mSharedPreferences.edit().putBoolean(key, newValue).apply();
    }

    public void setMediaCodecHandleResolutionChange(boolean newValue) {
        String key = context.getString(R.string.pref_key_media_codec_handle_resolution_change);
        mSharedPreferences.edit().putBoolean(key, newValue).apply();
    }

    public void setUsingOpenSLES(boolean newValue) {
        String key = context.getString(R.string.pref_key_using_opensl_es);
        mSharedPreferences.edit().putBoolean(key, newValue).apply();
    }

    public void setEnableSurfaceView(boolean newValue) {
        String key = context.getString(R.string.pref_key_enable_surface_view);
        mSharedPreferences.edit().putBoolean(key, newValue).apply();
    }

    public void setEnableTextureView(boolean newValue) {
        String key = context.getString(R.string.pref_key_enable_texture_view);
        mSharedPreferences.edit().putBoolean(key, newValue).apply();
    }

    /**
     * Any int is accepted; values outside HW_DEC to SF_DEC are stored as given.
     */
    public void setDecoder(int decoder) {
        String key = context.getString(R.string.pref_key_decoder);
        mSharedPreferences.edit().putInt(key, decoder).apply();
    }

    public void setFirst(boolean isFirst) {
        String key = context.getString(R.string.pref_key_first);
        mSharedPreferences.edit().putBoolean(key, isFirst).apply();
    }

    /**
     * Reads true until setFirst(false) has been stored.
     */
    public boolean getFirst() {
        String key = context.getString(R.string.pref_key_first);
        return mSharedPreferences.getBoolean(key, true);
    }

    /**
     * Only the Context is dropped; mSharedPreferences is kept.
     */
    public void release() {
        context = null;
    }

}
