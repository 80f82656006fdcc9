/*
 * Stand-in for the A/B test SDK's data-file downloader (the listener imports it from app.boot).
 * Only the member the listener calls, doing plain bookkeeping: each task is recorded with its file,
 * MD5 and version and gets an id above 0; a task without a file is refused with -1. Nothing is
 * fetched.
 */
package app.boot;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    private final List<Task> tasks = new ArrayList<Task>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized long addDownloadTask(String url, String md5, long version) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        Task task = new Task(tasks.size() + 1, url, md5, version);
        tasks.add(task);
        return task.id;
    }

    public synchronized List<Task> getTasks() {
        return new ArrayList<Task>(tasks);
    }

    public synchronized void clear() {
        tasks.clear();
    }

    public static class Task {
        public final long id;
        public final String url;
        public final String md5;
        public final long version;

        Task(long id, String url, String md5, long version) {
            this.id = id;
            this.url = url;
            this.md5 = md5;
            this.version = version;
        }
    }
}
