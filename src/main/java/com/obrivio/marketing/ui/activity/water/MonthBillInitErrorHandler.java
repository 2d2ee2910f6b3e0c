/*
 * Singleton OnError that passes every ErrorInfo it receives straight to
 * MonthBillActivity.onInitDataError; the private constructor keeps INSTANCE the only instance.
 */
package com.obrivio.marketing.ui.activity.water;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class MonthBillInitErrorHandler implements OnError {
    
    public static final MonthBillInitErrorHandler INSTANCE = new MonthBillInitErrorHandler();
    
    private MonthBillInitErrorHandler() {
    }
    
    @Override
    public final void onError(ErrorInfo error) throws Exception {
        MonthBillActivity.onInitDataError(error);
    }
}
