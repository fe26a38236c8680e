/*
 * Opens one SQLite database file by name through a DevOpenHelper and wraps its writable and
 * readable connections, each in its own DaoMaster and DaoSession, returned by the
 * GeenDaoMovieOpCls getters. The constructor builds the masters and sessions once, and every
 * getter returns those same objects. release closes both connections and sets all four handles to
 * null, so the getters return null afterwards.
 */
package com.garnonix.db.cls;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.garnonix.db.dao.DaoMaster;
import com.garnonix.db.dao.DaoSession;

/**
 * Holds separate read and write masters and sessions for one database.
 */
public class GeenDaoDB implements GeenDaoMovieOpCls {
    /**
     * Read-side master built on the database from getReadableDatabase; its session has its own
     * identity scope, separate from the write side.
     */
    public DaoMaster                            mRDaoMaster;
    public DaoMaster                            mWDaoMaster;
    public DaoSession                           mRDaoSession;
    public DaoSession                           mWDaoSession;
    public String                               dbName;

    public static final String                  TAG               = "GeenDaoDB";

    public GeenDaoDB(Context context, String dbName) {
        this.dbName = dbName;
        // A null cursor factory means the platform default cursor. Opening the writable database
        // first lets the helper create the tables, or drop and recreate them on a version change,
        // before the readable handle is taken.
        SQLiteOpenHelper helper = new DaoMaster.DevOpenHelper(context, dbName, null);
        mWDaoMaster = new DaoMaster(helper.getWritableDatabase());
        mRDaoMaster = new DaoMaster(helper.getReadableDatabase());
        mWDaoSession = mWDaoMaster.newSession();
        mRDaoSession = mRDaoMaster.newSession();
    }

    @Override
    public DaoMaster getRDaoMaster() {
        return mRDaoMaster;
    }

    @Override
    public DaoSession getRDaoSession() {
        return mRDaoSession;
    }

    @Override
    public DaoMaster getWDaoMaster() {
        return mWDaoMaster;
    }

    @Override
    public DaoSession getWDaoSession() {
        return mWDaoSession;
    }

    @Override
    public void release() {
        // The null checks let release be called twice: the second call finds both masters null and
        // only reassigns nulls.
        if(mRDaoMaster != null) {
            mRDaoMaster.getDatabase().close();
        }
        if(mWDaoMaster != null) {
            mWDaoMaster.getDatabase().close();
        }
        mWDaoMaster = null;
        mRDaoMaster = null;
        mWDaoSession = null;
        mRDaoSession = null;
    }

    @Override
    public String toString() {
        return String.format("GeenDaoDB[%s]", dbName);
    }


}
