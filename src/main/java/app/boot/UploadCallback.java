package app.boot;

/**
 * Result of a LogUploader upload; called on the upload's worker thread.
 */
public interface UploadCallback {

    void onSuccess(String result, String detail);

    void onFailure(String code, String message, String detail);
}
