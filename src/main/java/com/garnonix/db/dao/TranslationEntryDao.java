/*
 * Maps TranslationEntry objects to rows of TRANSLATION_ENTRY. Properties, the DDL, statement
 * binding and cursor reading all use one column order: id, srcText, translationText, srcLang,
 * dstLang. The autoincrement _id is the greenDAO key, and a unique index on SRC_TEXT plus DST_LANG
 * makes that pair the natural key, so a second translation of the same text into the same language
 * cannot be inserted. After an insert, the new row id is written back into the entity.
 */
package com.garnonix.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garnonix.db.datas.TranslationEntry;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "TRANSLATION_ENTRY".
*/
public class TranslationEntryDao extends AbstractDao<TranslationEntry, Long> {

    public static final String TABLENAME = "TRANSLATION_ENTRY";

    /**
     * Properties of entity TranslationEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 are the cursor positions readEntity adds to its offset; only Id is the
         * primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SrcText = new Property(1, String.class, "srcText", false, "SRC_TEXT");
        public final static Property TranslationText = new Property(2, String.class, "translationText", false, "TRANSLATION_TEXT");
        public final static Property SrcLang = new Property(3, String.class, "srcLang", false, "SRC_LANG");
        public final static Property DstLang = new Property(4, String.class, "dstLang", false, "DST_LANG");
    }


    public TranslationEntryDao(DaoConfig config) {
        super(config);
    }
    
    public TranslationEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Example: ifNotExists false gives a plain CREATE TABLE and CREATE UNIQUE INDEX, which
        // fail if the table or index already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SRC_LANG is not part of the unique index. So "hello" into fr and "hello" into de can
        // both be stored, but "hello" into fr from two different source languages clashes.
        db.execSQL("CREATE TABLE " + constraint + "\"TRANSLATION_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SRC_TEXT\" TEXT NOT NULL ," + // 1: srcText
                "\"TRANSLATION_TEXT\" TEXT NOT NULL ," + // 2: translationText
                "\"SRC_LANG\" TEXT NOT NULL ," + // 3: srcLang
                "\"DST_LANG\" TEXT NOT NULL );"); // 4: dstLang
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_TRANSLATION_ENTRY_SRC_TEXT_DST_LANG" +
                " ON \"TRANSLATION_ENTRY\"" +
                " (\"SRC_TEXT\" ASC,\"DST_LANG\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRANSLATION_ENTRY\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, TranslationEntry entity) {
        // Clearing first leaves parameter 1 NULL when the id is null, so SQLite assigns a new
        // autoincrement id instead of keeping one from an earlier bind.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameters 2 to 5 follow the column order. Android's bindString rejects null, so all
        // four text fields must be set, matching the NOT NULL columns.
        stmt.bindString(2, entity.getSrcText());
        stmt.bindString(3, entity.getTranslationText());
        stmt.bindString(4, entity.getSrcLang());
        stmt.bindString(5, entity.getDstLang());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, TranslationEntry entity) {
        // Same binding as above, for the platform statement type.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getSrcText());
        stmt.bindString(3, entity.getTranslationText());
        stmt.bindString(4, entity.getSrcLang());
        stmt.bindString(5, entity.getDstLang());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's block in the cursor row; a NULL _id
        // gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TranslationEntry readEntity(Cursor cursor, int offset) {
        // The four text columns are read without null checks because the schema declares them NOT
        // NULL.
        TranslationEntry entity = new TranslationEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // srcText
            cursor.getString(offset + 2), // translationText
            cursor.getString(offset + 3), // srcLang
            cursor.getString(offset + 4) // dstLang
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TranslationEntry entity, int offset) {
        // Overwrites every field of an existing object, keeping its identity, in the same column
        // order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSrcText(cursor.getString(offset + 1));
        entity.setTranslationText(cursor.getString(offset + 2));
        entity.setSrcLang(cursor.getString(offset + 3));
        entity.setDstLang(cursor.getString(offset + 4));
     }
    
    @Override
    public final Long updateKeyAfterInsert(TranslationEntry entity, long rowId) {
        // rowId is the new _id, because an INTEGER PRIMARY KEY column is SQLite's rowid.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TranslationEntry entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(TranslationEntry entity) {
        // False for an entity that has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Allows update(), which TranslationDBMgr.updateTranslationEntry uses to change a matched
        // row.
        return true;
    }
    
}
