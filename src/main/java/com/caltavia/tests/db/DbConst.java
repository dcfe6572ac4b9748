/*
 * Fixed strings naming the database file, the table and two key names.
 */
package com.caltavia.tests.db;

public class DbConst {
    public static final String DB_NAME = "testflight.db";
    public static final String TABLE_NAME = "tbl_test_net";
    public static final String PRIMARY_KEY = "id";
    public static final String CONF_KEY = "conf";
}
