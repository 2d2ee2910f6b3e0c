/*
 * Posts android.os.Message objects on the default EventBus, with the event kind in what and an
 * optional Bundle or Object payload.
 */
package com.obrivio.marketing.util;

import android.os.Bundle;
import android.os.Message;

import org.greenrobot.eventbus.EventBus;

/**
 * 发送EventBus消息(android.os.Message), what见MsgConst
 */
public class EventBusUtils {

    public static void sendMsg(int what) {
        // Message.obtain takes a Message from the system pool; subscribers receive this very
        // instance.
        Message message = Message.obtain();
        message.what = what;
        EventBus.getDefault().post(message);
    }

    /**
     * 数据放在Message.getData()里
     */
    public static void sendMsg(int what, Bundle data) {
        Message message = Message.obtain();
        message.what = what;
        message.setData(data);
        EventBus.getDefault().post(message);
    }

    /**
     * 数据放在Message.obj里
     */
    public static void sendMsg(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        EventBus.getDefault().post(message);
    }
}
