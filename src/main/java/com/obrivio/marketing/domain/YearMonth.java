/*
 * Lists of month and year strings offered for bill queries; each list is null if its key is
 * absent.
 */
package com.obrivio.marketing.domain;

import java.util.List;

/**
 * 可查询的月份和年份
 */
public class YearMonth {
    private List<String> months;
    private List<String> years;

    public List<String> getMonths() {
        return months;
    }

    public List<String> getYears() {
        return years;
    }
}
