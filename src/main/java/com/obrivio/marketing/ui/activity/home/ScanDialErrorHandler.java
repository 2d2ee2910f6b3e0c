/*
 * Forwards errors to the ScanDialActivity's onUpdateImgError together with the File fixed at
 * construction, so the activity receives both the failure and the file it concerns.
 */
package com.obrivio.marketing.ui.activity.home;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

import java.io.File;

public final class ScanDialErrorHandler implements OnError {

    public final ScanDialActivity activity;
    public final File file;

    public ScanDialErrorHandler(ScanDialActivity activity, File file) {

        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onError(ErrorInfo errorInfo) throws Exception {
        activity.onUpdateImgError(file, errorInfo);
    }
}
