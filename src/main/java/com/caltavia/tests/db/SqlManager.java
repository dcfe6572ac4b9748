/*
 * Single shared access point to the test database: init builds the helper from a Context, and each
 * insert, delete, update or query first opens the writable database lazily. Without init the
 * helper is null, so every operation fails inside its try and returns false or an empty list.
 * destroy closes and clears the handle, and the next call reopens it through the same helper.
 */
package com.caltavia.tests.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caltavia.publics.util.PdtLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 数据库单例工具类
 */
public class SqlManager {

    public static final String ORDER_DESC_NAME = "order_desc";
    public static final String ORDER_ASC_NAME = "order_asc";

    /**
     * Created when the class loads, so get() never returns null.
     */
    private static SqlManager instance = new SqlManager();

    public static SqlManager get() {
        return instance;
    }

    private SqlManager() {/* cannot be instantiated */}

    private SQLiteDatabase db;
    private SQLiteOpenHelper dbHelper;

    public void init(Context cx) {
        this.dbHelper = new MySqliteHelper(cx);
        initDb();
    }

    private void initDb() {
        // db is null only before the first open and after destroy.
        if (db == null) {
            PdtLog.d("数据库初始化");
            db = dbHelper.getWritableDatabase();
        }
    }

    public boolean insertData(String table_name, ContentValues values) {
        try {
            initDb();
            // insert returns the new row id or -1, so an id of 1 or more counts as success.
            long count = db.insert(table_name, null, values);
            PdtLog.d(">>>Insert :" + count);
            if (count >= 1) return true;
        } catch (Exception e) {
            PdtLog.d(">>>Insert Err:" + e.getMessage());
        }
        return false;
    }

    public boolean deleteData(String table_name, String conf_key, String key) {
        try {
            initDb();
            String whereClause = conf_key + " = ?";
            String[] whereArgs = {String.valueOf(key)};
            // Only a delete that removes at least one row reports success.
            int count = db.delete(table_name, whereClause, whereArgs);
            if (count > 0) return true;
        } catch (Exception e) {
            PdtLog.d(">>>Del Err:" + e.getMessage());
        }
        return false;
    }

    public boolean updateData(String table_name, ContentValues values, String conf_key, String key) {
        try {
            initDb();
            String whereClause = conf_key + " = ?";
            String[] whereArgs = {key};
            // The affected-row count is ignored: true comes back whenever update does not throw,
            // even if no row matched.
            db.update(table_name, values, whereClause, whereArgs);
            return true;
        } catch (Exception e) {
            PdtLog.d(">>>Update Err:" + e.getMessage());
        }
        return false;
    }

    public List<JSONObject> query(String sql, String... whereArgs) {
        List<JSONObject> datas = new ArrayList<>();
        Cursor cursor = null;
        try {
            initDb();
            cursor = db.rawQuery(sql, whereArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // A row that fails to convert is dropped, and later rows are still read.
                    try {
                        JSONObject obj = new JSONObject();
                        // Each column is read as a string under its own name, so numbers come back
                        // as text.
                        String[] colNames = cursor.getColumnNames();
                        for (String colName : colNames) {
                            int colIndex = cursor.getColumnIndex(colName);
                            String colValue = cursor.getString(colIndex);
                            obj.put(colName, colValue);
                        }
                        datas.add(obj);
                    } catch (Exception e) {}
                }
            } else {
                PdtLog.d("未查询到数据:" + sql);
            }
        } catch (Exception e) {
            PdtLog.d("查询错误:" + e.getMessage());
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {}
        }
        // Never null: a failure leaves an empty or partial list.
        return datas;
    }

    public void destroy() {
        try {
            PdtLog.d("数据库关闭");
            if (db != null) db.close();
            db = null;
        } catch (Exception e) {
        }
    }

}
