package com.caltavia.tests.db;

/**
 * 数据处理完成通知
 */
public interface DbOperatorListener {
    /**
     * isSuccess reports the result; objs passes back whatever the caller attached.
     */
    public void NoticeDbStatus(boolean isSuccess, Object... objs);
}
