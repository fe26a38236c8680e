/*
 * Callbacks that deliver lists of VODKind objects, each tagged with the sending class.
 */
package com.models.vod.interfaces;

import com.models.vod.datas.VODKind;

import java.util.ArrayList;

public interface OnVodKindListener {
    void onKinds(Class cls, ArrayList<VODKind> kinds);
    void onCKind(Class cls, ArrayList<VODKind> kinds);
}
