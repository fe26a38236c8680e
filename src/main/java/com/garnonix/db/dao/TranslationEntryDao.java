package com.garnonix.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garnonix.db.datas.TranslationEntry;

import i.b.a.a;
import i.b.a.f_2;
import i.b.a.h.c;

/** 
 * DAO for table "TRANSLATION_ENTRY".
*/
public class TranslationEntryDao extends a<TranslationEntry, Long> {

    public static final String TABLENAME = "TRANSLATION_ENTRY";

    /**
     * Properties of entity TranslationEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Positions 0 to 4 must match the readEntity offsets and the bind slots 1 to 5.
         */
        public final static f_2 Id = new f_2(0, Long.class, "id", true, "_id");
        public final static f_2 SrcText = new f_2(1, String.class, "srcText", false, "SRC_TEXT");
        public final static f_2 TranslationText = new f_2(2, String.class, "translationText", false, "TRANSLATION_TEXT");
        public final static f_2 SrcLang = new f_2(3, String.class, "srcLang", false, "SRC_LANG");
        public final static f_2 DstLang = new f_2(4, String.class, "dstLang", false, "DST_LANG");
    }


    public TranslationEntryDao(i.b.a.j.a config) {
        super(config);
    }
    
    public TranslationEntryDao(i.b.a.j.a config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(i.b.a.h.a db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.a("CREATE TABLE " + constraint + "\"TRANSLATION_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SRC_TEXT\" TEXT NOT NULL ," + // 1: srcText
                "\"TRANSLATION_TEXT\" TEXT NOT NULL ," + // 2: translationText
                "\"SRC_LANG\" TEXT NOT NULL ," + // 3: srcLang
                "\"DST_LANG\" TEXT NOT NULL );"); // 4: dstLang
        // Add Indexes
        db.a("CREATE UNIQUE INDEX " + constraint + "IDX_TRANSLATION_ENTRY_SRC_TEXT_DST_LANG" +
                " ON \"TRANSLATION_ENTRY\"" +
                " (\"SRC_TEXT\" ASC,\"DST_LANG\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(i.b.a.h.a db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRANSLATION_ENTRY\"";
        db.a(sql);
    }

    @Override
    public final void bindValues(c stmt, TranslationEntry entity) {
        stmt.c();

        Long id = entity.getId();
        // Leaving the id unbound lets AUTOINCREMENT choose the key.
        if (id != null) {
            stmt.a(1, id);
        }
        // All four text columns are NOT NULL; any null field makes the insert fail.
        stmt.a(2, entity.getSrcText());
        stmt.a(3, entity.getTranslationText());
        stmt.a(4, entity.getSrcLang());
        stmt.a(5, entity.getDstLang());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, TranslationEntry entity) {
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
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TranslationEntry readEntity(Cursor cursor, int offset) {
        // Offsets follow the column order, e.g. with offset 0, dstLang is read from column 4.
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
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSrcText(cursor.getString(offset + 1));
        entity.setTranslationText(cursor.getString(offset + 2));
        entity.setSrcLang(cursor.getString(offset + 3));
        entity.setDstLang(cursor.getString(offset + 4));
     }
    
    @Override
    public final Long updateKeyAfterInsert(TranslationEntry entity, long rowId) {
        // Writes the new row id back so the entity can later be used for update or delete.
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
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
