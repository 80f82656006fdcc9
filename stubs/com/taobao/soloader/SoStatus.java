// Stand-in for the native-library loader's status codes; an error status makes an ErrorInfo whose
// message callers may extend. keys_to_save are the config keys synced from the config center.
package com.taobao.soloader;

public enum SoStatus {
    SUCCESS(0, "success"),
    INVALID_DOWNLOAD_URL(1, "invalid download url: "),
    FILE_NOT_FOUND(2, "file not found"),
    MD5_MISMATCH(3, "md5 mismatch");

    public static final String[] keys_to_save = {"switch", "if_has_wait_time"};

    public final int code;
    public final String description;

    SoStatus(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public ErrorInfo newError() {
        return new ErrorInfo(this, description);
    }

    public static class ErrorInfo {
        public final SoStatus status;
        public String message;

        ErrorInfo(SoStatus status, String message) {
            this.status = status;
            this.message = message;
        }
    }
}
