/*
 * Maps GLangParam objects to rows of GLANG_PARAM. Properties, the table DDL, statement binding and
 * cursor reading all use one column order: id, code, lang. The autoincrement _id is the greenDAO
 * key, and the unique index on CODE makes code a second, natural key, so inserting a row with an
 * existing code fails. After an insert, the new row id is written back into the entity.
 */
package com.garnonix.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garnonix.db.datas.GLangParam;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "GLANG_PARAM".
*/
public class GLangParamDao extends AbstractDao<GLangParam, Long> {

    public static final String TABLENAME = "GLANG_PARAM";

    /**
     * Properties of entity GLangParam.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the column position that readEntity adds to its cursor offset; true marks
         * the primary key stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Code = new Property(1, String.class, "code", false, "CODE");
        public final static Property Lang = new Property(2, String.class, "lang", false, "LANG");
    }


    public GLangParamDao(DaoConfig config) {
        super(config);
    }
    
    public GLangParamDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Example: ifNotExists true gives CREATE TABLE IF NOT EXISTS "GLANG_PARAM" and the same
        // prefix on the index, so both statements can run again without error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GLANG_PARAM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CODE\" TEXT NOT NULL ," + // 1: code
                "\"LANG\" TEXT NOT NULL );"); // 2: lang
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_GLANG_PARAM_CODE" +
                " ON \"GLANG_PARAM\"" +
                " (\"CODE\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GLANG_PARAM\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, GLangParam entity) {
        // Clearing first means a null id leaves parameter 1 unbound and so NULL, which lets SQLite
        // assign the next autoincrement id instead of reusing the previous entity's id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameters are 1-based: 2 is code and 3 is lang. Android's bindString rejects null, in
        // line with the NOT NULL columns, so both fields must be set.
        stmt.bindString(2, entity.getCode());
        stmt.bindString(3, entity.getLang());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, GLangParam entity) {
        // Same binding as above, for the platform statement type.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getCode());
        stmt.bindString(3, entity.getLang());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; a NULL _id gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GLangParam readEntity(Cursor cursor, int offset) {
        // code and lang are read without null checks because their columns are NOT NULL.
        GLangParam entity = new GLangParam( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // code
            cursor.getString(offset + 2) // lang
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GLangParam entity, int offset) {
        // Refreshes an existing object in place, using the same column order as the constructor
        // call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.getString(offset + 1));
        entity.setLang(cursor.getString(offset + 2));
     }
    
    @Override
    public final Long updateKeyAfterInsert(GLangParam entity, long rowId) {
        // rowId equals _id, because an INTEGER PRIMARY KEY column is SQLite's rowid.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GLangParam entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(GLangParam entity) {
        // False for an entity that has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Allows update(), which TranslationDBMgr calls to change a stored row in place.
        return true;
    }
    
}
