/*
 * Stand-in for Huawei AGConnect (com.huawei.agconnect.config.AGConnectServicesConfig): reads the app's assets file
 * agconnect-services.json. getString takes a path of JSON keys joined by "/", e.g. "client/app_id", and gives
 * null when the file or the key is missing.
 */
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AGConnectServicesConfig {

    private final Context context;

    private AGConnectServicesConfig(Context context) {
        this.context = context;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig(context);
    }

    public String getString(String path) {
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            JSONObject node = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            String[] keys = path.split("/");
            for (int i = 0; i < keys.length - 1; i++) {
                node = node.getJSONObject(keys[i]);
            }
            return node.getString(keys[keys.length - 1]);
        } catch (Exception e) {
            return null;
        }
    }
}
