/*
 * Picker row for a repair content option, shown by its name and filled through its setter.
 */
package com.obrivio.marketing.domain;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * 报修内容选择器的一项
 */
public class RepairContent implements IPickerViewData {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
