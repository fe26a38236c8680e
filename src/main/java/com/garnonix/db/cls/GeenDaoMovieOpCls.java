package com.garnonix.db.cls;

import com.garnonix.db.dao.DaoMaster;
import com.garnonix.db.dao.DaoSession;

/**
 * Write and read handles of the translation database; release() closes them.
 */
public interface GeenDaoMovieOpCls {
    DaoMaster getWDaoMaster();
    DaoSession getWDaoSession();
    DaoMaster getRDaoMaster();
    DaoSession getRDaoSession();
    /**
     * Closes the write and the read handles in one call.
     */
    void release();
}
