/*
 * Holds one scan service and one callback provider, set by separate calls. Every scan call does
 * nothing while the service is null, and registerEngines also needs the provider. Finding a
 * result, pausing and destroying all switch scanning off through disableScan.
 */
package app.boot;

import android.content.Context;

import com.alipay.mobile.bqcscanservice.BQCCameraParam;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.MPaasScanService;
import com.taobao.live.scan.widget.ScanType;

/**
 * Drives the scan service's decoding engines for one scan screen: registers the screen's engine
 * callbacks, selects the scan type and turns scanning on and off. After a result is found no more
 * results are taken until scanning is enabled again.
 */
public class ScanController {

    public interface EngineCallbackProvider {
        BQCScanEngine.EngineCallback createEngineCallback(ScanType scanType);
    }

    private static final String TAG = "ScanController";

    private MPaasScanService scanService;
    private EngineCallbackProvider provider;

    public void setScanService(MPaasScanService scanService) {
        this.scanService = scanService;
    }

    /**
     * The context is not kept; only the provider is stored.
     */
    public void init(Context context, EngineCallbackProvider provider) {
        this.provider = provider;
    }

    /**
     * Asks the provider for one callback per ScanType constant and registers each non-null one
     * under the constant's name. reRegister is not read, so every call registers all types again.
     */
    public void registerEngines(boolean reRegister) {
        if (scanService == null || provider == null) {
            return;
        }
        for (ScanType type : ScanType.values()) {
            BQCScanEngine.EngineCallback callback = provider.createEngineCallback(type);
            if (callback != null) {
                scanService.regScanEngine(type.name(), callback);
            }
        }
    }

    /**
     * The service gets the scan type by its enum name; the engine type only goes to the log.
     */
    public void setScanType(ScanType scanType, BQCCameraParam.MaEngineType engineType) {
        if (scanService != null) {
            scanService.setScanType(scanType.name());
        }
        AppLog.logDebug(TAG, "setScanType " + scanType + " engine " + engineType);
    }

    public void enableScan() {
        if (scanService != null) {
            scanService.setScanEnable(true);
        }
    }

    public void disableScan() {
        if (scanService != null) {
            scanService.setScanEnable(false);
        }
    }

    public void onResultFound() {
        disableScan();
    }

    public void pause() {
        disableScan();
    }

    /**
     * Without the provider, registerEngines returns early while the service stays usable.
     */
    public void detach() {
        provider = null;
    }

    public void destroy() {
        // Scanning is switched off before the service is dropped, since disableScan needs the
        // service to reach it.
        disableScan();
        scanService = null;
    }
}
