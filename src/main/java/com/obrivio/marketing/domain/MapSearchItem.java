/*
 * Service point found on the map; distance is a boxed Integer, so it is null when the response
 * omits it.
 */
package com.obrivio.marketing.domain;

/**
 * 地图搜索到的网点, distance单位为米
 */
public class MapSearchItem {
    private String name;
    private String address;
    private Integer distance;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public Integer getDistance() {
        return distance;
    }
}
