/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.SDKInitializer): no map engine and no network.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
    }
}
