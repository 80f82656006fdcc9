/*
 * Sets up the uploader SDK: passes the context, then the app key with each of three integer keys,
 * then an UploadServiceImpl built from an UploaderConfig carrying the current env mode, all
 * through overloads of UploaderGlobal.a.
 */
package app.boot;

import android.content.Context;

import com.uploader.export.UploaderGlobal;

public class UploaderInit {

    public static void initUploaderSdk(Context context) {
        AppLog.logInfo("UploaderFacade", "initUploaderSdk");
        UploaderGlobal.a(context);

        UploaderGlobal.a(0, AppInfo2.getAppKey());
        UploaderGlobal.a(2, AppInfo2.getAppKey());
        UploaderGlobal.a(1, AppInfo2.getAppKey());

        UploaderConfig config = new UploaderConfig(context);
        // The env mode is set on the config before the service is built from it.
        config.setEnvMode(AppInfo2.getEnvMode());

        UploadServiceImpl uploadServiceImpl = new UploadServiceImpl(context, config);
        UploaderGlobal.a(uploadServiceImpl);
    }

}
