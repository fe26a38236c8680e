/*
 * Opens a named greenDAO database through a DevOpenHelper and keeps separate DaoMaster and
 * DaoSession pairs for writing and for reading, exposed through GeenDaoMovieOpCls. The constructor
 * needs AppMain's context to be set already, and release closes both databases and nulls every
 * handle.
 */
package com.utils;

import android.database.sqlite.SQLiteOpenHelper;

import com.vellanex.data.db.DaoMaster;
import com.vellanex.data.db.DaoSession;

public class GeenDaoDB implements GeenDaoMovieOpCls{

    public static final String TAG = "GeenDaoDB";
    public String dbName;
    public DaoMaster mWDaoMaster;
    public DaoMaster mRDaoMaster;
    public DaoSession mWDaoSession;
    public DaoSession mRDaoSession;

    public GeenDaoDB(String dbName) {
        this.dbName = dbName;
        // 生成表结构
        SQLiteOpenHelper helper = new DaoMaster.DevOpenHelper(AppMain.ctx(), dbName, null);

        // getWritableDatabase runs the helper's create or upgrade step on first open; the readable
        // handle taken next is normally the same database object.
        mWDaoMaster = new DaoMaster(helper.getWritableDatabase());
        mRDaoMaster = new DaoMaster(helper.getReadableDatabase());
        // 注册对象
        mWDaoSession = mWDaoMaster.newSession();
        mRDaoSession = mRDaoMaster.newSession();
    }

    //region impl [GeenDaoMovieOpCls]

    @Override
    public DaoMaster getWDaoMaster() {
        return mWDaoMaster;
    }

    @Override
    public DaoSession getWDaoSession() {
        return mWDaoSession;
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
    public void release() {
        if(mRDaoMaster != null) mRDaoMaster.getDatabase().close();
        if(mWDaoMaster != null) mWDaoMaster.getDatabase().close();
        mWDaoMaster = null;
        mRDaoMaster = null;
        mWDaoSession = null;
        // After release every getter returns null, so the instance must not be used again.
        mRDaoSession = null;
    }
    //endregion impl [GeenDaoMovieOpCls]

    @Override
    public String toString() {
        return String.format("GeenDaoDB[%s]", dbName);
    }
}
