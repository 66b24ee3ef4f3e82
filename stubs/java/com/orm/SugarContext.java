// Stand-in for Sugar ORM's com.orm.SugarContext (not served under this name): opens the app's
// SQLite database, named by the manifest meta-data DATABASE (default "sugar.db"), for SugarRecord.
package com.orm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class SugarContext {
    private static SugarContext instance;

    private final SQLiteOpenHelper helper;
    // record classes whose table has been made in this database
    final Set<Class<?>> tables = new HashSet<>();

    private SugarContext(Context context) {
        String name = "sugar.db";
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.getString("DATABASE") != null) {
                name = meta.getString("DATABASE");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // keeps the default name
        }
        // The version is fixed at 1 and both callbacks are empty, while Sugar ORM reads a VERSION
        // meta-data entry and builds or upgrades its tables in these callbacks.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void init(Context context) {
        terminate();
        instance = new SugarContext(context);
    }

    public static synchronized void terminate() {
        if (instance != null) {
            instance.helper.close();
            instance = null;
        }
    }

    static synchronized SugarContext get() {
        if (instance == null) {
            throw new IllegalStateException("SugarContext.init(context) has not been called");
        }
        return instance;
    }

    SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }
}
