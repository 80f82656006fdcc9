// Stand-in for the analytics SDK's tracker: remembers the current page and its properties and keeps
// the hits it is sent (no server).
package com.ut.mini;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UTTracker {

    private final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, String> pageProperties = new HashMap<>();
    private final Map<String, String> nextPageProperties = new HashMap<>();

    public void pageAppearDonotSkip(Object pageObject, String pageName) {
        k.getInstance().setCurrentPageName(pageName);
    }

    public void updatePageName(Object pageObject, String pageName) {
        k.getInstance().setCurrentPageName(pageName);
    }

    public void updatePageProperties(Object pageObject, Map<String, String> properties) {
        if (properties != null) {
            pageProperties.putAll(properties);
        }
    }

    public void updateNextPageProperties(Map<String, String> properties) {
        if (properties != null) {
            nextPageProperties.putAll(properties);
        }
    }

    /**
     * This stub only keeps each hit in memory for getSentHits, while the SDK's tracker passes hits
     * on for upload to the analytics service.
     */
    public void send(Map<String, String> hit) {
        sentHits.add(hit);
    }

    public List<Map<String, String>> getSentHits() {
        return sentHits;
    }
}
