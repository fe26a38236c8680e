/*
 * Carries one episode's URL between screens as a Parcelable, and to and from both VOD databases.
 * In the cache database it holds the open movie's URLs, saved with insertOrReplaceInTx. In the
 * persistent database it holds the progress of played episodes, one row per mid, urlIndex and url
 * together. The Parcel constructor reads the fields in writeToParcel's order.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity of table "VODMOVIE_URL" (VODMovieUrlDao): one episode's play URL, its index and movie,
 * and how far it was played (ms) of its length (ms).
 */
public class VODMovieUrl implements Parcelable {
    public Long id;
    /**
     * The URL is part of the key for stored progress, so a changed URL for the same episode starts
     * a new progress row.
     */
    public String url;
    /**
     * queryVodMovieUrl finds a movie's current episode by matching this index with
     * VODMovie.playPos.
     */
    public int urlIndex;
    public int mid;
    public int kid;
    public int pid;
    /**
     * For example, 600000 of 2400000 means a quarter of a 40-minute episode has been played.
     */
    public int playProgress;
    public int playTotalProgress;

    public VODMovieUrl() {
    }

    public VODMovieUrl(Long id, String url, int urlIndex, int mid, int kid, int pid, int playProgress, int playTotalProgress) {
        this.id = id;
        this.url = url;
        this.urlIndex = urlIndex;
        this.mid = mid;
        this.kid = kid;
        this.pid = pid;
        this.playProgress = playProgress;
        this.playTotalProgress = playTotalProgress;
    }

    protected VODMovieUrl(Parcel in) {
        // readValue brings back a null id, followed by the string and six ints in writeToParcel's
        // order.
        this((Long) in.readValue(Long.class.getClassLoader()), in.readString(), in.readInt(), in.readInt(), in.readInt(),
                in.readInt(), in.readInt(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(url);
        dest.writeInt(urlIndex);
        dest.writeInt(mid);
        dest.writeInt(kid);
        dest.writeInt(pid);
        dest.writeInt(playProgress);
        dest.writeInt(playTotalProgress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static field; Android finds it by name to rebuild URLs from a
     * Parcel.
     */
    public static final Creator<VODMovieUrl> CREATOR = new Creator<VODMovieUrl>() {
        @Override
        public VODMovieUrl createFromParcel(Parcel in) {
            return new VODMovieUrl(in);
        }

        @Override
        public VODMovieUrl[] newArray(int size) {
            return new VODMovieUrl[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUrlIndex() {
        return urlIndex;
    }

    public void setUrlIndex(int urlIndex) {
        this.urlIndex = urlIndex;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getKid() {
        return kid;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }

    public int getPlayTotalProgress() {
        return playTotalProgress;
    }

    public void setPlayTotalProgress(int playTotalProgress) {
        this.playTotalProgress = playTotalProgress;
    }

    @Override
    public String toString() {
        // kid and pid are left out of this text.
        return String.format("[VODMovieUrl: id=%s url=%s index=%d mid=%d progress=%d/%d]", id, url, urlIndex, mid, playProgress,
                playTotalProgress);
    }
}
