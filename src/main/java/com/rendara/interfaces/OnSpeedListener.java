package com.rendara.interfaces;

/**
 * Receives the download speed text, for example "120KB/S", every refresh.
 */
public interface OnSpeedListener {
    /**
     * Display text with its unit, not a number to calculate with.
     */
    void onSpeed(String speed);
}
