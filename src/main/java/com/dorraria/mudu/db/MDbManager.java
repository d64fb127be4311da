/*
 * Builds the xUtils DbManager for the app database from a new DaoConfig on every init call, always
 * with the same name and version. Listeners log table creation and database opening. On any
 * version upgrade it adds the chapterCount column to the BookReadHistoryBean table, whatever the
 * old version was, so callers of init can query that column afterwards.
 */
package com.dorraria.mudu.db;

import com.lorletec.jfk.utils.JLogUtils;
import com.dorraria.mudu.http.bean.BookReadHistoryBean;

import org.xutils.DbManager;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * DB
 */

public class MDbManager {
    private static String DB_NAME = "MYDB";
    private static int DB_VERSION = 4;

    public static DbManager init() throws DbException {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName(DB_NAME)
                .setDbVersion(DB_VERSION)
                .setTableCreateListener(new DbManager.TableCreateListener() {
                    @Override
                    public void onTableCreated(DbManager db, TableEntity<?> table) {
                        JLogUtils.d("xxxx", "dbmanager ------onTableCreated");
                    }
                })
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        JLogUtils.d("xxxx", "dbmanager ------onDbOpened");
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        try {
                            // The column is added on every upgrade path; if adding it throws, the
                            // stack trace is printed and the upgrade continues to the log line.
                            db.addColumn(BookReadHistoryBean.class, "chapterCount");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        JLogUtils.d("xxxx", "dbmanager ------onUpgrade");
                    }
                });
        return x.getDb(daoConfig);
    }
}
