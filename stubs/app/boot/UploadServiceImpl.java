package app.boot;

import android.content.Context;

/**
 * Stand-in for the uploader SDK's upload service, bound to its configuration.
 */
public class UploadServiceImpl {

    private final Context context;
    private final UploaderConfig config;

    public UploadServiceImpl(Context context, UploaderConfig config) {
        this.context = context;
        this.config = config;
    }
}
