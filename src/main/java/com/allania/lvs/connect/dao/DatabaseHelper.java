/*
 * Owns the app's single ORMLite SQLite database and its schema. getHelper lazily creates one
 * helper bound to the application context, and getDao caches one DAO per entity class. onCreate
 * builds every table for a fresh install, while onUpgrade replays each schema step newer than the
 * installed version. Two static helpers escape and unescape strings for SQL text, using a slash as
 * the escape mark.
 */
package com.allania.lvs.connect.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.allania.lvs.connect.bean.ConnectLogBean;
import com.allania.lvs.connect.bean.LogType;
import com.allania.lvs.connect.bean.Orgy;
import com.allania.lvs.connect.bean.OrgyLogBean;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.ToyPinStatusBean;
import com.allania.lvs.connect.bean.ToyRename;
import com.allania.lvs.connect.bean.ToyType;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.util.WearUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file
    private static final String DB_NAME = "lvsconnect.db";

    /**
     * Volatile so that the double-checked creation in getHelper hands other threads a fully built
     * helper.
     */
    private static volatile DatabaseHelper instance;
    // any time you make changes to your database objects, you may have to
    // increase the database version
    private static final int DB_VERSION = 14;

    /**
     * Keyed by the entity's simple class name. It is cleared on close so that DAOs tied to the
     * closed connection are rebuilt on next use.
     */
    private Map<String, Dao> daos = new HashMap<String, Dao>();
    private Context mContext;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void close() {
        super.close();
        daos.clear();
    }

    //单例
    public synchronized static DatabaseHelper getHelper() {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null)
                    instance = new DatabaseHelper(WearUtils.application);
            }
        }

        return instance;
    }

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        // On a hit it returns the cached DAO. On a miss, or a null entry, it asks ORMLite for the
        // DAO and stores the result.
        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // A fresh install creates all nine tables in their current layout, so onUpgrade never
            // runs for it. Any table added later must be listed both here and in onUpgrade.
            TableUtils.createTable(connectionSource, Toy.class);
            TableUtils.createTable(connectionSource, LogType.class);
            TableUtils.createTable(connectionSource, Website.class);
            TableUtils.createTable(connectionSource, ToyRename.class);
            TableUtils.createTable(connectionSource, ToyType.class);
            TableUtils.createTable(connectionSource, Orgy.class);
            TableUtils.createTable(connectionSource, ConnectLogBean.class);
            TableUtils.createTable(connectionSource, OrgyLogBean.class);
            TableUtils.createTable(connectionSource, ToyPinStatusBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is called when your application is upgraded and it has a higher version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Each block runs when the installed version is at or below its step, so the steps run
            // in order and an old database receives every later change. For example, version 11
            // runs the blocks for 11, 12 and 13: it adds isRealDeviceType, creates the OrgyLogBean
            // table, adds uuid and creates the ToyPinStatusBean table.
            Log.e("DatabaseHelper", "oldVersion:" + oldVersion + "  newVersion:" + newVersion);
            if (oldVersion <= 1) {
                sqLiteDatabase.execSQL("alter table tb_website add enabled INTEGER default 1");
            }
            if (oldVersion <= 2) {
                TableUtils.createTable(connectionSource, LogType.class);
            }
            if (oldVersion <= 3) {
                sqLiteDatabase.execSQL("alter table tb_toy add simpleToy INTEGER default 0");
            }
            if (oldVersion <= 4) {
                sqLiteDatabase.execSQL("alter table tb_website add modelId TEXT");
            }
            if (oldVersion <= 5) {
                sqLiteDatabase.execSQL("alter table tb_website add tipSetting TEXT");
                sqLiteDatabase.execSQL("alter table tb_website add openTipSetting INTEGER default 0");
            }
            if (oldVersion <= 6) {
                sqLiteDatabase.execSQL("alter table tb_website add baseLevel INTEGER default 0");
            }
            if (oldVersion <= 7) {
                sqLiteDatabase.execSQL("alter table tb_website add baseLevelTimestamp INTEGER default 0");
            }
            // Versions 1 and 2 got tb_log_type with this column from the current LogType above.
            if (oldVersion <= 8 && oldVersion > 2) {
                sqLiteDatabase.execSQL("alter table tb_log_type add timestamp TEXT");
            }
            if (oldVersion <= 9) {
                TableUtils.createTable(connectionSource, Orgy.class);
            }

            if (oldVersion <= 10) {
                TableUtils.createTable(connectionSource, ConnectLogBean.class);
            }

            if (oldVersion <= 11) {
                sqLiteDatabase.execSQL("alter table tb_toy add isRealDeviceType boolean");
            }
            if (oldVersion <= 12) {
                TableUtils.createTable(connectionSource, OrgyLogBean.class);
            }
            if(oldVersion <= 13){
                sqLiteDatabase.execSQL("alter table tb_toy add uuid TEXT");
                TableUtils.createTable(connectionSource, ToyPinStatusBean.class);
            }
        } catch (Exception e) {
            // A failing step skips all the steps after it, and the error is only printed.
            e.printStackTrace();
        }
    }
    /**
     * This is called when the installed database has a higher version number than the application.
     */
    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        super.onDowngrade(sqLiteDatabase, oldVersion, newVersion);
    }

    /**
     * 原字符串需要转义的编码
     */
    public static String sqliteEscape(String value)
    {
        // Slashes are doubled first, so the slashes added by later replacements are not doubled
        // again. Single quotes are doubled SQL-style, and brackets, percent, ampersand, underscore
        // and parentheses get a leading slash. For example, 50%_a'b becomes 50/%/_a''b. A null
        // value throws NullPointerException.
        value = value.replace("/", "//").replace("'", "''").replace("[", "/[").replace("]", "/]").replace("%", "/%");
        value = value.replace("&", "/&").replace("_", "/_").replace("(", "/(").replace(")", "/)");
        return value;
    }

    /**
     * 编码过的字符进行解析
     */
    public static String decodeSqliteEscape(String value)
    {
        // Reverses the escaping pair by pair, undoing the doubled slash first. For example,
        // 50/%/_a''b comes back as 50%_a'b.
        value = value.replace("//", "/").replace("''", "'").replace("/[", "[").replace("/]", "]").replace("/%", "%");
        value = value.replace("/&", "&").replace("/_", "_").replace("/(", "(").replace("/)", ")");
        return value;
    }
}
