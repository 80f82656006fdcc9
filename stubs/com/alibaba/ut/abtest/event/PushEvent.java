// Stand-in for the A/B SDK's push event: the pushed text and the channel it came from.
package com.alibaba.ut.abtest.event;

public class PushEvent {

    private final String source;
    private final String content;

    public PushEvent(String source, String content) {
        this.source = source;
        this.content = content;
    }

    public String getSource() {
        return source;
    }

    public String getContent() {
        return content;
    }
}
