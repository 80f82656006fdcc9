// Stand-in for the file uploader SDK's global setup: keeps the context, the app key of each
// environment (0 online, 1 pre-release, 2 daily) and the upload service the app registers.
package com.uploader.export;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.boot.UploadServiceImpl;

public class UploaderGlobal {

    private static volatile Context context;
    private static final Map<Integer, String> appKeys = new HashMap<>();
    private static volatile UploadServiceImpl service;

    public static void a(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static synchronized void a(int env, String appKey) {
        appKeys.put(env, appKey);
    }

    public static void a(UploadServiceImpl uploadService) {
        service = uploadService;
    }
}
