/*
 * Gives one session its own DAO instance per table. Each DAO sits on a private copy of the
 * master's config, so identity caches belong to this session alone. The constructor clones each
 * config, sets its identity scope type, builds the DAO on it and registers it under its entity
 * class. clear empties all five caches, and the getters return the DAOs built here.
 */
package com.vellanex.data.db;

import com.models.vod.datas.SrcName2Oth;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig vODKindDaoConfig;
    private final DaoConfig vODMovieDaoConfig;
    private final DaoConfig vODMovieDetailDaoConfig;
    private final DaoConfig vODMovieUrlDaoConfig;
    private final DaoConfig srcName2OthDaoConfig;

    private final VODKindDao vODKindDao;
    private final VODMovieDao vODMovieDao;
    private final VODMovieDetailDao vODMovieDetailDao;
    private final VODMovieUrlDao vODMovieUrlDao;
    private final SrcName2OthDao srcName2OthDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope off the shared config in the master's map. A DAO class
        // missing from that map would make get return null and the clone throw.
        vODKindDaoConfig = daoConfigMap.get(VODKindDao.class).clone();
        vODKindDaoConfig.initIdentityScope(type);

        vODMovieDaoConfig = daoConfigMap.get(VODMovieDao.class).clone();
        vODMovieDaoConfig.initIdentityScope(type);

        vODMovieDetailDaoConfig = daoConfigMap.get(VODMovieDetailDao.class).clone();
        vODMovieDetailDaoConfig.initIdentityScope(type);

        vODMovieUrlDaoConfig = daoConfigMap.get(VODMovieUrlDao.class).clone();
        vODMovieUrlDaoConfig.initIdentityScope(type);

        srcName2OthDaoConfig = daoConfigMap.get(SrcName2OthDao.class).clone();
        srcName2OthDaoConfig.initIdentityScope(type);

        vODKindDao = new VODKindDao(vODKindDaoConfig, this);
        vODMovieDao = new VODMovieDao(vODMovieDaoConfig, this);
        vODMovieDetailDao = new VODMovieDetailDao(vODMovieDetailDaoConfig, this);
        vODMovieUrlDao = new VODMovieUrlDao(vODMovieUrlDaoConfig, this);
        srcName2OthDao = new SrcName2OthDao(srcName2OthDaoConfig, this);

        // Mapping each entity class to its DAO lets the session's generic entity calls find the
        // right DAO for a given object.
        registerDao(VODKind.class, vODKindDao);
        registerDao(VODMovie.class, vODMovieDao);
        registerDao(VODMovieDetail.class, vODMovieDetailDao);
        registerDao(VODMovieUrl.class, vODMovieUrlDao);
        registerDao(SrcName2Oth.class, srcName2OthDao);
    }

    /**
     * Only the in-memory identity caches are emptied. Database rows are untouched, so the next
     * load builds new entity objects instead of returning cached ones.
     */
    public void clear() {
        vODKindDaoConfig.clearIdentityScope();
        vODMovieDaoConfig.clearIdentityScope();
        vODMovieDetailDaoConfig.clearIdentityScope();
        vODMovieUrlDaoConfig.clearIdentityScope();
        srcName2OthDaoConfig.clearIdentityScope();
    }

    public VODKindDao getVODKindDao() {
        return vODKindDao;
    }

    public VODMovieDao getVODMovieDao() {
        return vODMovieDao;
    }

    public VODMovieDetailDao getVODMovieDetailDao() {
        return vODMovieDetailDao;
    }

    public VODMovieUrlDao getVODMovieUrlDao() {
        return vODMovieUrlDao;
    }

    public SrcName2OthDao getSrcName2OthDao() {
        return srcName2OthDao;
    }

}
