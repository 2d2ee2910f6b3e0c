/*
 * One page of the message center, holding its records; each record has a title, content, push time
 * and type number.
 */
package com.obrivio.marketing.domain;

import java.util.List;

/**
 * 消息中心的一页消息
 */
public class MsgCenterItem {
    /**
     * Null, not empty, when the response has no records field.
     */
    private List<RecordsBean> records;

    public List<RecordsBean> getRecords() {
        return records;
    }

    /**
     * type: 1 缴费提醒, 2 缴费成功, 其它为账单通知
     */
    public static class RecordsBean {
        private String title;
        private String content;
        private long pushTime;
        private int type;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public long getPushTime() {
            return pushTime;
        }

        public int getType() {
            return type;
        }
    }
}
