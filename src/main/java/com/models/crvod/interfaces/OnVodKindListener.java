/*
 * Two callbacks, each delivering a Class and a list of VODKind entries.
 */
package com.models.crvod.interfaces;

import com.models.vod.datas.VODKind;

import java.util.ArrayList;

public interface OnVodKindListener {
    void onKinds(Class calss, ArrayList<VODKind> kinds);
    void onCKind(Class vot, ArrayList<VODKind> filters);
}
