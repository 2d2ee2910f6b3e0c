/*
 * Singleton OnError that passes every ErrorInfo it receives straight to
 * YearBillActivity.onQueryYearBillDataError; the private constructor keeps INSTANCE the only
 * instance.
 */
package com.obrivio.marketing.ui.activity.water;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class YearBillQueryErrorHandler implements OnError {
    
    public static final YearBillQueryErrorHandler INSTANCE = new YearBillQueryErrorHandler();
    
    private YearBillQueryErrorHandler() {
    }
    
    @Override
    public final void onError(ErrorInfo error) throws Exception {
        YearBillActivity.onQueryYearBillDataError(error);
    }
}
