package com.free.launcher3d.utils;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * The app's one database: home and drawer items, hidden apps, store items and downloads.
 */
public class DbHelper {

    public static final DbManager AppDatabase = x.getDb(new DbManager.DaoConfig()
            .setDbName("launcher3d.db")
            .setDbVersion(1));
}
