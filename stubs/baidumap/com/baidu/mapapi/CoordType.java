/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.CoordType): the coordinate type the app sets.
 */
package com.baidu.mapapi;

public enum CoordType {
    BD09LL
}
