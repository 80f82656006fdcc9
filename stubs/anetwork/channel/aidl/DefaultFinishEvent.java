// Stand-in for the channel layer's end-of-response event: the final HTTP status code.
package anetwork.channel.aidl;

public class DefaultFinishEvent {

    private final int httpCode;

    public DefaultFinishEvent(int httpCode) {
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
