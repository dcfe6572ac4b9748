package com.caltavia.tests.db;

/**
 * 数据处理完成通知
 */
public interface DbOperatorListener {
    /**
     * type reports success; objs passes back whatever the caller attached.
     */
    public void NoticeDbStatus(boolean type, Object... objs);
}
