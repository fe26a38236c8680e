/*
 * Maps SrcName2Oth objects to rows of a three-column table holding an autoincrement id and two
 * nullable text fields. createTable and dropTable issue the DDL. bindValues fills insert and
 * update statements from an entity, readEntity turns a cursor row back into one, and
 * updateKeyAfterInsert writes the new row id into the entity. Property ordinals, DDL column order,
 * bind indexes (ordinal plus one) and cursor offsets must stay in step.
 */
package com.vellanex.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.models.vod.datas.SrcName2Oth;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SRC_NAME2_OTH".
 */
public class SrcName2OthDao extends AbstractDao<SrcName2Oth, Long> {

    public static final String TABLENAME = "SRC_NAME2_OTH";

    /**
     * Properties of entity SrcName2Oth.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks the primary key, which is stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SrcName = new Property(1, String.class, "srcName", false, "SRC_NAME");
        public final static Property EnName = new Property(2, String.class, "enName", false, "EN_NAME");
    }

    public SrcName2OthDao(DaoConfig config) {
        super(config);
    }

    public SrcName2OthDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SRC_NAME2_OTH\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SRC_NAME\" TEXT ," + // 1: srcName
                "\"EN_NAME\" TEXT );"); // 2: enName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SRC_NAME2_OTH\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, SrcName2Oth entity) {
        // Clearing first resets every parameter to NULL. A null field skipped below is then stored
        // as NULL rather than keeping a value from the statement's previous use.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite's autoincrement picks the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String srcName = entity.getSrcName();
        if (srcName != null) {
            stmt.bindString(2, srcName);
        }

        String enName = entity.getEnName();
        if (enName != null) {
            stmt.bindString(3, enName);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, SrcName2Oth entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String srcName = entity.getSrcName();
        if (srcName != null) {
            stmt.bindString(2, srcName);
        }

        String enName = entity.getEnName();
        if (enName != null) {
            stmt.bindString(3, enName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this entity's columns start in the row. It is zero for a plain query and
        // larger when other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SrcName2Oth readEntity(Cursor cursor, int offset) {
        SrcName2Oth entity = new SrcName2Oth( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // srcName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // enName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SrcName2Oth entity, int offset) {
        // Overwrites an existing object in place, as a refresh does, instead of building a new
        // one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSrcName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEnName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public final Long updateKeyAfterInsert(SrcName2Oth entity, long rowId) {
        // Runs once the insert returns the new row id, so an entity saved with a null id gets its
        // key; if SQLite assigns row 5, the id becomes 5.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SrcName2Oth entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SrcName2Oth entity) {
        // Unlike getKey, this does not accept null: a null entity throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}
