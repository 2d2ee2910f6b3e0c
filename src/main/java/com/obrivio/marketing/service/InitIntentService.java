package com.obrivio.marketing.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

/**
 * 应用启动时在后台线程做初始化的服务, 由MyApplication启动
 */
public class InitIntentService extends IntentService {

    public InitIntentService() {
        super("InitIntentService");
    }

    public static void start(Context context) {
        context.startService(new Intent(context, InitIntentService.class));
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Nothing in the app names a start-up task for this service; the SDKs it would set up are
        // initialised in MyApplication.
    }
}
