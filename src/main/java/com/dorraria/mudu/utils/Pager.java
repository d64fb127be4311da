/*
 * Tracks list paging: resetPage goes back to page 1 and replaces the data, while nextPage moves
 * on, e.g. from 1 to 2, with the new data appended.
 */
package com.dorraria.mudu.utils;

/**
 * 列表分页状态：页码从 1 开始，mAppend 表示本次加载的数据追加在已有列表之后
 */
public class Pager {

    public int pageNumber = 1;
    public int pageSize = 10;
    public boolean mAppend = false;

    /** 回到第一页（下拉刷新） */
    public void resetPage() {
        pageNumber = 1;
        mAppend = false;
    }

    /** 下一页（上拉加载更多） */
    public void nextPage() {
        pageNumber++;
        mAppend = true;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }
}
