package com.datas.playback;

import android.text.TextUtils;

/**
 * One programme of a channel's day: title, start and end as shown (HH:mm) and as epoch seconds.
 */
public class EpgObj {
    public String title;
    public String showPlayTime;
    public String showEndTime;
    /**
     * Epoch seconds held as text. For a millisecond clock such as System.currentTimeMillis, parse
     * the value and multiply by 1000.
     */
    public String playTimestamp;
    public String endTimestamp;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShowPlayTime() {
        return showPlayTime;
    }

    public void setShowPlayTime(String showPlayTime) {
        this.showPlayTime = showPlayTime;
    }

    public String getShowEndTime() {
        return showEndTime;
    }

    public void setShowEndTime(String showEndTime) {
        this.showEndTime = showEndTime;
    }

    public String getPlayTimestamp() {
        return playTimestamp;
    }

    public void setPlayTimestamp(String playTimestamp) {
        this.playTimestamp = playTimestamp;
    }

    public String getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(String endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    /** A programme is kept only with a title and both timestamps. */
    public boolean isDataOk() {
        // The HH:mm strings are not checked, so a programme without them still passes.
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(playTimestamp) && !TextUtils.isEmpty(endTimestamp);
    }
}
