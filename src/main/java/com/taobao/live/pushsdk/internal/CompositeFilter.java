/*
 * Combines any number of PushFilter checks into one. It asks each added filter in the order it was
 * added, and accepts a push only when none of them reject it.
 */
package com.taobao.live.pushsdk.internal;

import android.support.annotation.Nullable;

import com.taobao.live.pushsdk.model.PushModel;

import java.util.ArrayList;
import java.util.List;

public class CompositeFilter implements PushFilter {
    /**
     * Null entries may be added and are skipped at check time.
     */
    private final List<PushFilter> filters = new ArrayList<>();

    @Override
    public boolean accept(@Nullable PushModel pushModel) {
        // An empty list, or one holding only nulls, accepts. The false check runs before each
        // call, so after the first rejection no later filter is asked.
        boolean result = true;
        for (PushFilter filter : filters) {
            if (filter == null) {
                continue;
            }
            if (!result) {
                break;
            }
            result = filter.accept(pushModel);
        }
        return result;
    }

    public void addFilter(PushFilter filter) {
        this.filters.add(filter);
    }
}
