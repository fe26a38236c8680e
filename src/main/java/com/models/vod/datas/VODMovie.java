/*
 * Carries one movie between screens as a Parcelable, and to and from both VOD databases. In the
 * persistent database DBMgr keeps one row per mid, merges the isFav and isHistory flags on save,
 * and deletes the row once both flags are false. playPos is the episode index that
 * queryVodMovieUrl matches against VODMovieUrl.urlIndex.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity of table "VODMOVIE": a movie of a kind's list (cache database), or a favourite or
 * watched movie with its last episode (persistent database).
 */
public class VODMovie implements Parcelable {
    public Long id;
    /**
     * Rows in both databases, and the movie's stored URLs, are matched on this movie id.
     */
    public int mid;
    public int kid;
    public int pid;
    public String title;
    public String img;
    /**
     * This is the index of the last episode played. Saving a favourite keeps the stored value,
     * while saving history takes the new one.
     */
    public int playPos;
    /**
     * saveOthMovie ORs each flag with the stored copy's flag, so saving one flag never clears the
     * other.
     */
    public boolean isFav;
    public boolean isHistory;

    public VODMovie() {
    }

    public VODMovie(Long id, int mid, int kid, int pid, String title, String img, int playPos, boolean isFav, boolean isHistory) {
        this.id = id;
        this.mid = mid;
        this.kid = kid;
        this.pid = pid;
        this.title = title;
        this.img = img;
        this.playPos = playPos;
        this.isFav = isFav;
        this.isHistory = isHistory;
    }

    protected VODMovie(Parcel in) {
        // The booleans travel as ints, where any non-zero value reads back as true. The reads
        // follow writeToParcel's order exactly, with a nullable id first.
        this((Long) in.readValue(Long.class.getClassLoader()), in.readInt(), in.readInt(), in.readInt(), in.readString(),
                in.readString(), in.readInt(), in.readInt() != 0, in.readInt() != 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeInt(mid);
        dest.writeInt(kid);
        dest.writeInt(pid);
        dest.writeString(title);
        dest.writeString(img);
        dest.writeInt(playPos);
        dest.writeInt(isFav ? 1 : 0);
        dest.writeInt(isHistory ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static field; Android finds it by name to rebuild movies from a
     * Parcel.
     */
    public static final Creator<VODMovie> CREATOR = new Creator<VODMovie>() {
        @Override
        public VODMovie createFromParcel(Parcel in) {
            return new VODMovie(in);
        }

        @Override
        public VODMovie[] newArray(int size) {
            return new VODMovie[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getPlayPos() {
        return playPos;
    }

    public void setPlayPos(int playPos) {
        this.playPos = playPos;
    }

    public boolean getIsFav() {
        return isFav;
    }

    public void setIsFav(boolean isFav) {
        this.isFav = isFav;
    }

    public boolean getIsHistory() {
        return isHistory;
    }

    public void setIsHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }

    @Override
    public String toString() {
        return String.format("[VODMovie: id=%s mid=%d kid=%d pid=%d title=%s img=%s playPos=%d fav=%b history=%b]", id, mid, kid, pid,
                title, img, playPos, isFav, isHistory);
    }
}
