/*
 * Singleton OnError that passes every ErrorInfo it receives straight to
 * YearBillActivity.onInitDataError; the private constructor keeps INSTANCE the only instance.
 */
package com.obrivio.marketing.ui.activity.water;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class YearBillInitErrorHandler implements OnError {
    
    public static final YearBillInitErrorHandler INSTANCE = new YearBillInitErrorHandler();
    
    private YearBillInitErrorHandler() {
    }
    
    @Override
    public final void onError(ErrorInfo error) throws Exception {
        YearBillActivity.onInitDataError(error);
    }
}
