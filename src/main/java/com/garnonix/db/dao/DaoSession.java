package com.garnonix.db.dao;

import com.garnonix.db.datas.GLangParam;
import com.garnonix.db.datas.TranslationEntry;

import i.b.a.c;
import i.b.a.i.d_2;
import i.b.a.j.a;

import java.util.Map;

public class DaoSession extends c {

    public final a gLangParamDaoConfig;
    public final a translationEntryDaoConfig;

    public final GLangParamDao gLangParamDao;
    public final TranslationEntryDao translationEntryDao;

    public DaoSession(i.b.a.h.a db, d_2 type, Map<Class<? extends i.b.a.a<?, ?>>, a>
            daoConfigMap) {
        super(db);

        // Each session copies the shared config, so identity scopes are not shared between
        // sessions.
        gLangParamDaoConfig = new a(daoConfigMap.get(GLangParamDao.class));
        gLangParamDaoConfig.a(type);

        translationEntryDaoConfig = new a(daoConfigMap.get(TranslationEntryDao.class));
        translationEntryDaoConfig.a(type);

        gLangParamDao = new GLangParamDao(gLangParamDaoConfig, this);
        translationEntryDao = new TranslationEntryDao(translationEntryDaoConfig, this);

        registerDao(GLangParam.class, gLangParamDao);
        registerDao(TranslationEntry.class, translationEntryDao);
    }
    
    /**
     * Clears only this session's identity scopes; database rows are not touched.
     */
    public void clear() {
        gLangParamDaoConfig.a();
        translationEntryDaoConfig.a();
    }

    public GLangParamDao getGLangParamDao() {
        return gLangParamDao;
    }

    public TranslationEntryDao getTranslationEntryDao() {
        return translationEntryDao;
    }

}
