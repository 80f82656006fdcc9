/*
 * Holds a timestamp, a tag and a payload object, set only through the full constructor.
 */
package app.boot;

public class TimedEvent {
    private Long timestamp;
    private String tag;
    private Object payload;

    public TimedEvent() {
    }

    public TimedEvent(Long timestamp, String tag, Object payload) {
        this.timestamp = timestamp;
        this.tag = tag;
        this.payload = payload;
    }
}
