/*
 * Account tag with an id and a name; a picker shows the name as the row text.
 */
package com.obrivio.marketing.domain;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * 户号标签, 在选择器中显示名称
 */
public class AccountTag implements IPickerViewData {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
