/*
 * Typed getters and setters over the private "live_pref" SharedPreferences file for player,
 * decoder and rendering options. Each call looks its key up in string resources through
 * AppMain.res(), so an instance works only after the Application has started. Setters use apply(),
 * which updates the in-memory values at once and writes to disk in the background.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renbevia.R;

public class LiveSettings {
    /**
     * These are player codes; while unset, getPlayer returns PV_PLAYER__IjkMediaPlayer (2).
     */
    public static final int PV_PLAYER__Auto                 = 0;
    public static final int PV_PLAYER__AndroidMediaPlayer   = 1;
    public static final int PV_PLAYER__IjkMediaPlayer       = 2;
    public static final int PV_PLAYER__IjkExoMediaPlayer    = 3;

    /**
     * These are decoder codes; while unset, getDecoder returns HW_DEC_PLUS (1).
     */
    public static final int HW_DEC = 0;// 硬解码
    public static final int HW_DEC_PLUS = 1;// 硬解码 - 扩展
    public static final int SF_DEC = 2; // 软解码


    public SharedPreferences mSharedPreferences;

    public LiveSettings(Context context) {
        // Android returns one shared preferences object per file name in a process, so a value set
        // through one instance is seen by every other.
        mSharedPreferences = context.getSharedPreferences("live_pref", Context.MODE_PRIVATE);
    }


    public int getPlayer() {
        // The key string is read from resources on every call, so changing a resource value leaves
        // settings saved under the old key unreadable.
        String key = AppMain.res().getString(R.string.pref_key_player);
        // If a non-int value is stored under this key, getInt throws ClassCastException; the
        // boolean and string getters behave the same way.
        return mSharedPreferences.getInt(key, PV_PLAYER__IjkMediaPlayer);
    }

    public void setDecoder(int decoder){
        String key = AppMain.res().getString(R.string.pref_key_decoder);
        // There is no range check, so any int is stored and getDecoder returns it unchanged.
        mSharedPreferences.edit().putInt(key, decoder).apply();
    }

    public int getDecoder(){
        String key = AppMain.res().getString(R.string.pref_key_decoder);
        return mSharedPreferences.getInt(key, HW_DEC_PLUS);
    }

    public void setPlayer(int player) {
        String key = AppMain.res().getString(R.string.pref_key_player);
        mSharedPreferences.edit().putInt(key, player).apply();
    }

    public boolean getUsingMediaCodec() {
        String key = AppMain.res().getString(R.string.pref_key_using_media_codec);
        // Defaults to true, like the two other MediaCodec options below, until a value is stored.
        return mSharedPreferences.getBoolean(key, true);
    }

    public void setUsingMediaCodec(boolean preference) {
        String key = AppMain.res().getString(R.string.pref_key_using_media_codec);
        mSharedPreferences.edit().putBoolean(key, preference).apply();
    }

    public boolean getUsingMediaDataSource() {
        String key = AppMain.res().getString(R.string.pref_key_using_mediadatasource);
        return mSharedPreferences.getBoolean(key, true);
    }

    public void setUsingMediaDataSource(boolean preference) {
        String key = AppMain.res().getString(R.string.pref_key_using_mediadatasource);
        mSharedPreferences.edit().putBoolean(key, preference).apply();
    }

    public boolean getUsingMediaCodecAutoRotate() {
        String key = AppMain.res().getString(R.string.pref_key_using_media_codec_auto_rotate);
        return mSharedPreferences.getBoolean(key, true);
    }

    public void setUsingMediaCodecAutoRotate(boolean preference)
    {
        String key = AppMain.res().getString(R.string.pref_key_using_media_codec_auto_rotate);
        mSharedPreferences.edit().putBoolean(key, preference).apply();
    }

    public boolean getMediaCodecHandleResolutionChange() {
        String key = AppMain.res().getString(R.string.pref_key_media_codec_handle_resolution_change);
        return mSharedPreferences.getBoolean(key, true);
    }

    public void setMediaCodecHandleResolutionChange(boolean preference)
    {
        String key = AppMain.res().getString(R.string.pref_key_media_codec_handle_resolution_change);
        mSharedPreferences.edit().putBoolean(key, preference).apply();
    }

    // OpenSL ES is always reported as off, whatever is stored
    public boolean getUsingOpenSLES() {
        String key = AppMain.res().getString(R.string.pref_key_using_opensl_es);
        return false;
    }

    public void setUsingOpenSLES(boolean preference)
    {
        String key = AppMain.res().getString(R.string.pref_key_using_opensl_es);
        mSharedPreferences.edit().putBoolean(key, preference).apply();
    }

    public String getPixelFormat() {
        String key = AppMain.res().getString(R.string.pref_key_pixel_format);
        return mSharedPreferences.getString(key, "");
    }

    public boolean getEnableBackgroundPlay() {
        String key = AppMain.res().getString(R.string.pref_key_enable_background_play);
        // Defaults to false, as do the surface, texture, detached surface and no-view flags.
        return mSharedPreferences.getBoolean(key, false);
    }

    public boolean getEnableSurfaceView() {
        String key = AppMain.res().getString(R.string.pref_key_enable_surface_view);
        // The surface view and texture view flags are stored separately, and nothing here stops
        // both from being true.
        return mSharedPreferences.getBoolean(key, false);
    }

    public void setEnableSurfaceView(boolean enable)
    {
        String key = AppMain.res().getString(R.string.pref_key_enable_surface_view);
        mSharedPreferences.edit().putBoolean(key,enable).apply();
    }

    public boolean getEnableTextureView() {
        String key = AppMain.res().getString(R.string.pref_key_enable_texture_view);
        return mSharedPreferences.getBoolean(key, false);
    }

    public void setEnableTextureView(boolean enable) {
        String key = AppMain.res().getString(R.string.pref_key_enable_texture_view);
        mSharedPreferences.edit().putBoolean(key, enable).apply();
    }

    public boolean getEnableDetachedSurfaceTextureView() {
        String key = AppMain.res().getString(R.string.pref_key_enable_detached_surface_texture);
        return mSharedPreferences.getBoolean(key, false);
    }

    public boolean getEnableNoView() {
        String key = AppMain.res().getString(R.string.pref_key_enable_no_view);
        return mSharedPreferences.getBoolean(key, false);
    }

    public void setFirst(boolean first) {
        String key = AppMain.res().getString(R.string.pref_key_first);
        mSharedPreferences.edit().putBoolean(key, first).apply();
    }

    /**
     * Returns true until setFirst(false) has been stored, so the first read on a fresh install is
     * true.
     */
    public boolean getFirst() {
        String key = AppMain.res().getString(R.string.pref_key_first);
        return mSharedPreferences.getBoolean(key, true);
    }
}
