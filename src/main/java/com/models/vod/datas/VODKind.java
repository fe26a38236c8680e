/*
 * Carries one category and its paging counters between screens as a Parcelable, and between
 * screens and the cache database. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, with id first as a nullable value. DBMgr fetches kinds by kid, by
 * pid, or by both; it returns children in sort order, and updateVodKind saves a kind's counters
 * over its stored row, found by id or else by kid.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity of table "VODKIND": a VOD category (pid 0 for a top kind, the parent's kid for a child)
 * or a pseudo-kind (-1 search, -4 filter, -2/-3 filter areas and languages), with the paging
 * state of its movie list: the UI page (10 movies) and the cache page (one server page).
 */
public class VODKind implements Parcelable {
    public Long id;
    public int pid;
    public int kid;
    /**
     * queryVodKindsForPid orders children by ascending sort, and ties fall back to ascending id.
     */
    public int sort;
    public String name;
    public int uiPageIndex;
    public int uiPageTotalNum;
    public int cachePageIndex;
    public int cachePageMod;
    public int cachePageTotalNum;
    public int totalMovieNum;

    public VODKind() {
    }

    public VODKind(Long id, int pid, int kid, int sort, String name, int uiPageIndex, int uiPageTotalNum,
                   int cachePageIndex, int cachePageMod, int cachePageTotalNum, int totalMovieNum) {
        this.id = id;
        this.pid = pid;
        this.kid = kid;
        this.sort = sort;
        this.name = name;
        this.uiPageIndex = uiPageIndex;
        this.uiPageTotalNum = uiPageTotalNum;
        this.cachePageIndex = cachePageIndex;
        this.cachePageMod = cachePageMod;
        this.cachePageTotalNum = cachePageTotalNum;
        this.totalMovieNum = totalMovieNum;
    }

    protected VODKind(Parcel in) {
        // readValue restores a null id, which readInt could not do. Each later read must match
        // writeToParcel one for one, or every field after a mismatch shifts into the wrong member.
        this((Long) in.readValue(Long.class.getClassLoader()), in.readInt(), in.readInt(), in.readInt(), in.readString(),
                in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue, unlike writeInt, can carry null, so a kind without an id survives the round
        // trip.
        dest.writeValue(id);
        dest.writeInt(pid);
        dest.writeInt(kid);
        dest.writeInt(sort);
        dest.writeString(name);
        dest.writeInt(uiPageIndex);
        dest.writeInt(uiPageTotalNum);
        dest.writeInt(cachePageIndex);
        dest.writeInt(cachePageMod);
        dest.writeInt(cachePageTotalNum);
        dest.writeInt(totalMovieNum);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flag is reported.
        return 0;
    }

    /**
     * Parcelable requires this static field; Android finds it by name to rebuild kinds from a
     * Parcel.
     */
    public static final Creator<VODKind> CREATOR = new Creator<VODKind>() {
        @Override
        public VODKind createFromParcel(Parcel in) {
            return new VODKind(in);
        }

        @Override
        public VODKind[] newArray(int size) {
            return new VODKind[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getKid() {
        return kid;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUiPageIndex() {
        return uiPageIndex;
    }

    public void setUiPageIndex(int uiPageIndex) {
        this.uiPageIndex = uiPageIndex;
    }

    public int getUiPageTotalNum() {
        return uiPageTotalNum;
    }

    public void setUiPageTotalNum(int uiPageTotalNum) {
        this.uiPageTotalNum = uiPageTotalNum;
    }

    public int getCachePageIndex() {
        return cachePageIndex;
    }

    public void setCachePageIndex(int cachePageIndex) {
        this.cachePageIndex = cachePageIndex;
    }

    public int getCachePageMod() {
        return cachePageMod;
    }

    public void setCachePageMod(int cachePageMod) {
        this.cachePageMod = cachePageMod;
    }

    public int getCachePageTotalNum() {
        return cachePageTotalNum;
    }

    public void setCachePageTotalNum(int cachePageTotalNum) {
        this.cachePageTotalNum = cachePageTotalNum;
    }

    public int getTotalMovieNum() {
        return totalMovieNum;
    }

    public void setTotalMovieNum(int totalMovieNum) {
        this.totalMovieNum = totalMovieNum;
    }

    @Override
    public String toString() {
        // The cache counters print as index/total followed by mod, so the order differs from the
        // field order.
        return String.format("[VODKind: id=%s pid=%d kid=%d name=%s ui=%d/%d cache=%d/%d mod=%d total=%d]", id, pid, kid, name,
                uiPageIndex, uiPageTotalNum, cachePageIndex, cachePageTotalNum, cachePageMod, totalMovieNum);
    }
}
