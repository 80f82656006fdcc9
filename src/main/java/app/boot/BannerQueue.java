package app.boot;

import com.taobao.live.pushsdk.model.PushBody;
import com.taobao.live.pushsdk.model.PushModel;
import com.taobao.live.pushsdk.model.PushPayload;

import java.util.Iterator;
import java.util.PriorityQueue;

/**
 * Pushes waiting for their show time, ordered by PushModel.compareTo (show begin, then creation
 * time). A push whose body has the same bizId as a queued one is not queued twice.
 */
public class BannerQueue {

    private final PriorityQueue<PushModel> queue = new PriorityQueue<>();

    /** False for a push without body or payload, which can never show, and for a duplicate. */
    public synchronized boolean enqueue(PushModel model) {
        if (model == null || model.tlBody == null || model.tlBody.getPayload() == null) {
            return false;
        }
        for (PushModel queued : queue) {
            if (model.tlBody.equals(queued.tlBody)) {
                return false;
            }
        }
        return queue.add(model);
    }

    public synchronized PushModel peek() {
        return queue.peek();
    }

    /**
     * Removes and returns the first push whose show window holds now; pushes whose window has
     * ended are dropped on the way. Null when none is due.
     */
    public synchronized PushModel pollDue() {
        long now = System.currentTimeMillis();
        PushModel due = null;
        for (Iterator<PushModel> it = queue.iterator(); it.hasNext(); ) {
            PushModel model = it.next();
            PushPayload payload = model.tlBody.getPayload();
            if (now > payload.getShowEnd()) {
                it.remove();
            } else if (now >= payload.getShowBegin() && (due == null || model.compareTo(due) < 0)) {
                due = model;
            }
        }
        if (due != null) {
            queue.remove(due);
        }
        return due;
    }

    /** Milliseconds until the push's show window begins, 0 when it has begun. */
    public long delayUntilShow(PushModel model) {
        PushBody body = model == null ? null : model.tlBody;
        PushPayload payload = body == null ? null : body.getPayload();
        if (payload == null) {
            return 0;
        }
        return Math.max(0, payload.getShowBegin() - System.currentTimeMillis());
    }
}
