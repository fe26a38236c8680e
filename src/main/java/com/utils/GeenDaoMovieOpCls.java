/*
 * Contract for a holder of write and read greenDAO masters and sessions that can release them.
 */
package com.utils;

import com.vellanex.data.db.DaoMaster;
import com.vellanex.data.db.DaoSession;

public
interface GeenDaoMovieOpCls {

    DaoMaster getWDaoMaster();
    DaoSession getWDaoSession();
    DaoMaster getRDaoMaster();
    DaoSession getRDaoSession();
    void release();

}
