/*
 * Holds one DAO per entity for one session. It clones each config from the master so the session
 * has its own identity scope of the requested type, builds both DAOs on those configs, and
 * registers them by entity class for the base session's generic calls.
 */
package com.garnonix.db.dao;

import com.garnonix.db.datas.GLangParam;
import com.garnonix.db.datas.TranslationEntry;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    public final DaoConfig gLangParamDaoConfig;
    public final DaoConfig translationEntryDaoConfig;

    public final GLangParamDao gLangParamDao;
    public final TranslationEntryDao translationEntryDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps this session's cached entities apart from other sessions made by the
        // same master; the master's config stays unchanged.
        gLangParamDaoConfig = daoConfigMap.get(GLangParamDao.class).clone();
        gLangParamDaoConfig.initIdentityScope(type);

        translationEntryDaoConfig = daoConfigMap.get(TranslationEntryDao.class).clone();
        translationEntryDaoConfig.initIdentityScope(type);

        gLangParamDao = new GLangParamDao(gLangParamDaoConfig, this);
        translationEntryDao = new TranslationEntryDao(translationEntryDaoConfig, this);

        registerDao(GLangParam.class, gLangParamDao);
        registerDao(TranslationEntry.class, translationEntryDao);
    }
    
    /**
     * Empties both identity scopes without touching the database; later loads build new objects
     * from the rows.
     */
    public void clear() {
        gLangParamDaoConfig.clearIdentityScope();
        translationEntryDaoConfig.clearIdentityScope();
    }

    public GLangParamDao getGLangParamDao() {
        return gLangParamDao;
    }

    public TranslationEntryDao getTranslationEntryDao() {
        return translationEntryDao;
    }

}
