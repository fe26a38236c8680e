/*
 * Every callback has an empty body, so a subclass such as the catch-up screen's listener overrides
 * just onGetDataOver and the other events pass unnoticed.
 */
package com.rendara.listeners;

import com.rendara.interfaces.OnActListener;

import java.io.File;
import java.util.List;

/**
 * OnActListener whose callbacks do nothing; subclasses override the ones they need.
 */
public class OnSimpleActListener implements OnActListener {
    /**
     * The interface runs these on the engine's worker threads, so an override that touches views
     * must post to the UI thread.
     */
    @Override
    public void onAct(boolean isOK, String msg) {
    }

    @Override
    public void onInfo(String info, long duration) {
    }

    @Override
    public void onImg(List<String> imgUrls) {
    }

    @Override
    public void onToken() {
    }

    @Override
    public void onFeedBackLogNotify(String msg) {
    }

    @Override
    public void onUpdate(File apkF, String tips) {
    }

    @Override
    public void onPay(boolean isOK, String msg, String rechargeDays) {
    }

    @Override
    public void onPubIpAddOver() {
    }

    @Override
    public void onGetDataOver() {
    }
}
