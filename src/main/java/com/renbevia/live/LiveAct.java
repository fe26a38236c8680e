package com.renbevia.live;

import com.renbevia.crlive.CRLiveAct;
import com.selvarel.helpers.CRLiveHelper;
import com.selvarel.helpers.LiveHelper;

import java.util.Map;

/**
 * The live-TV player: the CR live screen over LiveHelper's channel list (method 1-1-4), with no
 * PIN and no X-Api-key.
 */
public class LiveAct extends CRLiveAct {

    @Override
    public CRLiveHelper newLiveHelper() {
        // Returns a new LiveHelper on every call.
        return new LiveHelper();
    }

    /** No PIN: the login decides at once. */
    @Override
    public void showPsDialog() {
        handlePs(true);
    }

    @Override
    public Map<String, String> innerHeaders() {
        // Passes false, the same flag PlaybackAct.play passes when it asks for the player headers.
        return acter.reqInnerHeaders(this, false);
    }
}
