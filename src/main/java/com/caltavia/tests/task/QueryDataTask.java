/*
 * Runs a raw SQL query on SqlManager off the main thread and delivers the rows to a listener,
 * wrapped in a map under the key "list".
 */
package com.caltavia.tests.task;

import android.os.AsyncTask;

import com.caltavia.publics.util.PdtLog;
import com.caltavia.tests.db.SqlManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 数据库查询异步任务
 */
public class QueryDataTask extends AsyncTask<Object, Void, List<JSONObject>> {

    private DbDataListener dbDataListener;
    public QueryDataTask(DbDataListener dbDataListener) {
        this.dbDataListener = dbDataListener;
    }

    @Override
    protected List<JSONObject> doInBackground(Object... params) {
        // params[0] is the SQL text and each later element is a String bind argument. execute(sql,
        // "5") binds "5" to the first ?, and execute(sql) alone binds none.
        if (params == null || params.length < 1) return null;
        try {
            String query_sql = (String) params[0];
            String[] args = new String[params.length - 1];
            for (int i = 1; i < params.length; i++) {
                args[i - 1] = (String) params[i];
            }
            return SqlManager.get().query(query_sql, args);
        } catch (Exception e) {
            // A non-String argument fails the cast, is logged, and yields a null result.
            PdtLog.d("数据查询错误:" + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<JSONObject> datas) {
        super.onPostExecute(datas);
        if (dbDataListener == null) return;
        if (datas == null) dbDataListener.setDbData(null);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("list", datas);
        dbDataListener.setDbData(map);
    }

    /**
     * 数据库查询完成监听
     */
    public interface DbDataListener {
        void setDbData(Map datas);
    }

}
