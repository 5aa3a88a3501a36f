/*
 * Shared OrmLite SQLite helper for the UserDto, MinDto and CacheDto tables, handed out by
 * getHelper together with a usage count. Each getHelper call adds one to the count and each close
 * removes one. Only when the count reaches zero is the database closed and the singleton and
 * cached Daos dropped, so the next getHelper builds a new helper. Daos are created on first
 * request and reused until then.
 */
package com.talviren.sleepdetector.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talviren.sleepdetector.httplib.dto.CacheDto;
import com.talviren.sleepdetector.httplib.dto.MinDto;
import com.talviren.sleepdetector.httplib.dto.UserDto;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private final static String DATABASE_NAME = "MyDatas.db";
    /**
     * Raising this number makes existing databases go through onUpgrade when opened.
     */
    private final static int DATABASE_VERSION = 32;
    private final static AtomicInteger usageCounter = new AtomicInteger(0);
    private static DatabaseHelper helper = null;
    private Dao<UserDto, Integer> userDao = null;
    private Dao<MinDto, Integer> minDao = null;
    private Dao<CacheDto, Integer> cacheDao = null;

    private String getClassSimpleName() {
        return DatabaseHelper.class.getSimpleName();
    }


    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getHelper(Context context) {
        if (helper == null) {
            synchronized (DatabaseHelper.class) {
                if (helper == null)
                    helper = new DatabaseHelper(context);
            }
        }
        // Counted on every call, including the one that creates the helper, so each getHelper must
        // be matched by one close.
        usageCounter.incrementAndGet();
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource source) {
        try {
            Log.i(getClassSimpleName(), "onCreate");
            // The if-not-exists form lets onUpgrade call this method after dropping only some of
            // the tables.
            TableUtils.createTableIfNotExists(connectionSource, UserDto.class);
            TableUtils.createTableIfNotExists(connectionSource, MinDto.class);
            TableUtils.createTableIfNotExists(connectionSource, CacheDto.class);
        } catch (SQLException e) {
            Log.e(getClassSimpleName(), "Can not create databases!");
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource source, int oldVersion, int newVersion) {
        try {
            Log.i(getClassSimpleName(), "onUpgrade");
            // Only the user and cache tables are dropped and recreated, so MinDto rows survive a
            // version change; the true argument ignores errors such as a missing table.
            TableUtils.dropTable(connectionSource, UserDto.class, true);
            TableUtils.dropTable(connectionSource, CacheDto.class, true);
            onCreate(database, source);
        } catch (SQLException e) {
            Log.e(getClassSimpleName(), "Can not drop databases!");
            e.printStackTrace();
        }
    }

    public Dao<MinDto, Integer> getMinDao() throws SQLException {
        if (minDao == null) {
            minDao = getDao(MinDto.class);
        }
        return minDao;
    }

    public Dao<UserDto, Integer> getUserDao() throws SQLException {
        if (userDao == null) {
            userDao = getDao(UserDto.class);
        }
        return userDao;
    }

    public Dao<CacheDto, Integer> getCacheDao() throws SQLException {
        if (cacheDao == null) {
            cacheDao = getDao(CacheDto.class);
        }
        return cacheDao;
    }

    @Override
    public void close() {
        synchronized (DatabaseHelper.class) {
            // Example: two getHelper calls and then one close leave the count at 1 and the
            // database open; the second close brings it to 0 and releases everything.
            if (usageCounter.decrementAndGet() == 0) {
                super.close();
                minDao = null;
                userDao = null;
                cacheDao = null;
                helper = null;
            }
        }
    }
}
