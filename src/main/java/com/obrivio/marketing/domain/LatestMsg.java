/*
 * Holds only the text of the newest message.
 */
package com.obrivio.marketing.domain;

/**
 * 首页最新消息
 */
public class LatestMsg {
    private String content;

    public String getContent() {
        return content;
    }
}
