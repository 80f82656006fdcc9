package com.tmall.wireless.disguiser.main;

import android.content.Intent;
import android.net.Uri;

/**
 * Description:<br>
 * This class provides some utility methods to get query parameters from an intent's data uri.<br>
 */
public class DGNavigatorUtils {

    /**
     * A null intent yields a null Uri, which is handed on unchanged.
     */
    public static final String getQueryParameter(Intent intent, String paramName){
        Uri dataUri = null;
        if(null != intent){
            dataUri = intent.getData();
        }
        return DGRewriteEngineUtils.getQueryParameter(dataUri, paramName);
    }

    /**
     * Same as above, with defaultValue passed through to the lookup.
     */
    public static final String getQueryParameter(Intent intent, String paramName, String defaultValue){
        Uri dataUri = null;
        if(null != intent){
            dataUri = intent.getData();
        }
        return DGRewriteEngineUtils.getQueryParameter(dataUri, paramName, defaultValue);
    }
}
