package com.models.crvod.data.db.cls;

/**
 * The CR VOD databases: the VOD data layer over files of its own, so that CR VOD's cache,
 * favourites and history stay apart from VOD's, with CR VOD's pages of 12 movies.
 */
public class DBMgr extends com.models.vod.datas.db.cls.DBMgr {
    public static DBMgr ins;

    public static DBMgr Ins() {
        if (ins == null) {
            synchronized (DBMgr.class) {
                if (ins == null) {
                    ins = new DBMgr();
                }
            }
        }
        return ins;
    }

    protected DBMgr() {
        // Its own file names keep CR VOD rows out of VOD's databases. Pages here hold 12 movies,
        // not 10.
        super("cr_vod_cache.db", "cr_vod_oth.db", 12);
    }

    @Override
    public void release() {
        super.release();
        // This field hides the base class's ins, and super.release clears only that one, so the
        // subclass must clear its own.
        ins = null;
    }
}
