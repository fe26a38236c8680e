/*
 * Callback that delivers a batch of EpgObj values keyed by int position.
 */
package com.interfaces.playback;

import android.util.SparseArray;

import com.datas.playback.EpgObj;

public interface OnEpgListener {
    void onUpdateEpg(SparseArray<EpgObj> positions);
}
