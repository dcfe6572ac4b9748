/*
 * Saves one row off the main thread through SqlManager, then reports the outcome to a listener.
 * The extra objects given to the constructor are passed back to the listener unchanged.
 */
package com.caltavia.tests.task;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.caltavia.publics.util.PdtLog;
import com.caltavia.tests.db.DbOperatorListener;
import com.caltavia.tests.db.SqlManager;

/**
 * 数据保存异步任务
 */
public class SaveDataTask extends AsyncTask<Object, Void, Boolean> {

    private DbOperatorListener dbOperatorListener;
    private Object[] tzObjs = null;

    public SaveDataTask(DbOperatorListener dbOperatorListener, Object... objs) {
        this.tzObjs = objs;
        this.dbOperatorListener = dbOperatorListener;
    }


    @Override
    protected Boolean doInBackground(Object... params) {
        if (params == null && params.length < 2) return null;
        try {
            String table_name = (String) params[0];
            ContentValues values = (ContentValues) params[1];
            // Called with only table and values, it always inserts. With a key column and an int
            // key, 0 means a new row and any other key updates the row where that column equals
            // the key, so (table, values, "id", 7) updates id 7.
            if (params.length <= 2) return SqlManager.get().insertData(table_name, values);
            String key_name = (String) params[2];
            int key = (int) params[3];
            boolean ret = false;
            if (key == 0) {
                ret = SqlManager.get().insertData(table_name, values);
            } else {
                ret = SqlManager.get().updateData(table_name, values, key_name, String.valueOf(key));
            }
            return ret;
        } catch (Exception e) {
            PdtLog.d("保存错误:" + e.getMessage());
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        PdtLog.d("数据库保存结果:" + result);
        if (dbOperatorListener != null)
            dbOperatorListener.NoticeDbStatus(result, tzObjs);// 通知结果
    }
}
