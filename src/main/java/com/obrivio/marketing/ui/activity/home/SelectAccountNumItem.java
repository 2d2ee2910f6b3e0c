/*
 * An account number shown on the water-use page, extending MineAccountItem with a selection flag.
 */
package com.obrivio.marketing.ui.activity.home;

import com.obrivio.marketing.domain.MineAccountItem;

/**
 * 用水页的户号. select: 1 选中, 2 未选中
 */
public class SelectAccountNumItem extends MineAccountItem {
    public int select;
}
