/*
 * Stand-in for the Xiaomi MiPush SDK (com.xiaomi.channel.commonutils.logger.LoggerInterface): where the SDK sends
 * its log lines.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
