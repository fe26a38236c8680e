/*
 * Acts as the greenDAO schema root at version 1: it registers the GLangParam and TranslationEntry
 * DAOs and creates or drops both tables. A DaoMaster wraps one database, and each newSession call
 * builds a DaoSession over that database with its own copies of the registered DAO configs.
 * OpenHelper creates the tables when the file is first made. DevOpenHelper answers a version
 * change by dropping both tables and rebuilding them empty.
 */
package com.garnonix.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * The open helpers store this as the database version; raising it makes DevOpenHelper wipe
     * both tables on the next open.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, as passed from onCreate, an existing table or index makes the
        // CREATE statement fail.
        GLangParamDao.createTable(db, ifNotExists);
        TranslationEntryDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        GLangParamDao.dropTable(db, ifExists);
        TranslationEntryDao.dropTable(db, ifExists);
    }

    /**
     * Convenience method using a {@link DevOpenHelper}, which drops all tables on upgrade.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // The helper is not kept, so the returned session holds the only reference to this
        // writable connection.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform SQLiteDatabase in greenDAO's Database interface, which the DAOs and
        // statements use.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(GLangParamDao.class);
        registerDaoClass(TranslationEntryDao.class);
    }

    @Override
    public DaoSession newSession() {
        // A Session identity scope caches loaded entities by key, so reading the same row again in
        // this session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls createAllTables in onCreate.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Any version change drops both tables and onCreate recreates them empty, so every
            // stored translation and parameter is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
