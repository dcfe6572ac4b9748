/*
 * Opens the app's SQLite file at schema version 1 and creates the single test-result table: an
 * autoincrement id, a timestamp and five varchar measurement columns. The table is created when
 * the file is first made or its version rises.
 */
package com.caltavia.tests.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caltavia.publics.util.PdtLog;

/**
 * 数据库工具处理
 */
public class MySqliteHelper extends SQLiteOpenHelper {
	
	public MySqliteHelper(Context context) {
		super(context, DbConst.DB_NAME,null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	/**
	 * 创建数据表
	 */
	private void createTable(SQLiteDatabase db) {
		try{
			StringBuffer conf = new StringBuffer();
			conf.append("CREATE TABLE IF NOT EXISTS "+DbConst.TABLE_NAME+"");
			conf.append("(");
			conf.append(DbConst.PRIMARY_KEY+" INTEGER PRIMARY KEY AUTOINCREMENT");
			
			conf.append(",");//记录事件
			conf.append("entime timestamp");
			
			conf.append(",");//手机名称
			conf.append("net_name varchar(150)");
			
			conf.append(",");//网络类型
			conf.append("type varchar(20)");
			
			conf.append(",");//DNS解析延迟
			conf.append("dnsyc varchar(10)");
			
			conf.append(",");//DNS网络链接延迟
			conf.append("netyc varchar(10)");
			
			conf.append(",");//下载速度
			conf.append("ws varchar(20)");
			
			conf.append(")");
			// Failures from execSQL are only logged, so callers of the helper see no exception and
			// the table may be absent.
			db.execSQL(conf.toString());
		}catch(Exception e){
			PdtLog.d("错误:"+e.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		PdtLog.d("更新数据库");
		// IF NOT EXISTS makes this a no-op for an existing table, so an upgrade keeps old rows and
		// columns as they were.
		createTable(db);
	}

}
