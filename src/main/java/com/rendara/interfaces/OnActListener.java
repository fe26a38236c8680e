package com.rendara.interfaces;

import java.io.File;
import java.util.List;

/**
 * Callbacks of the session engine (ActCls); they run on its worker threads.
 */
public interface OnActListener {
    /** Result of a login, heartbeat or check: ok, and the text to show the user. */
    void onAct(boolean isOK, String msg);

    /** A new notice text, shown for the given time. */
    void onInfo(String info, long duration);

    /** New banner image URLs. */
    void onImg(List<String> imgUrls);

    /** A heartbeat renewed the token; request headers should be refreshed. */
    void onToken();

    /** Progress and result of the feedback log upload. */
    void onFeedBackLogNotify(String msg);

    /** A downloaded update is ready to install. */
    void onUpdate(File apkF, String tips);

    /** Result of a card recharge and the days it added. */
    void onPay(boolean isOK, String msg, String rechargeDays);

    /** The public address and IP were looked up. */
    void onPubIpAddOver();

    /** A channel list finished loading. */
    void onGetDataOver();
}
