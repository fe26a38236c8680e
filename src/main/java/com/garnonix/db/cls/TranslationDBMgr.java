/*
 * Keeps a process-wide cache of translations in a greenDAO database named google_translation.db,
 * with two tables: language parameters keyed by code, and translation entries keyed by source text
 * plus target language. init must run before anything else; until then, and after release, every
 * method returns early or returns null. All reads and writes go through the write session, so
 * loaded objects share that session's identity scope. The update methods look a row up by its
 * natural key, then insert it when it is missing or change the stored object in place.
 */
package com.garnonix.db.cls;

import android.content.Context;

import com.garnonix.db.dao.GLangParamDao;
import com.garnonix.db.dao.TranslationEntryDao;
import com.garnonix.db.datas.GLangParam;
import com.garnonix.db.datas.TranslationEntry;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class TranslationDBMgr {
    /**
     * Created lazily; release sets it back to null, so the next Ins() builds a new manager that
     * needs init again.
     */
    public static TranslationDBMgr       ins;
    public static final String           TAG = "TranslationDBMgr";
    public GeenDaoMovieOpCls             dataDB;

    public static TranslationDBMgr Ins() {
        if (ins == null) {
            // The inner check stops a thread that waited on the class lock from building a second
            // instance after the first thread has set ins.
            synchronized (TranslationDBMgr.class) {
                if (ins == null) {
                    ins = new TranslationDBMgr();
                }
            }
        }
        return ins;
    }

    public void clearGLangParamsCache() {
        if(dataDB == null){
            return;
        }
        // detachAll drops the cached GLangParam objects from the session's identity scope; the
        // table rows are not touched.
        dataDB.getWDaoSession().getGLangParamDao().detachAll();
    }

    public void clearGLangParamsData() {
        if(dataDB == null){
            return;
        }
        dataDB.getWDaoSession().getGLangParamDao().detachAll();
    }

    public void clearTranslationEntrysCache() {
        if(dataDB == null){
            return;
        }
        dataDB.getWDaoSession().getTranslationEntryDao().detachAll();
    }

    public void clearTranslationEntrysData() {
        if(dataDB == null){
            return;
        }
        dataDB.getWDaoSession().getTranslationEntryDao().detachAll();
    }

    public void delGLangParam(GLangParam data){
        if(dataDB == null || data == null){
            return;
        }
        // Deletes the stored entity found by code, not the caller's object, so a caller object
        // without an id still removes the matching row. A code with no row does nothing.
        GLangParam temp =  queryGLangParam(data.getCode());
        if(temp == null){
            return;
        }
        dataDB.getWDaoSession().getGLangParamDao().delete(temp);
    }

    public void delTranslationEntry(TranslationEntry data){
        if(dataDB == null || data == null){
            return;
        }
        // Looks the row up by source text and target language, the same pair the unique index
        // covers, so at most one row matches.
        TranslationEntry temp =  queryTranslationEntry(data.getSrcText(), data.getDstLang());
        if(temp == null){
            return;
        }
        dataDB.getWDaoSession().getTranslationEntryDao().delete(temp);
    }

    /**
     * 查询条件接口, 满足特定条件的查询接口. 具体的查询使用toList 或者 unique
     */
    public Query<GLangParam> getGLangParamQuery(String code) {
        if(dataDB == null){
            return null;
        }
        QueryBuilder<GLangParam> queryBuilder = dataDB.getWDaoSession().getGLangParamDao().queryBuilder();
        // CODE has a unique index, so this query yields at most one row and suits unique().
        queryBuilder.where(GLangParamDao.Properties.Code.eq(code));
        Query<GLangParam> query = queryBuilder.build();
        return query;
    }

    public Query<TranslationEntry> getTranslationEntryQuery(String srcText, String dstLang) {
        if(dataDB == null){
            return null;
        }
        QueryBuilder<TranslationEntry> queryBuilder = dataDB.getWDaoSession().getTranslationEntryDao().queryBuilder();
        queryBuilder.where(TranslationEntryDao.Properties.SrcText.eq(srcText), TranslationEntryDao.Properties.DstLang.eq(dstLang));
        Query<TranslationEntry> query = queryBuilder.build();
        return query;
    }

    /**
     * Matches on the translated text instead of the source text. TRANSLATION_TEXT has no unique
     * index, so several rows can match.
     */
    public Query<TranslationEntry> getTranslationEntryQueryTrans(String translationText, String dstLang) {
        if(dataDB == null){
            return null;
        }
        QueryBuilder<TranslationEntry> queryBuilder = dataDB.getWDaoSession().getTranslationEntryDao().queryBuilder();
        queryBuilder.where(TranslationEntryDao.Properties.TranslationText.eq(translationText), TranslationEntryDao.Properties.DstLang.eq(dstLang));
        Query<TranslationEntry> query = queryBuilder.build();
        return query;
    }

    /**
     * synchronized so that concurrent first calls open the database only once; later calls return
     * early and ignore their Context.
     */
    public synchronized void init(Context c) {
        if (dataDB != null) {
            return;
        }
        dataDB = new GeenDaoDB(c, "google_translation.db");
    }

    public void insertGLangParam(GLangParam data) {
        if(dataDB == null || data == null){
            return;
        }
        // An exception such as a unique-index clash on CODE is swallowed, so inserting an existing
        // code leaves the stored row and returns normally.
        try {
            dataDB.getWDaoSession().getGLangParamDao().insert(data);
        } catch (Exception ex) {
            // insert failures are ignored
        }
    }

    public void insertGLangParams(List<GLangParam> datas) {
        if(dataDB == null || datas == null){
            return;
        }
        try {
            // insertInTx writes the whole list in one transaction, which rolls back if any row
            // fails. Each item is then inserted alone. Example: the list en, fr, en with en
            // already stored fails as a batch; on the retry only fr is written.
            dataDB.getWDaoSession().getGLangParamDao().insertInTx(datas);
        } catch (Exception ex) {
            int all = datas.size();
            for (int i = 0; i < all; i++) {
                insertGLangParam(datas.get(i));
            }
        }
    }

    public void insertTranslationEntry(TranslationEntry data) {
        if(dataDB == null || data == null){
            return;
        }
        try {
            // A clash on the SRC_TEXT and DST_LANG index, or a null text field, is printed and
            // swallowed.
            dataDB.getWDaoSession().getTranslationEntryDao().insert(data);
        } catch (Exception ex) {
            ex.printStackTrace();
            String str = data.getSrcText();
        }
    }

    public void insertTranslationEntrys(List<TranslationEntry> datas) {
        if(dataDB == null || datas == null){
            return;
        }
        try {
            // On a batch failure the transaction is rolled back, and each entry is inserted alone
            // so one duplicate does not block the rest.
            dataDB.getWDaoSession().getTranslationEntryDao().insertInTx(datas);
        } catch (Exception ex) {
            // fall back to inserting one entry at a time
            ex.printStackTrace();
            int all = datas.size();
            for (int i = 0; i < all; i++) {
                insertTranslationEntry(datas.get(i));
            }
        }
    }

    public GLangParam queryGLangParam(String code) {
        if(dataDB == null){
            return null;
        }
        QueryBuilder<GLangParam> queryBuilder = dataDB.getWDaoSession().getGLangParamDao().queryBuilder();
        queryBuilder.where(GLangParamDao.Properties.Code.eq(code));
        // unique() returns null when no row matches; the unique CODE index keeps the result to at
        // most one row.
        GLangParam entityOne = queryBuilder.unique();
        return entityOne;
    }

    public TranslationEntry queryTranslationEntry(String srcText, String dstLang) {
        if(dataDB == null){
            return null;
        }
        QueryBuilder<TranslationEntry> queryBuilder = dataDB.getWDaoSession().getTranslationEntryDao().queryBuilder();
        queryBuilder.where(TranslationEntryDao.Properties.SrcText.eq(srcText), TranslationEntryDao.Properties.DstLang.eq(dstLang));
        // Takes the first row of the list, or returns null for an empty list; the unique index
        // allows at most one match here.
        List<TranslationEntry> datas = queryBuilder.list();
        if(datas != null && datas.size() > 0){
            return datas.get(0);
        }
        return null;
    }


    public TranslationEntry queryTranslationEntryTrans(String translationText, String dstLang) {
        if(dataDB == null){
            return null;
        }
        QueryBuilder<TranslationEntry> queryBuilder = dataDB.getWDaoSession().getTranslationEntryDao().queryBuilder();
        queryBuilder.where(TranslationEntryDao.Properties.TranslationText.eq(translationText), TranslationEntryDao.Properties.DstLang.eq(dstLang));
        // Several rows can share a translation, and with no ORDER BY the first row SQLite returns
        // is chosen.
        List<TranslationEntry> datas = queryBuilder.list();
        if(datas != null && datas.size() > 0){
            return datas.get(0);
        }
        return null;
    }

    public void release() {
        if (dataDB != null) {
            // Closes both connections. A caller still holding this instance then gets early
            // returns, while Ins() hands out a new manager.
            dataDB.release();
            dataDB = null;
        }
        ins = null;
    }

    public void updateGLangParam(GLangParam data){
        if(dataDB == null || data == null){
            return;
        }
        // If the code is missing the data is inserted; otherwise only lang is copied onto the
        // stored object, which keeps its id and code.
        GLangParam temp =  queryGLangParam(data.getCode());
        if(temp == null){
            insertGLangParam(data);
        }else{
            temp.setLang(data.getLang());
            dataDB.getWDaoSession().getGLangParamDao().update(temp);
        }
    }

    public void updateTranslationEntry(TranslationEntry data){
        if(dataDB == null || data == null){
            return;
        }
        // The row was matched on srcText and dstLang, so copying those two changes nothing. In
        // effect only srcLang and translationText are updated, e.g. a new translation of "hello"
        // into "fr" replaces the old text in the same row.
        TranslationEntry temp =  queryTranslationEntry(data.getSrcText(), data.getDstLang());
        if(temp == null){
            insertTranslationEntry(data);
        }else{
            temp.setSrcLang(data.getSrcLang());
            temp.setSrcText(data.getSrcText());
            temp.setDstLang(data.getDstLang());
            temp.setTranslationText(data.getTranslationText());
            dataDB.getWDaoSession().getTranslationEntryDao().update(temp);
        }
    }

}
