/*
 * Stores and queries per-user reading-history rows of BookReadHistoryBean through the xUtils
 * DbManager that MDbManager.init builds on each call. update keeps one row per user and book by
 * deleting any matching row before saving the bean. Every method catches DbException and logs it,
 * so a failure shows as a null or false result or as a skipped write, never as a thrown exception.
 */
package com.dorraria.mudu.db.Dao;

import com.lorletec.jfk.utils.JLogUtils;
import com.dorraria.mudu.db.MDbManager;
import com.dorraria.mudu.http.bean.BookReadHistoryBean;

import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * bookHistory
 */

public class BookReadHistoryDao {

    /**
     * Matches both userId and bookId, so the same book's rows for other users stay.
     */
    private static void deleteByBookIdAndUser(String bookId, String userId) {

        try {
            MDbManager.init().delete(BookReadHistoryBean.class,
                    WhereBuilder.b("userId", "=", userId).and("bookId", "=", bookId));
        } catch (DbException e) {
            JLogUtils.e("DB", "deleteByBookIdAndUser ----- " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void update(BookReadHistoryBean bean) {
        try {
            // A failed delete is caught inside deleteByBookIdAndUser, so the save below still
            // runs.
            deleteByBookIdAndUser(bean.bookId, bean.userId);

            MDbManager.init().save(bean);
        } catch (DbException e) {
            JLogUtils.e("DB", "update ----- " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Gives null when no row matches or when the query fails.
     */
    public static BookReadHistoryBean getHistoryByBookIdAndUser(String bookId, String userId) {
        BookReadHistoryBean bean = null;
        try {
            bean = MDbManager.init().selector(BookReadHistoryBean.class)
                    .where("userId", "=", userId).and("bookId", "=", bookId).findFirst();
        } catch (DbException e) {
            JLogUtils.e("DB", "getHistoryByBookIdAndUser ----- " + e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }

    public static List<BookReadHistoryBean> getHistoryListByUser(String userId) {
        List<BookReadHistoryBean> list = null;
        try {
            // orderBy with true sorts descending, so the row with the highest id comes first.
            list = MDbManager.init().selector(BookReadHistoryBean.class)
                    .where("userId", "=", userId).orderBy("id", true).findAll();
        } catch (DbException e) {
            JLogUtils.e("DB", "getHistoryListByUser ----- " + e.getMessage());
            e.printStackTrace();
        }
        return list;
    }
    /**
     * True only when the book has at least one history row and no row of any user has this
     * chapterCount. Example: stored counts 10 and 12 with chapterCount 12 gives false, with 13
     * gives true; no rows at all gives false.
     */
    public static boolean bookHasUpdated(String bookId,int chapterCount) {
        boolean flag = false;
        try {
            BookReadHistoryBean bean= MDbManager.init().selector(BookReadHistoryBean.class)
                    .where("bookId", "=", bookId).findFirst();
            if (bean!= null){
                List<BookReadHistoryBean> list = MDbManager.init().selector(BookReadHistoryBean.class)
                        .where("bookId", "=", bookId).and("chapterCount","=",chapterCount).findAll();
                flag = list != null && list.size() == 0;
            }
        } catch (DbException e) {
            JLogUtils.e("DB", "getHistoryListByUser ----- " + e.getMessage());
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }
}
