/*
 * Stand-in for Huawei HMS Push (com.huawei.hms.aaid.HmsInstanceId): no HMS and no network. getToken answers with
 * an id made on the device (a random UUID without hyphens), the same one for the life of the process.
 */
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {

    private static String token;

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /**
     * appId: the app's AGConnect id; scope: "HCM" for push.
     */
    public synchronized String getToken(String appId, String scope) throws ApiException {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
