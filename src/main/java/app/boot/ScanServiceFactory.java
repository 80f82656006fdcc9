package app.boot;

import android.content.Context;

import com.alipay.mobile.bqcscanservice.MPaasScanService;

/**
 * Makes the scan service of one scan screen.
 */
public class ScanServiceFactory {

    public static MPaasScanService create(Context context) {
        return new MPaasScanService();
    }
}
