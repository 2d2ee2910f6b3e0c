package com.obrivio.marketing.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    @Test
    public void availableOnlyWithAnActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(NetworkUtil.isNetworkAvailable(context));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.isNetworkAvailable(context));
    }
}
