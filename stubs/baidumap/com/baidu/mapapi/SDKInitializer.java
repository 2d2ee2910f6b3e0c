/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.SDKInitializer): no map engine and no network. The coordinate
 * type set is kept and read back by getCoordType.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    public static CoordType getCoordType() {
        return coordType;
    }
}
