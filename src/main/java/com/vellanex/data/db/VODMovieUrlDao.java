/*
 * Maps VODMovieUrl entities to rows of the VODMOVIE_URL table for greenDAO. Properties fixes the
 * column order, and createTable and dropTable manage the schema. The bindValues overloads write an
 * entity into a statement, while readKey and the readEntity methods read it back from a cursor.
 * After an insert, updateKeyAfterInsert stores the new row id in the entity.
 */
package com.vellanex.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.models.vod.datas.VODMovieUrl;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VODMOVIE_URL".
 */
public class VODMovieUrlDao extends AbstractDao<VODMovieUrl, Long> {

    public static final String TABLENAME = "VODMOVIE_URL";

    public VODMovieUrlDao(DaoConfig config) {
        super(config);
    }

    public VODMovieUrlDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     *
     * Properties of entity VODMovieUrl.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal. It matches the cursor offset used in
         * readEntity and is one less than the bind index in bindValues, so adding a column means
         * shifting all three together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property UrlIndex = new Property(2, int.class, "urlIndex", false, "URL_INDEX");
        public final static Property Mid = new Property(3, int.class, "mid", false, "MID");
        public final static Property Kid = new Property(4, int.class, "kid", false, "KID");
        public final static Property Pid = new Property(5, int.class, "pid", false, "PID");
        public final static Property PlayProgress = new Property(6, int.class, "playProgress", false, "PLAY_PROGRESS");
        public final static Property PlayTotalProgress = new Property(7, int.class, "playTotalProgress", false, "PLAY_TOTAL_PROGRESS");
    }


    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A row is identified by urlIndex, url, mid, kid and pid together: the unique index below
        // rejects a second row with the same five values. URL is NOT NULL, so an entity needs a
        // url before it is saved.
        db.execSQL("CREATE TABLE " + constraint + "\"VODMOVIE_URL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URL\" TEXT NOT NULL ," + // 1: url
                "\"URL_INDEX\" INTEGER NOT NULL ," + // 2: urlIndex
                "\"MID\" INTEGER NOT NULL ," + // 3: mid
                "\"KID\" INTEGER NOT NULL ," + // 4: kid
                "\"PID\" INTEGER NOT NULL ," + // 5: pid
                "\"PLAY_PROGRESS\" INTEGER NOT NULL ," + // 6: playProgress
                "\"PLAY_TOTAL_PROGRESS\" INTEGER NOT NULL );"); // 7: playTotalProgress
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_VODMOVIE_URL_URL_INDEX_URL_MID_KID_PID ON \"VODMOVIE_URL\"" +
                " (\"URL_INDEX\" ASC,\"URL\" ASC,\"MID\" ASC,\"KID\" ASC,\"PID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VODMOVIE_URL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, VODMovieUrl entity) {
        // Clearing first matters because id is bound only when non-null. Without it, a stale id
        // from the statement's last use would stay bound, whereas an unbound slot is NULL and lets
        // AUTOINCREMENT choose the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getUrl());
        stmt.bindLong(3, entity.getUrlIndex());
        stmt.bindLong(4, entity.getMid());
        stmt.bindLong(5, entity.getKid());
        stmt.bindLong(6, entity.getPid());
        stmt.bindLong(7, entity.getPlayProgress());
        stmt.bindLong(8, entity.getPlayTotalProgress());
    }

    /**
     * Same bindings for the platform SQLiteStatement; both overloads must change together when
     * columns change.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, VODMovieUrl entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getUrl());
        stmt.bindLong(3, entity.getUrlIndex());
        stmt.bindLong(4, entity.getMid());
        stmt.bindLong(5, entity.getKid());
        stmt.bindLong(6, entity.getPid());
        stmt.bindLong(7, entity.getPlayProgress());
        stmt.bindLong(8, entity.getPlayTotalProgress());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's range; a NULL there yields a null key rather
        // than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
  
    /** @inheritdoc */
    @Override
    public VODMovieUrl readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. With offset 3, for example,
        // url is read from column 4 and playTotalProgress from column 10.
        VODMovieUrl entity = new VODMovieUrl( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // url
            cursor.getInt(offset + 2), // urlIndex
            cursor.getInt(offset + 3), // mid
            cursor.getInt(offset + 4), // kid
            cursor.getInt(offset + 5), // pid
            cursor.getInt(offset + 6), // playProgress
            cursor.getInt(offset + 7) // playTotalProgress
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VODMovieUrl entity, int offset) {
        // Refills an existing object in place from the same column layout, overwriting every
        // field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.getString(offset + 1));
        entity.setUrlIndex(cursor.getInt(offset + 2));
        entity.setMid(cursor.getInt(offset + 3));
        entity.setKid(cursor.getInt(offset + 4));
        entity.setPid(cursor.getInt(offset + 5));
        entity.setPlayProgress(cursor.getInt(offset + 6));
        entity.setPlayTotalProgress(cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(VODMovieUrl entity, long rowId) {
        // Copies the SQLite row id into the entity. An insert returning row 42, for example,
        // leaves getId() at 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VODMovieUrl entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(VODMovieUrl entity) {
        // True for any entity whose id is set, including an id assigned by hand to an entity that
        // has not been saved.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Reports that stored rows of this entity may be updated in place.
        return true;
    }
    
}
