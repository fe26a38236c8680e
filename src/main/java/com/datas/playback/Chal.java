package com.datas.playback;

import android.text.TextUtils;

/**
 * A catch-up channel: its number in the list, the channel id that names its EPG, name and URL.
 */
public class Chal {
    public int id;
    public String channelId;
    public String name;
    public String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** A channel is kept only with an id, a name and a URL. */
    public boolean isDataOK() {
        // TextUtils.isEmpty treats null and "" alike, so a missing field and an empty one both
        // fail. The id is not checked.
        return !TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(url);
    }
}
