/*
 * Singleton OnError that passes every ErrorInfo it receives straight to
 * PayMentActivity.onInitDataError; the private constructor keeps INSTANCE the only instance.
 */
package com.obrivio.marketing.ui.activity.water;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class PayMentInitErrorHandler implements OnError {
    
    public static final PayMentInitErrorHandler INSTANCE = new PayMentInitErrorHandler();
    
    private PayMentInitErrorHandler() {
    }
    
    @Override
    public final void onError(ErrorInfo error) throws Exception {
        PayMentActivity.onInitDataError(error);
    }
}
