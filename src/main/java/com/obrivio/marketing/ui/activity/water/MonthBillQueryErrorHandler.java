/*
 * Singleton OnError that passes every ErrorInfo it receives straight to
 * MonthBillActivity.onQueryMonthBillDataError; the private constructor keeps INSTANCE the only
 * instance.
 */
package com.obrivio.marketing.ui.activity.water;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class MonthBillQueryErrorHandler implements OnError {
    
    public static final MonthBillQueryErrorHandler INSTANCE = new MonthBillQueryErrorHandler();
    
    private MonthBillQueryErrorHandler() {
    }
    
    @Override
    public final void onError(ErrorInfo error) throws Exception {
        MonthBillActivity.onQueryMonthBillDataError(error);
    }
}
